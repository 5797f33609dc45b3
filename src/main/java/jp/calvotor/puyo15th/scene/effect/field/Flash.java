/*
 * Places one sprite showing frame 3, 0 on layer 0 of the owning EffectField, and separately
 * registers touch area 2 using entry 0 of bank 5.
 */
package jp.calvotor.puyo15th.scene.effect.field;

import jp.calvotor.puyo15th.math.Rect;
import jp.calvotor.puyo15th.sprite.Sprite;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;

public final class Flash {
	private EncodedSprite sprite;
    
    public Flash(EffectField owner) {
        sprite = new EncodedSprite();
        sprite.setSource(owner.spriteTable);
    }
    
    final void show(EffectField owner) {
        Sprite layer0 = owner.layers[0];
        layer0.reset();
        sprite.reset();
        sprite.setFrame(3, 0);
        sprite.setVisible(true);
        layer0.add(sprite);
    }
    
    public static void playFlash(EffectField owner) {
    	 Rect rect = new Rect();
         EncodedSprite.applyOffsetRect(rect, owner.spriteTable.getAltBank(5), 0);
         // Passing null records the area without a TouchHandler.
         GameContext.dataStore.addTouchArea(2, rect, null);
    }
}
