/*
 * Flies a sprite over 16 frames from a given start point to a destination read from a rectangle in
 * alternate bank 89. startMove reads the destination entry for the bank index and sets the initial
 * velocity: x is negative for bank 0 and positive otherwise, and y is positive. It then derives
 * the per-frame acceleration. update steps the motion and snaps to the destination on the last
 * frame. The next update disables the sprite.
 */
package jp.calvotor.puyo15th.effect;

import jp.calvotor.puyo15th.math.Rect;
import jp.calvotor.puyo15th.math2.BoardConverter;
import jp.calvotor.puyo15th.registry.RegistryData;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;

public final class MoveEffect extends TimedEffect
{
	private static final int[]	BANK_INDEX;
	private int					curX;
	private int					curY;
	private int					destX;
	private int					destY;
	private int					velX;
	private int					velY;
	private int					accX;
	private int					accY;
	private int					frames;
	private Rect				point;

	static
	{
		// Bank index 0 reads rectangle entry 4 and index 1 reads entry 5. Any other index throws
		// ArrayIndexOutOfBoundsException.
		BANK_INDEX = new int[] { 4, 5 };
	}

	public MoveEffect()
	{
		super();
		this.point = new Rect();
	}

	public final void startMove(final RegistryData registryData, final int bankIndex, final int startX, final int startY)
	{
		super.setSource(registryData);
		this.curX = startX;
		this.curY = startY;
		EncodedSprite.applyRect(this.point, registryData.getAltBank(89), MoveEffect.BANK_INDEX[bankIndex]);
		this.destX = BoardConverter.rowToPixel(this.point.left);
		this.destY = BoardConverter.laneToPixel(this.point.top);
		this.velX = ((bankIndex == 0) ? -16384 : 16384);
		this.velY = 32768;
		this.frames = 16;
		this.accX = BoardConverter.toIndex(this.destX - this.curX, this.frames, this.velX);
		this.accY = BoardConverter.toIndex(this.destY - this.curY, this.frames, this.velY);
		super.loadFrame(19);
		super.setEnabled(true);
	}

	@Override
	protected final void update()
	{
		if (this.frames > 0)
		{
			--this.frames;
			// On the last frame the position is set to the destination itself rather than stepped,
			// so rounding in the integer acceleration cannot leave it short.
			if (this.frames == 0)
			{
				this.curX = this.destX;
				this.curY = this.destY;
			}
			else
			{
				this.curX += this.velX;
				this.curY += this.velY;
				this.velX += this.accX;
				this.velY += this.accY;
			}
			super.setOffset(BoardConverter.toRow(this.curX), BoardConverter.toLane(this.curY));
		}
		else if (this.frames == 0)
		{
			// frames becomes -1, so the disable happens once; later updates only reach
			// super.update.
			this.frames = -1;
			super.setEnabled(false);
		}
		super.update();
	}
}
