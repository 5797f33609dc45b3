/*
 * Holds three SpriteEffect layers for one player and mounts them on BattleScreen.layers at the
 * player's slot index, not on the sprite table. Index i of every per-layer call lines up with
 * index i of any array passed in. The short methods after setTargets only forward to the
 * longer-named ones.
 */
package jp.calvotor.puyo15th.animation.frame;

import jp.calvotor.puyo15th.effect.SpriteEffect;
import jp.calvotor.puyo15th.field.FallingPair;
import jp.calvotor.puyo15th.field.LinkGroup;
import jp.calvotor.puyo15th.math.Rect;
import jp.calvotor.puyo15th.sprite.Sprite;

public final class LayerSet {
	private final int index;
	public SpriteEffect[] layers;

	public LayerSet(final int index) {
		this.index = index;
		this.layers = new SpriteEffect[3];
		for (int i = 0; i < this.layers.length; ++i) {
			this.layers[i] = new SpriteEffect(index);
		}
	}

	public final void resetLayers() {
		for (int i = 0; i < 3; ++i) {
			// Resetting here means calling show on each of the three layers.
			this.layers[i].show();
		}
	}

	public final void setupLayers(final BattleScreen battleScreen, final Rect rect, final FallingPair fallingPair, final boolean b) {
		final Sprite sprite = battleScreen.layers[BattleScreen.toSlotIndex(this.index) + 0];
		sprite.reset();
		sprite.centerOn(rect);
		for (int i = 0; i < this.layers.length; ++i) {
			this.layers[i].setup(battleScreen.stageModel, fallingPair, b);
			// Priorities step down by 4, giving 128, 124 and 120 for layers 0, 1 and 2.
			this.layers[i].setPriority(128 - i * 4);
			sprite.add(this.layers[i]);
		}
		sprite.setActive(true);
	}

	public final void setFrames(final boolean b) {
		for (int i = 0; i < 3; ++i) {
			this.layers[i].setFrame(i, b);
		}
	}

	public final void setTargets(final LinkGroup[] targets, final boolean b) {
		for (int i = 0; i < 3; ++i) {
			// targets needs at least three entries, and only the first three are read.
			this.layers[i].setTarget(targets[i], b);
		}
	}

	// The names the match code calls these by.
	public final void reset() {
		resetLayers();
	}

	public final boolean isFilled() {
		return allLayersDone();
	}

	public final void update(final BattleScreen battleScreen, final Rect rect, final FallingPair fallingPair, final boolean b) {
		setupLayers(battleScreen, rect, fallingPair, b);
	}

	public final void applyPieces(final LinkGroup[] targets, final boolean b) {
		setTargets(targets, b);
	}

	public final void setActive(final boolean b) {
		setFrames(b);
	}

	public final boolean allLayersDone() {
		for (int i = 0; i < 3; ++i) {
			// Polling stops at the first layer that is not done, so later layers are not polled on
			// that call.
			if (!this.layers[i].poll()) {
				return false;
			}
		}
		return true;
	}
}
