package jp.calvotor.puyo15th.registry;

/**
 * Resources are held in int-indexed slots. setBinding takes any object, while setResource and
 * getResource take RegistryData.
 */
public interface RendererFactory {

    /**
     * スロットに結合する.
     * 
     * @param slot
     *            slot
     * @param resource
     *            resource
     */
    void setBinding(int slot, Object resource);

    /** Callers bind a RegistryData under this name; it goes to its resource slot. */
    default void setBinding(int slot, RegistryData resource) {
        setResource(slot, resource);
    }

    /**
     * スロットにリソースを格納する.
     * 
     * @param slot
     *            slot
     * @param resource
     *            resource
     */
    void setResource(int slot, RegistryData resource);

    /**
     * スロットからリソースを取得する.
     * 
     * @param slot
     *            slot
     * @return registryData
     */
    RegistryData getResource(int slot);

    /**
     * レンダラーの生成.
     * 
     * @return Graphics
     */
    Graphics createRenderer();
}
