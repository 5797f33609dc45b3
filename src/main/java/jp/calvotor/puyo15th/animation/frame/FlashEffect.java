/*
 * Mounts one of two stage-bound effects on the player's sprite-table layer at offset 5, picked by
 * mode. Mode 8 enters the flash renderer, mode 6 enters the ring scene, and any other value mounts
 * neither.
 */
package jp.calvotor.puyo15th.animation.frame;

import jp.calvotor.puyo15th.effect.BackgroundRenderer;
import jp.calvotor.puyo15th.effect.FieldScene;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.math.Rect;
import jp.calvotor.puyo15th.sprite.Sprite;

public final class FlashEffect {
	private int index;
	private BackgroundRenderer flash;
	private FieldScene ring;

	public FlashEffect(final int index) {
		this.index = index;
		this.flash = new BackgroundRenderer();
		this.ring = new FieldScene();
	}

	public final void attachFlash(final BattleScreen battleScreen, final Rect rect, final int n) {
		final Sprite sprite = battleScreen.spriteTable[BattleScreen.toSlotIndex(this.index) + 5];
		sprite.reset();
		sprite.centerOn(rect);
		switch (n) {
		case 8: {
			// Each branch resets the effect it does not mount, and the default branch resets both.
			this.flash.enter(GameContext.stages[this.index]);
			sprite.add(this.flash);
			this.ring.reset();
			break;
		}
		case 6: {
			this.ring.enter(GameContext.stages[this.index], battleScreen.stageModel);
			sprite.add(this.ring);
			this.flash.reset();
			break;
		}
		default: {
			this.flash.reset();
			this.ring.reset();
			break;
		}
		}
	}
}
