/*
 * Base for RendererFactory implementations that keeps one binding value and 55 RegistryData
 * resource slots, each read and written by index.
 */
package jp.calvotor.puyo15th.registry;

import jp.calvotor.puyo15th.debug.DebugLog;

/**
 * スロットテーブル
 */
abstract class SlotTable implements RendererFactory {

    /**
     * Only index 0 exists here, so setBinding and getValue throw for any other lp.
     */
    private final Object[] values = new Object[1];
    private final int capacity = 1;
    /**
     * Resource slots take indices 0 to 54, and getResource returns null for a slot that was never
     * set.
     */
    private final RegistryData[] slots = new RegistryData[55];
    private final int slotCount = 55;

    SlotTable() {
    }

    public Object getValue(int lp) {
        if (DebugLog.DEBUG_ENABLED) {
            DebugLog.noop();
        }
        return values[lp];
    }

    @Override
    public void setBinding(int lp, Object n) {
        if (DebugLog.DEBUG_ENABLED) {
            DebugLog.noop();
        }
        values[lp] = n;
    }

    @Override
    public void setResource(int lp, RegistryData p) {
        if (DebugLog.DEBUG_ENABLED) {
            DebugLog.noop();
            DebugLog.noop();
        }
        slots[lp] = p;
    }

    @Override
    public RegistryData getResource(int lp) {
        if (DebugLog.DEBUG_ENABLED) {
            DebugLog.noop();
        }
        return slots[lp];
    }

}
