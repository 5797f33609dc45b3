/*
 * Tracks which integer ids currently hold a value, using one bit per id in a packed byte array.
 * assign sets or clears the id's bit and then passes the value to the subclass's store.
 * assignRange fills consecutive ids from a ResourceCache, and clearAll stores null for every id
 * whose bit is set. clear, reset and release call clearAll, and bind and bindRange call
 * assignRange.
 */
package jp.calvotor.puyo15th.registry;

import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.f.loader.ResourceCache;
import jp.calvotor.puyo15th.common.util.MathUtils;

/**
 * 登録機能持つ基底クラス。
 */
public abstract class IdRegistry {

    private final byte[] bits;
    private final int size;

    IdRegistry(int size) {
        this.size = size;
        // Rounds up to whole bytes: a size of 10 gives (10 + 7) / 8 = 2 bytes, so 16 bits, of
        // which ids 0 to 9 are used.
        this.bits = new byte[(size + 7) / 8];

    }

    /**
     * 全て登録を解除
     */
    public final void clearAll() {
        // Runs from the highest id down and calls assign only for set bits, so store receives null
        // only for occupied ids.
        for (int i = size - 1; i >= 0; i--) {
            if (isSet(i)) {
                assign(i, null);
            }
        }
    }

    /** clearAll under the name the renderers call it. */
    public final void clear() {
        clearAll();
    }

    // 呼び出し側の別名
    public final void reset() {
        clearAll();
    }

    public final void release() {
        clearAll();
    }

    public final void bind(int iId, ResourceCache bundle, int pos, int item) {
        assignRange(iId, bundle, pos, item);
    }

    public final void bindRange(int iId, ResourceCache bundle, int pos, int item) {
        assignRange(iId, bundle, pos, item);
    }

    /**
     * Does nothing for an id that is not set, unlike assign(iId, null), which always calls store.
     */
    public final void releaseIfSet(int iId) {
        if (isSet(iId)) {
            assign(iId, null);
        }
    }

    /**
     * 登録
     */
    public final void assign(int iId, Object obj) {
        if (DebugLog.DEBUG_ENABLED) {
            DebugLog.noop();
        }
        // A non-null value marks the id as occupied, and null marks it as free.
        boolean flag = obj != null ? true : false;
        if (flag) {
            if (DebugLog.DEBUG_ENABLED) {
                isSet(iId);
                new StringBuilder("ARegistrary: 多重登録 (iId=").append(iId).append(")");
                DebugLog.noop();
            }
            MathUtils.setBit(bits, iId);
        } else {
            if (DebugLog.DEBUG_ENABLED) {
                isSet(iId);
                new StringBuilder("ARegistrary: 多重開放 (iId=").append(iId).append(")");
                DebugLog.noop();
            }
            MathUtils.clearBit(bits, iId);
        }
        // store runs in both branches, so the subclass also sees null when an id is cleared.
        this.store(iId, obj);
    }

    /**
     * 連続登録
     * 
     * @param iId
     *            ID
     * @param bundle
     *            リソースバンドル
     * @param pos
     *            読み出し開始位置
     * @param item
     *            件数
     */
    public final void assignRange(int iId, ResourceCache bundle, int pos, int item) {
        int index;
        // Runs item times, and an item of zero or below does nothing. With iId 4, pos 10 and item
        // 3, ids 4, 5 and 6 take the entries at positions 10, 11 and 12.
        for (index = item; --index >= 0; iId++) {
            Object obj = bundle.get(pos);
            // A null entry is skipped but still uses up its id and position, so that id keeps
            // whatever it held before.
            if (obj != null) {
                this.assign(iId, obj);
            }
            pos++;
        }

    }

    protected abstract void store(int iId, Object val);

    public final boolean isSet(int iId) {
        return MathUtils.getBit(bits, iId);
    }

}
