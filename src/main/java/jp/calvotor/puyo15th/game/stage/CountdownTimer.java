/*
 * Keeps a count in the frame index of one sprite on scene layer 1, which GameScene reads as the
 * current floor. setCount() reports whether the index changed. tick() returns false only while
 * animation 17 is visible and unfinished; after that it switches to a hidden animation 18, or
 * disables the sprite if it plays reversed.
 */
package jp.calvotor.puyo15th.game.stage;

import jp.calvotor.puyo15th.sprite2.EncodedSprite;
import jp.calvotor.puyo15th.sprite.Sprite;

public final class CountdownTimer {
	private EncodedSprite counter = new EncodedSprite();

	public CountdownTimer(GameScene scene) {
		this.counter.setRegistry(scene.getSpriteGroup());
	}

	public final void reset() {
		this.counter.clear();
		this.counter.setAnimation(17);
		this.counter.setIndex(10);
	}

	public final void attach(GameScene scene) {
		Sprite layer = scene.layers[1];
		layer.reset();
		this.counter.clear();
		this.counter.play(17);
		layer.add(this.counter);
	}

	public final boolean setCount(int newCount) {
		if (this.counter.getIndex() == newCount) {
			return false;
		}
		this.counter.setIndex(newCount);
		return true;
	}

	public final int getCount() {
		return this.counter.getIndex();
	}

	public final boolean tick() {
		if ((this.counter.getAnimation() == 17) && (this.counter.isVisible())) {
			if (!this.counter.isFinished()) {
				return false;
			}
			if (!this.counter.isReversed()) {
				this.counter.play(18);
				this.counter.setVisible(false);
			} else {
				this.counter.setEnabled(false);
			}
		}

		return true;
	}
}
