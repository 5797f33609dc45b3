/*
 * Shows three status sprites on layer 1 of the owning EffectField and registers mask regions for
 * six flag bits. show rebuilds the layer and writes the masks. setFlags, called from
 * EffectField.reset, chooses each sprite's frame from the same six bits.
 */
package jp.calvotor.puyo15th.scene.effect.field;

import jp.calvotor.puyo15th.math.Rect;
import jp.calvotor.puyo15th.sprite.Sprite;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;

public final class Lamp {
    private EncodedSprite[] sprites;
    /**
     * These are exactly the bits that setFlags tests; entry i of bank 4 gives the region for
     * maskValues[i].
     */
    private static final int[] maskValues = {0x8000, 0x1000, 0x4000, 0x2000, 0x10000, 0x1};
    public Lamp(EffectField owner) {
        sprites = new EncodedSprite[3];
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = new EncodedSprite();
            sprites[i].setSource(owner.spriteTable);
        }
    }
    
    public final void setFlags(int flags) {
    	// The checks run in order, so when both 0x1000 and 0x8000 are set, as in 0x9000, the first
    	// sprite takes index 2.
    	EncodedSprite sprite = sprites[0];
    	if ((flags & 0x1000) != 0) {
            sprite.setIndex(2);
        } else if ((flags & 0x8000) != 0) {
            sprite.setIndex(1);
        } else if ((flags & 0x2000) != 0) {
            sprite.setIndex(4);
        } else if ((flags & 0x4000) != 0) {
            sprite.setIndex(3);
        } else {
            sprite.setIndex(0);
        }
    	
        sprite = sprites[1];
        // The second sprite follows bit 0x10000 alone and the third follows bit 0x1 alone, each
        // choosing index 1 or 0.
        if ((flags & 0x10000) != 0) {
            sprite.setIndex(1);
        } else {
            sprite.setIndex(0);
        }
        
        sprite = sprites[2];
        if ((flags & 0x1) != 0) {
            sprite.setIndex(1);
        } else {
            sprite.setIndex(0);
        }
    }
    
    final void show(EffectField owner, boolean hidden) {
        Sprite layer = owner.layers[1];
        layer.reset();
        
        // EffectField passes true for every phase except 0, so the lamp is shown only in phase 0.
        if (hidden) {
            layer.setActive(false);
            return;
        }
        
        EncodedSprite sprite;
        sprite = sprites[0];
        sprite.reset();
        sprite.setPattern(0);
        // All three lamp sprites are added held still; setFlags picks the frame each one shows.
        sprite.setVisible(false);
        layer.add(sprite);
        
        sprite = sprites[1];
        sprite.reset();
        sprite.setPattern(1);
        sprite.setVisible(false);
        layer.add(sprite);
        
        sprite = sprites[2];
        sprite.reset();
        sprite.setPattern(2);
        sprite.setVisible(false);
        layer.add(sprite);
        
        // One rectangle is reused for all six entries and refilled before each setMask call.
        Rect maskDisplay = new Rect();
        for (int i = 0; i < maskValues.length; i++) {
            EncodedSprite.applyOffsetRect(maskDisplay, owner.spriteTable.getAltBank(4), i);
            GameContext.dataStore.setMask(maskDisplay, maskValues[i]);
        }
    }
}
