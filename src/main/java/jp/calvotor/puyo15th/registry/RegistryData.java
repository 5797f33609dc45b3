/*
 * Three fixed-size tables for one loaded resource set: banks and alt banks of byte arrays, and a
 * table of objects. The package-private setters fill them (ByteRegistry writes the alt banks), and
 * the public getters read them back by index. An index outside a table's count throws
 * ArrayIndexOutOfBoundsException. getAnimation, getLayout and getEntry all read the alt-bank
 * table. The open methods create a new helper bound to this instance on each call.
 */
package jp.calvotor.puyo15th.registry;

import jp.calvotor.puyo15th.debug.DebugLog;

/**
 * パッカー・レジストリ用データ・テーブル
 */
public final class RegistryData {

    private final int bankCount;
    private final byte[][] banks;
    private final int altBankCount;
    private final byte[][] altBanks;
    private final int objectCount;
    private final Object[] objects;

    /**
     * Each slot starts out null until a setter fills it, and a negative count throws
     * NegativeArraySizeException.
     */
    public RegistryData(int bankCount, int altBankCount, int objectCount) {
        this.bankCount = bankCount;
        this.banks = new byte[bankCount][];

        this.altBankCount = altBankCount;
        this.altBanks = new byte[altBankCount][];

        this.objectCount = objectCount;
        this.objects = new Object[objectCount];
    }

    public final ByteArrayBufferBinding openBankReader() {
        return new ByteArrayBufferBinding(this);
    }

    final void setObject(int lp, Object obj) {
        if (DebugLog.DEBUG_ENABLED) {
            DebugLog.noop();
            DebugLog.noop();
            DebugLog.noop();
        }
        objects[lp] = obj;
    }

    final void setBank(int iIndex, byte[] p) {
        if (DebugLog.DEBUG_ENABLED) {
            DebugLog.noop();
            DebugLog.noop();
            DebugLog.noop();
        }
        banks[iIndex] = p;
    }

    final void setAltBank(int lp, byte[] data) {
        if (DebugLog.DEBUG_ENABLED) {
            DebugLog.noop();
            DebugLog.noop();
            DebugLog.noop();
        }
        altBanks[lp] = data;
    }

    public final int getBankCount() {
        return bankCount;
    }

    public final byte[] getBank(int iIndex) {
        if (DebugLog.DEBUG_ENABLED) {
            DebugLog.noop();
        }
        return banks[iIndex];
    }

    public final byte[] getAltBank(int lp) {
        if (DebugLog.DEBUG_ENABLED) {
            DebugLog.noop();
        }
        return altBanks[lp];
    }

    /** getAltBank under the names the renderers call it. */
    public final byte[] getAnimation(int lp) {
        return getAltBank(lp);
    }

    public final byte[] getLayout(int lp) {
        return getAltBank(lp);
    }

    public final byte[] getEntry(int lp) {
        return getAltBank(lp);
    }

    public final Object getObject(int n) {
        if (DebugLog.DEBUG_ENABLED) {
            DebugLog.noop();
        }
        return objects[n];
    }

    /**
     * Each call returns a new registry with its own occupancy bits, so two registries over the
     * same data do not see each other's bits but do write into the same alt-bank table.
     */
    public final ByteRegistry openRegistry() {
        return new ByteRegistry(this);
    }

    public final int getAltBankCount() {
        return altBankCount;
    }

    public final ObjectBufferBinding openArrayReader() {
        return new ObjectBufferBinding(this);
    }

    public final int getObjectCount() {
        return objectCount;

    }

    /**
     * Returns the internal array itself, so writes through it change this table directly.
     */
    public final Object[] getObjects() {
        return objects;
    }

}
