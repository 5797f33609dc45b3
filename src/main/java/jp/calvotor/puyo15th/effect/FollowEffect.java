/*
 * Keeps a sprite on one slot of a stage's field, recomputing its position on every update from the
 * field's scroll and that slot's movement entry. When the chain controller reports a nonzero
 * height and has state 4, the point is rotated by that height and the palette offset is set to it.
 * Otherwise only the vertical offset changes, and x stays where start put it.
 */
package jp.calvotor.puyo15th.effect;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.field.PuyoFieldManager;
import jp.calvotor.puyo15th.math.SinTable;
import jp.calvotor.puyo15th.math2.BoardConverter;
import jp.calvotor.puyo15th.registry.RegistryData;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;

public final class FollowEffect extends EncodedSprite
{
	private int	stageIndex;
	private int	slot;

	private void updatePosition()
	{
		final int n = GameContext.stages[this.stageIndex].fieldTimers.scroll + 32768;
		// Each slot's entries are 4 apart in the movement table, so slot 2 reads entry 8.
		final int n2 = this.slot * 4;
		final int laneValue = BoardConverter.toLane(n + GameContext.stages[this.stageIndex].chainController.m_ymove_point[n2].width - 131072) - 2;
		final int count = GameContext.stages[this.stageIndex].chainController.getHeight();
		if (count != 0 && GameContext.stages[this.stageIndex].chainController.hasState(4))
		{
			final int rowValue = BoardConverter.toRow(PuyoFieldManager.indexToX(this.slot));
			super.setOffset(SinTable.rotateX(rowValue, laneValue, count), SinTable.rotateY(rowValue, laneValue, count));
			super.setPaletteOffset(count);
		}
		else
		{
			super.setOffsetY(laneValue);
		}
	}

	public final void start(final RegistryData source, final int stageIndex, final int slot)
	{
		super.setSource(source);
		this.reset();
		this.stageIndex = stageIndex;
		this.slot = slot;
		super.setOffsetX(BoardConverter.toRow(PuyoFieldManager.indexToX(this.slot)));
		// Position is computed at once, so the first draw already uses the current scroll.
		this.updatePosition();
	}

	@Override
	protected final void update()
	{
		this.updatePosition();
		super.update();
	}
}
