package jp.calvotor.puyo15th.contract;

/**
 * データ取得のインターフェース。本体は {@link #isFinished} でポーリングする。
 */
public interface StreamLoader {

    void begin();

    void log(String label, String body);

    void request(String url, byte[] body, int bufferSize, long timeout);

    void close();

    /**
     * The caller polls this; data, code and error are meaningful once it returns false.
     */
    boolean isBusy();

    byte[] getResponseBody();

    int getResponseCode();

    Throwable getError();
}
