/*
 * Contract for a loader: open a container stream by type and id, turn raw bytes into entries or
 * resources, report status and close.
 */
package jp.calvotor.puyo15th.resource.api;

import java.io.IOException;
import java.io.InputStream;

import jp.calvotor.puyo15th.f.loader.LoadCancelledException;

public interface ResourceSource {
    void close();

    int getStatus();

    InputStream open(int nContainerType, int nEntryID) throws IOException;

    Object readEntry(CancelCheck cancelCheck, int nEntryType, int nEntryID, byte[] data) throws LoadCancelledException;

    Object readResource(CancelCheck cancelCheck, int resourceHighLevelType, byte[] data) throws LoadCancelledException;
}
