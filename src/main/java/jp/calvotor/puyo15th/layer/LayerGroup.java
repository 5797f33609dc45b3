/*
 * Holds a fixed number of Sprite layers, each built with its own capacity from nSpriteSize, and
 * drives them as one group. init resets every layer, draw draws them in index order, and reset or
 * update ticks the objects on every layer. The many ResourceHandler-style names only forward to
 * setSlotFlag, applyEffect or applyEffectAt, which this abstract class leaves to its subclasses.
 * The fields layers, sprites, cellOrder and spriteLayers all hold the same array as mLp.
 */
package jp.calvotor.puyo15th.layer;

import jp.calvotor.puyo15th.f.loader.ResourceLoader;
import jp.calvotor.puyo15th.registry.Graphics;
import jp.calvotor.puyo15th.sprite.Sprite;

/**
 * レイヤーを複数操作するクラス
 */
public abstract class LayerGroup implements ResourceHandler {
    private final int MAX_LP; // レイヤーの数
    public final Sprite[] mLp; // レイヤー
    public final Sprite[] layers, sprites, cellOrder, spriteLayers; // mLp under the callers' names

    /**
     * nSpriteSize needs at least nLp entries, or the loop throws ArrayIndexOutOfBoundsException;
     * entry i becomes the capacity of layer i.
     */
    public LayerGroup(int nLp, int[] nSpriteSize) {
        MAX_LP = nLp;
        mLp = new Sprite[MAX_LP];
        for (int i = 0; i < MAX_LP; i++)
            mLp[i] = new Sprite(nSpriteSize[i]);
        // All four names point at one array, so replacing an element through any of them changes
        // what the others see.
        layers = sprites = cellOrder = spriteLayers = mLp;
    }

    /**
     * Clears each layer's objects and restores it to visible, active and offset (0, 0).
     */
    public final void init() {
        for (int i = 0; i < MAX_LP; i++) {
            mLp[i].reset();
        }
    }

    // ResourceHandler under the names the scenes use.
    public final void requestLoad(ResourceLoader bundle, int effect, int lp) { applyEffectAt(bundle, effect, lp); }
    /**
     * These six names pass their arguments unchanged to applyEffectAt for the single layer index
     * lp.
     */
    public final void queueImages(ResourceLoader bundle, int effect, int lp) { applyEffectAt(bundle, effect, lp); }
    public final void requestResources(ResourceLoader bundle, int effect, int lp) { applyEffectAt(bundle, effect, lp); }
    public final void registerLoad(ResourceLoader bundle, int effect, int lp) { applyEffectAt(bundle, effect, lp); }
    public final void load(ResourceLoader bundle, int effect, int lp) { applyEffectAt(bundle, effect, lp); }
    public final void startEffect(ResourceLoader bundle, int effect, int lp) { applyEffectAt(bundle, effect, lp); }
    /**
     * These seven names pass their arguments unchanged to applyEffect, which takes no layer index.
     */
    public final void requeueImages(ResourceLoader bundle, int effect) { applyEffect(bundle, effect); }
    public final void reload(ResourceLoader bundle, int effect) { applyEffect(bundle, effect); }
    public final void reloadResources(ResourceLoader bundle, int effect) { applyEffect(bundle, effect); }
    public final void requestReload(ResourceLoader bundle, int effect) { applyEffect(bundle, effect); }
    public final void requestRestore(ResourceLoader bundle, int effect) { applyEffect(bundle, effect); }
    public final void restore(ResourceLoader bundle, int effect) { applyEffect(bundle, effect); }
    public final void startEffect(ResourceLoader bundle, int effect) { applyEffect(bundle, effect); }
    /**
     * These four names pass slotId and enabled unchanged to setSlotFlag, so a true flag is
     * forwarded as true.
     */
    public final void releaseResources(int slotId, boolean enabled) { setSlotFlag(slotId, enabled); }
    public final void releaseImages(int slotId, boolean enabled) { setSlotFlag(slotId, enabled); }
    public final void release(int slotId, boolean enabled) { setSlotFlag(slotId, enabled); }
    public final void unload(int slotId, boolean enabled) { setSlotFlag(slotId, enabled); }

    // 描画処理
    public void draw(Graphics g) {
        // Layers are drawn in index order, so a higher index is drawn after a lower one.
        for (int i = 0; i < MAX_LP; i++) {
            mLp[i].draw(g);
        }
    }

    // 全レイヤーの更新処理
    public void reset() {
        // Unlike init, nothing is cleared here; each layer's updateAll ticks its objects and skips
        // a layer that is not visible.
        for (int i = 0; i < MAX_LP; i++) {
            mLp[i].updateAll();
        }
    }

    public void update() { reset(); } // the name the scenes use for reset

}
