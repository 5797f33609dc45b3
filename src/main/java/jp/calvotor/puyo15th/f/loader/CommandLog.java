package jp.calvotor.puyo15th.f.loader;

/**
 * ロードコマンドの列。各コマンドは long で、上位 32bit が種類、下位 32bit が引数。末尾は 0L で終端する。
 */
public final class CommandLog {

    /**
     * コマンド列本体
     */
    private long[] commands;

    /**
     * 書き込み位置
     */
    private int writePos;

    /**
     * 読み込むリソースの数
     */
    private int counted;

    /**
     * 読み込み位置
     */
    private int readPos;

    /**
     * 退避した読み込み位置
     */
    private int savedReadPos;

    /**
     * @param threshold 格納できるコマンド数
     */
    public CommandLog(int threshold) {
        // One extra element leaves room for the 0L terminator after the last command even when the
        // log is full.
        commands = new long[threshold + 1];
    }

    /**
     * コマンド列と位置をすべて初期化する。
     */
    public final void clear() {
        writePos = savedReadPos = counted = readPos = 0;
    }

    /**
     * コマンドを追加する。
     *
     * @param commandType コマンド種類
     * @param arg 引数
     */
    public final void push(int commandType, int arg) {
        // The arg is masked to 32 bits so a negative value cannot spill into the type half;
        // push(0x3001, 2) gives 0x0000300100000002.
        commands[writePos++] = (long) commandType << 32 | (long) arg & 0xFFFFFFFFL;
        // The log is re-terminated after every push so pop stops at the end; push(0, 0) also
        // yields 0L and would read as the end.
        commands[writePos] = 0L;
        // The low 12 bits are a subtype; 0x3000 adds arg resources to the count, and 0x7000 adds
        // one.
        final int kind = commandType & ~0xFFF;
        if (kind == 0x3000) {
            counted += arg;
        } else if (kind == 0x7000) {
            counted++;
        }
    }

    /**
     * 読み込み位置を先頭に戻す。
     */
    public final void rewind() {
        readPos = savedReadPos = 0;
    }

    /**
     * 次のコマンドを取得する。
     *
     * @return コマンド
     */
    final long pop() {
        return commands[readPos++];
    }

    /**
     * 現在の読み込み位置を保存する。
     */
    final void mark() {
        savedReadPos = readPos;
    }

    /**
     * 保存した読み込み位置に戻す。
     */
    final void restore() {
        readPos = savedReadPos;
    }

    /**
     * @return 読み込むリソースの数
     */
    final int getCounted() {
        return counted;
    }
}
