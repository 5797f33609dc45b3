/*
 * Plays a fire animation at a field cell with a child sub-sprite, choosing frame sets by animation
 * group and by whether an end sequence is pending. start resets the effect and places it from the
 * cell's column and row, with an x offset clamped per side. It then loads the main frame, sets the
 * sub-sprite's start index, starts the countdown and attaches the hidden sub-sprite. checkTarget
 * later switches to the end frames when the base check fails while an end is pending.
 */
package jp.calvotor.puyo15th.effect;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.field.PuyoFieldManager;
import jp.calvotor.puyo15th.math2.BoardConverter;
import jp.calvotor.puyo15th.registry.RegistryData;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;

public final class FireEffect extends TimedCounter
{
	private EncodedSprite	infernoSubSprite;
	private boolean			endPending;
	private int				side;

	public FireEffect()
	{
		super(1);
		this.infernoSubSprite = new EncodedSprite();
	}

	@Override
	public final void reset()
	{
		super.reset();
		this.infernoSubSprite.reset();
	}

	public final void start(final RegistryData registryData, final int side, final int indexX, final int indexY, final int frame, final int animGroup, final boolean endPending)
	{
		// reset also resets the sub-sprite, so nothing from a previous run carries over.
		this.reset();
		super.setSource(registryData);
		this.infernoSubSprite.setSource(registryData);
		this.side = side;
		this.endPending = endPending;
		// The x position comes from column indexX + 1 and the y position from row indexY + 3.
		int xOffset = BoardConverter.toRow(PuyoFieldManager.columnToX(indexX + 1));
		// On side 0 the offset is kept at -8 or more while frame is 9 or less, and at 0 or more
		// after that. Other sides mirror this with 8 or less and 0 or less. For example, side 0
		// with frame 12 and offset -5 ends at 0.
		if (side == 0)
		{
			if (frame <= 9)
			{
				if (xOffset < -8)
				{
					xOffset = -8;
				}
			}
			else if (xOffset < 0)
			{
				xOffset = 0;
			}
		}
		else if (frame <= 9)
		{
			if (xOffset > 8)
			{
				xOffset = 8;
			}
		}
		else if (xOffset > 0)
		{
			xOffset = 0;
		}
		super.setOffset(xOffset, BoardConverter.toLane(PuyoFieldManager.rowToY(indexY + 3)));
		int subFrame = 0;
		// Each group clamps frame into 0 up to that group's limit (39, 40, 72, 5 or 19) and uses
		// it as the sub-sprite's start index. For example, group 1 turns 100 into 72 and -3 into
		// 0. Group 5 ignores endPending for its main frame, and other groups load no frames.
		switch (animGroup)
		{
			case 0:
			{
				this.loadFrame(endPending ? 343 : 149);
				this.infernoSubSprite.loadFrame(150);
				subFrame = 39;
				if (frame < 0)
				{
					subFrame = 0;
				}
				else if (frame <= 39)
				{
					subFrame = frame;
				}
				this.infernoSubSprite.setIndex(subFrame);
				break;
			}
			case 3:
			{
				this.loadFrame(endPending ? 345 : 344);
				this.infernoSubSprite.loadFrame(346);
				subFrame = 40;
				if (frame < 0)
				{
					subFrame = 0;
				}
				else if (frame <= 40)
				{
					subFrame = frame;
				}
				this.infernoSubSprite.setIndex(subFrame);
				break;
			}
			case 1:
			{
				this.loadFrame(endPending ? 348 : 347);
				this.infernoSubSprite.loadFrame(349);
				subFrame = 72;
				if (frame < 0)
				{
					subFrame = 0;
				}
				else if (frame <= 72)
				{
					subFrame = frame;
				}
				this.infernoSubSprite.setIndex(subFrame);
				break;
			}
			case 2:
			{
				this.loadFrame(endPending ? 351 : 350);
				this.infernoSubSprite.loadFrame(352);
				subFrame = 5;
				if (frame < 0)
				{
					subFrame = 0;
				}
				else if (frame <= 5)
				{
					subFrame = frame;
				}
				this.infernoSubSprite.setIndex(subFrame);
				break;
			}
			case 5:
			{
				this.loadFrame(371);
				this.infernoSubSprite.loadFrame(372);
				subFrame = 19;
				if (frame < 0)
				{
					subFrame = 0;
				}
				else if (frame <= 19)
				{
					subFrame = frame;
				}
				this.infernoSubSprite.setIndex(subFrame);
				break;
			}
			default:
			{
				if (DebugLog.enabled)
				{
					DebugLog.noop();
				}
				break;
			}
		}
		// The countdown starts for every group, including one that loaded no frames.
		super.startCountdown(2, false);
		// The sub-sprite is enabled but hidden when it is attached.
		this.infernoSubSprite.setVisible(false);
		this.infernoSubSprite.setEnabled(true);
		super.addItem(this.infernoSubSprite);
	}

	/**
	 * When the base checkTarget returns false and an end was requested, this loads the end frames,
	 * restarts the countdown and plays a sound for this side. The flag is cleared first so this
	 * runs once. Returns true only when the base does.
	 */
	@Override
	public final boolean checkTarget()
	{
		if (!super.checkTarget())
		{
			if (this.endPending)
			{
				this.endPending = false;
				this.loadFrame(353);
				super.startCountdown(2, false);
				this.infernoSubSprite.loadFrame(354);
				GameContext.resourceLoader.play(this.side, 17);
			}
			return false;
		}
		return true;
	}
}
