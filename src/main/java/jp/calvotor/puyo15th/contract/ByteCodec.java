package jp.calvotor.puyo15th.contract;

/**
 * バイト列の検査と取得をまとめたインターフェース。
 */
public interface ByteCodec {

    /**
     * 入力バイト列を検査する。
     *
     * @param bytes 検査するバイト列
     * @return 検査結果
     */
    boolean verify(byte[] bytes);

    /**
     * @return 保持しているバイト列
     */
    byte[] getBytes();
}
