/*
 * Drives a colour fade through one layer group that has a single layer and two blend faders.
 * reset8 rebuilds the layer and parks both faders at colour 0x00FFFFFF with alpha 0. showEffect or
 * showEffectAt then retargets the first fader, the inherited reset() advances it each tick,
 * isFinished reports when every fader is complete, and draw paints the layer. The many one-line
 * wrappers let callers use whichever of these names they expect.
 */
package jp.calvotor.puyo15th.scene.effect;

import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.f.loader.ResourceLoader;
import jp.calvotor.puyo15th.layer.LayerGroup;
import jp.calvotor.puyo15th.registry.Graphics;
import jp.calvotor.puyo15th.sprite2.BlendFader;

public final class EffectLayer extends LayerGroup {
    /**
     * Single frame id handed to the superclass together with the layer count of 1.
     */
    private static final int[] frameIds = {3};
    
    /**
     * Both faders go into layers[0] in reset8 and isFinished checks both, but only index 0 is ever
     * retargeted.
     */
    private final BlendFader[] sprites = new BlendFader[2];
    
    public EffectLayer() {
        super(1, frameIds);
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = new BlendFader();
        }
    }
    
    public final void showEffect(int color, int alpha, int speed) {
        if (DebugLog.enabled) {
            DebugLog.noop();
        }
        // Any positive alpha aims the fade at full opacity, so 1 and 200 both give 255, while 0 or
        // a negative value gives 0. The arguments are passed on by position, so alpha lands in
        // showEffectAt's speed slot and speed in its index slot.
        int targetAlpha = alpha > 0 ? 255 : 0;
        showEffectAt(color, alpha, speed, targetAlpha);
    }
    
    public final void showEffectAt(int color, int speed, int index, int targetAlpha) {
        if (DebugLog.enabled) {
            DebugLog.noop();
        }
        
        BlendFader sprite = sprites[0];
        sprite.setColor(color);
        sprite.setBlendParam(index, targetAlpha, speed);
    }
    
    @Override
    public final void setSlotFlag(int index, boolean keepData) {
        // Both arguments are ignored; any slot change just reinitialises the group through init().
        init();
    }
    
    @Override
    public final void applyEffect(ResourceLoader loader, int cacheId) {
    }
    
    @Override
    public final void applyEffectAt(ResourceLoader loader, int cacheId, int slotIndex) {
    }
    
    @Override
    public final void draw(Graphics g) {
        super.draw(g);
    }
    
    public final void reset8() {
        // The group is reinitialised first. Each fader is then added back into layers[0] with
        // alpha 0, speed -32 and priority 1 or 2, so a new fade starts from fully transparent.
        super.init();
        for (int i = 0; i < sprites.length; i++) {
            BlendFader sprite = sprites[i];
            sprite.setColor(0x00FFFFFF);
            sprite.setDefaultSize();
            sprite.setAlpha(0);
            sprite.setSpeed(-32);
            sprite.setPriority(i + 1);
            layers[0].add(sprite);
        }
    }
    
    /** showEffect, the tick reset(), isFinished, draw and reset8 under the names the scenes call. */
    public final void start(int color, int alpha, int speed) { showEffect(color, alpha, speed); }
    public final void startFade(int color, int alpha, int speed) { showEffect(color, alpha, speed); }
    public final void setFade(int color, int alpha, int speed) { showEffect(color, alpha, speed); }
    public final void fill(int color, int alpha, int speed) { showEffect(color, alpha, speed); }
    public final void fade(int color, int alpha, int speed) { showEffect(color, alpha, speed); }
    public final void updateFade() { reset(); }
    public final void advanceFade() { reset(); }
    public final boolean isDone() { return isFinished(); }
    public final boolean isFadeDone() { return isFinished(); }
    public final boolean isFadeFinished() { return isFinished(); }
    public final boolean isReady() { return isFinished(); }
    public final void drawFade(Graphics g) { draw(g); }
    public final void resetFade() { reset8(); }
    public final void clear() { reset8(); }

    /**
     * True only once every fader has reached its target alpha.
     */
    public final boolean isFinished() {
        for (int i = 0; i < sprites.length; i++) {
            if (!sprites[i].isFadeComplete()) {
                return false;
            }
        }
        return true;
    }
}
