package jp.calvotor.puyo15th.contract;

/**
 * バイト列の保存と読み出しをまとめたインターフェース。
 */
public interface ByteCodec {

    /**
     * 入力バイト列を保存する。
     *
     * @param bytes 保存するバイト列
     * @return 保存できたか
     */
    boolean write(byte[] bytes);

    /**
     * @return 保持しているバイト列
     */
    byte[] read();
}
