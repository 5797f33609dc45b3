/*
 * Forwards each store(id, obj) to RegistryData.setObject with the same id, passing the source's
 * object count to the IdRegistry constructor.
 */
package jp.calvotor.puyo15th.registry;

/**
 * オブジェクトバッファーレジストリ.
 */
public final class ObjectBufferBinding extends IdRegistry {

    /** 取得元. */
    private final RegistryData source;

    /**
     * コンストラクタ.
     * 
     * @param source
     *            source
     */
    ObjectBufferBinding(final RegistryData source) {
        super(source.getObjectCount());
        this.source = source;
    }

    @Override
    protected final void store(final int id, final Object obj) {
        this.source.setObject(id, obj);
    }
}
