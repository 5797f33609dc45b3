package jp.calvotor.puyo15th.contract;

/**
 * データ取得のインターフェース。本体は {@link #isFinished} でポーリングする。
 */
public interface StreamLoader {

    void begin();

    void log(String label, String body);

    void logData(String label, byte[] body, int index, long offset);

    void end();

    /**
     * The caller polls this; data, code and error are meaningful once it returns true.
     */
    boolean isFinished();

    byte[] getData();

    int getCode();

    Throwable getError();
}
