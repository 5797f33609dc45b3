/*
 * Adds bounded playback to a sprite. start sets the direction, start index, target index and a
 * mode that decides whether update runs. Mode 0 lets every update through. Modes 1 and 2 stop
 * updating once the index reaches the target in the playback direction or the base reports moved.
 * Mode 1 then hides the sprite and mode 2 also disables it. Subclasses override checkPlayback to
 * add follow-up steps.
 */
package jp.calvotor.puyo15th.effect;

import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;

public class TimedEffect extends EncodedSprite
{
	private int	mode;
	private int	target;

	public TimedEffect()
	{
		this.clearState();
	}

	private void clearState()
	{
		this.mode = 0;
		this.target = 0;
	}

	public final void start(final int mode, final int startFrame, final int endFrame)
	{
		if (DebugLog.enabled)
		{
			DebugLog.noop();
		}
		// A start after the end means reversed playback, so the index counts down toward the
		// target.
		super.setReversed(startFrame > endFrame);
		super.setVisible(true);
		super.setEnabled(true);
		super.setIndex(startFrame);
		this.target = endFrame;
		this.mode = mode;
		// Clears any moved flag left from an earlier run, which would otherwise end the new
		// playback at once.
		super.clearMoved();
	}

	public final void wrapFixed(final int mode)
	{
		// Plays from index 0 up to the frame count in the given mode.
		this.start(mode, 0, super.getFrameCount());
	}

	@Override
	public final void reset()
	{
		super.reset();
		this.clearState();
	}

	@Override
	protected void update()
	{
		// Mode 0 short-circuits and never runs checkPlayback.
		if (this.mode == 0 || this.checkPlayback())
		{
			super.update();
		}
	}

	public boolean checkPlayback()
	{
		if (this.mode == 1)
		{
			if (!super.isReversed())
			{
				// For example, going forward with target 6, index 6 ends playback. Modes other
				// than 0, 1 and 2 fall through and return true.
				if (super.getIndex() >= this.target || super.isMoved())
				{
					super.setVisible(false);
					return false;
				}
			}
			else if (super.getIndex() <= this.target || super.isMoved())
			{
				super.setVisible(false);
				return false;
			}
		}
		else if (this.mode == 2)
		{
			if (!super.isReversed())
			{
				if (super.getIndex() >= this.target || super.isMoved())
				{
					super.setVisible(false);
					super.setEnabled(false);
					return false;
				}
			}
			else if (super.getIndex() <= this.target || super.isMoved())
			{
				super.setVisible(false);
				super.setEnabled(false);
				return false;
			}
		}
		return true;
	}
}
