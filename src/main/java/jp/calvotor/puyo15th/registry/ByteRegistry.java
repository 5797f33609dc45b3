/*
 * IdRegistry whose stored values go into the alt-bank table of one RegistryData, sized to that
 * table's alt-bank count.
 */
package jp.calvotor.puyo15th.registry;

/**
 * バイト配列を登録するクラス。
 */
public final class ByteRegistry extends IdRegistry {
    private final RegistryData data;

    ByteRegistry(RegistryData n) {
        super(n.getAltBankCount());
        data = n;
    }

    @Override
    protected final void store(int iId, Object obj) {
        data.setAltBank(iId, (byte[]) obj);
    }

}
