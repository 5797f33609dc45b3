/*
 * Slot store for loaded resources, paired with the CommandLog that describes how to load them.
 * ResourceLoader writes slots through store with pin set; commit then clears every pin and marks
 * the log position, while releaseTemporaries frees only pinned slots and rewinds the log to that
 * mark, so a block lands all or nothing. Every replaced or removed value goes to the releaser
 * first.
 */
package jp.calvotor.puyo15th.f.loader;

import jp.calvotor.puyo15th.resource.api.ResultHandler;

/**
 * ロードコマンド列と、読み込んだリソースの格納先を組にして保持する。
 */
public final class ResourceCache {

    /**
     * 格納できるリソースの数。
     */
    private final int size;

    /**
     * 格納値を外すときに呼ぶ解放処理。
     */
    private final ResultHandler releaser;

    /**
     * ロードコマンド列
     */
    private CommandLog commandLog;

    /**
     * 格納値
     */
    private Object[] values;

    /**
     * 格納値のタグ
     */
    private int[] weights;

    /**
     * 未確定の一時格納かどうか
     */
    private boolean[] pinned;

    /**
     * size fixes the slot count; capacity is how many commands the log holds besides its
     * terminator.
     */
    public ResourceCache(ResultHandler releaser, int size, int capacity) {
        this.releaser = releaser;
        this.size = size;
        values = new Object[size];
        weights = new int[size];
        pinned = new boolean[size];
        commandLog = new CommandLog(capacity);
    }

    /**
     * Frees one slot through the releaser and resets its tag and pin, whether or not it held a
     * value.
     */
    private void releaseSlot(int slot) {
        if (values[slot] != null)
            releaser.accept(values[slot]);
        values[slot] = null;
        weights[slot] = 0;
        pinned[slot] = false;
    }

    /**
     * @param bReset true ならコマンド列を初期化してから返す
     * @return コマンド列
     */
    public final CommandLog getCommandLog(boolean bReset) {
        if (bReset)
            commandLog.clear();
        return commandLog;
    }

    /**
     * 一時格納の値を解放し、コマンド列の読み込み位置を保存位置に戻す。
     */
    final void releaseTemporaries() {
        // Only pinned slots are freed, so values committed by an earlier block survive a failed
        // one.
        for (int i = size - 1; i >= 0; i--)
            if (pinned[i])
                releaseSlot(i);
        // Rewinding to the mark lets the failed block's commands be popped again from its start.
        commandLog.restore();
    }

    /**
     * 指定位置の格納値を解放する。
     */
    public final void release(int ref) {
        // Storing null with tag 0 and no pin sends the old value through the releaser and empties
        // the slot.
        store(ref, null, 0, false);
    }

    /**
     * Any previous occupant is released before overwriting; both branches write val, flags and
     * pin, so storing null empties the slot but keeps the given tag and pin.
     */
    final void store(int slot, Object val, int flags, boolean pin) {
        if (values[slot] != null)
            releaser.accept(values[slot]);
        if (val != null) {
            values[slot] = val;
            weights[slot] = flags;
            pinned[slot] = pin;
        } else {
            values[slot] = null;
            weights[slot] = flags;
            pinned[slot] = pin;
        }
    }

    /**
     * すべての格納値を解放する。
     *
     * @param bReset false ならコマンド列も初期化する
     */
    public final void clear(boolean bReset) {
        // bReset true keeps the command log so it can be replayed; false also empties it.
        for (int i = size - 1; i >= 0; i--)
            releaseSlot(i);
        if (!bReset) {
            commandLog.clear();
        }
    }

    public final Object get(int ref) {
        return values[ref];
    }

    /**
     * 一時格納を確定し、コマンド列の読み込み位置を保存する。
     */
    final void commit() {
        // Clearing every pin makes all values stored so far permanent against later
        // releaseTemporaries calls.
        for (int i = size - 1; i >= 0; i--)
            pinned[i] = false;
        commandLog.mark();
    }

    /**
     * @return 読み込むリソースがあるかどうか
     */
    public final boolean hasCommands() {
        // counted grows only with 0x3000 and 0x7000 commands, so a log holding only other commands
        // reports false.
        return commandLog.getCounted() > 0;
    }

    /** hasCommands and clear under the names the score and finish scenes call them. */
    public final boolean isRunning() {
        return hasCommands();
    }

    public final void setActive(boolean bReset) {
        // Releases every slot, passing the flag through so the command log is cleared only when
        // bReset is false.
        clear(bReset);
    }

}
