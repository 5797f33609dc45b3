package jp.calvotor.puyo15th.ui.message;

import jp.calvotor.puyo15th.api.GameScreen;
import jp.calvotor.puyo15th.contract.MessageSink;
import jp.calvotor.puyo15th.contract.StreamLoader;

/**
 * What the pack-open member check would use: host, loader, message sink, its two server paths, the
 * game id and the version. This build never runs that check.
 */
public final class RetryRequestConfig {
    public final GameScreen host;
    public final StreamLoader loader;
    public final MessageSink sink;
    public final String dcCheckPath;
    public final String flagCheckPath;
    public final String gameId;
    public final int version;

    public RetryRequestConfig(GameScreen host, StreamLoader loader, MessageSink sink, String dcCheckPath, String flagCheckPath, String gameId, int version) {
        this.host = host;
        this.loader = loader;
        this.sink = sink;
        this.dcCheckPath = dcCheckPath;
        this.flagCheckPath = flagCheckPath;
        this.gameId = gameId;
        this.version = version;
    }
}
