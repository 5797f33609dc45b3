/*
 * Two nuisance gauges for one player, which drawPieces mounts on sprite-table offset 6 with their
 * amounts zeroed. resetPieces then loads each gauge from the stage's clamped grid values.
 */
package jp.calvotor.puyo15th.animation.frame;

import jp.calvotor.puyo15th.effect.NuisanceGauge;
import jp.calvotor.puyo15th.field.PlayerData;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.sprite.Sprite;

public final class PieceGroup {
	private final int index;
	private NuisanceGauge[] pieces;

	public PieceGroup(final int index) {
		this.index = index;
		this.pieces = new NuisanceGauge[2];
		for (int i = 0; i < 2; ++i) {
			this.pieces[i] = new NuisanceGauge(index);
		}
	}

	public final void resetPieces() {
		final PlayerData playerData = GameContext.stages[this.index];
		for (int i = 0; i < 2; ++i) {
			this.pieces[i].setAmount(playerData.gridState.clamped[i]);
		}
	}

	public final void drawPieces(final BattleScreen battleScreen) {
		final Sprite sprite = battleScreen.spriteTable[BattleScreen.toSlotIndex(this.index) + 6];
		sprite.reset();
		for (int i = 0; i < 2; ++i) {
			this.pieces[i].setupSlots(battleScreen.stageModel);
			// Gauge 1 sits at priority 16 and gauge 0 at priority 8.
			this.pieces[i].setPriority((i == 1) ? 16 : 8);
			sprite.add(this.pieces[i]);
			this.pieces[i].setAmount(0);
		}
	}

	public final void setFirstEnabled(final boolean b) {
		// The flag is inverted before it reaches gauge 0, and gauge 1 is left untouched.
		this.pieces[0].setEnabled2(!b);
	}

	public final void updatePieces() {
		// Only gauge 0 is affected.
		this.pieces[0].clearMode();
	}
}
