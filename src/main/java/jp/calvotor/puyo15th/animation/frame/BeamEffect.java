/*
 * Groups one beam view and 128 spark views for a player index and mounts them on that player's
 * sprite-table layer at offset 4. setup places them on the layer. The other methods forward single
 * settings to the beam or hand out a spark.
 */
package jp.calvotor.puyo15th.animation.frame;

import jp.calvotor.puyo15th.effect.PlayerExpressionView;
import jp.calvotor.puyo15th.effect.PlayerFieldView;
import jp.calvotor.puyo15th.field.FallingPair;
import jp.calvotor.puyo15th.field.LinkGroup;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.math.Rect;
import jp.calvotor.puyo15th.sprite.Sprite;

public final class BeamEffect {
	private final int index;
	private PlayerFieldView beam;
	private PlayerExpressionView[] sparks;

	public BeamEffect(final int index) {
		this.index = index;
		this.beam = new PlayerFieldView();
		this.sparks = new PlayerExpressionView[128];
		for (int i = 0; i < 128; ++i) {
			this.sparks[i] = new PlayerExpressionView();
		}
	}

	public final void setBeamAlpha(final int n) {
		this.beam.wrapFixed(n);
	}

	public final void updateLayout(final int n, final boolean b) {
		this.beam.updateLayout(n, b);
	}

	public final void setState(final LinkGroup state, final boolean b) {
		this.beam.setState(state, b);
	}

	public final void setup(final BattleScreen battleScreen, final Rect rect, final int n, final FallingPair fallingPair, final int n2) {
		final Sprite sprite = battleScreen.spriteTable[BattleScreen.toSlotIndex(this.index) + 4];
		sprite.reset();
		sprite.centerOn(rect);
		// A rule value of 11 in n2 switches both the beam and every spark to their alternate
		// setup. The beam sits above the sparks, at priority 32 against 24.
		this.beam.setup(battleScreen.stageModel, fallingPair, n2 == 11, false);
		this.beam.setPriority(32);
		sprite.add(this.beam);
		for (int i = 0; i < 128; ++i) {
			// Spark i shows field cell i of stage n, one per cell of the 128-cell grid.
			this.sparks[i].start(battleScreen.stageModel, GameContext.stages[n], GameContext.stages[n].chainController.m_rensa_fd_bk[i], n2 == 11);
			this.sparks[i].setPriority(24);
			sprite.add(this.sparks[i]);
		}
		// Unlike the attach methods of ClearEffect, setup leaves the layer inactive.
		sprite.setActive(false);
	}

	public final void setEnabled(final boolean enabled) {
		this.beam.setEnabled(enabled);
	}

	public final boolean isBeamDone() {
		return this.beam.isSettled();
	}

	public final void setBeamVisible(final boolean b) {
		this.beam.updateBonus(b);
	}

	public final PlayerExpressionView getSpark(final int n) {
		// n must lie in 0 to 127, the spark count.
		return this.sparks[n];
	}

	public final void setBeamFlag(final boolean b) {
		this.beam.setOjamaVisible(b);
	}
}
