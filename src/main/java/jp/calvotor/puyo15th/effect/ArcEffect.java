/*
 * Moves a sprite from a start point to a target point along a constant-acceleration curve and
 * picks its animation frame from the current heading. The target sits at a fixed height, above
 * this bank's field or shifted toward another bank's field. startArc must run first: it sets the
 * position, the target, the initial velocity and the acceleration. Each later tick adds velocity
 * to position, then acceleration to velocity, and re-aims the frame. The sprite snaps to the
 * target when the frame count reaches zero and is disabled on the next tick.
 */
package jp.calvotor.puyo15th.effect;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.math.SinTable;
import jp.calvotor.puyo15th.math2.BoardConverter;
import jp.calvotor.puyo15th.registry.Graphics;

public final class ArcEffect extends TimedEffect
{
	private int	curX;
	private int	curY;
	private int	targetX;
	private int	targetY;
	private int velX;
	private int	velY;
	private int	accX;
	private int	accY;
	private int	frames;
	private int	delay;

	private void updateAngle(final boolean initFrame)
	{
		// The angle is split into 128-unit steps. The final mask gives 32 steps, so a step of 32
		// wraps to 0.
		final int angle = 4096 - SinTable.angleBetween(this.curX, this.curY, this.targetX, this.targetY);
		final int index1 = angle >> 7;
		final int index2 = index1 + 1;
		int index3;
		// Rounds to the nearest step by comparing against the midpoint of the two neighbouring
		// steps. For example, angle 200 gives index1 1 and midpoint (128 + 256) >> 1 = 192, and
		// since 200 >= 192 the step is 2.
		if (angle >= (index1 << 7) + (index2 << 7) >> 1)
		{
			index3 = index2;
		}
		else
		{
			index3 = index1;
		}
		int angle32 = index3 & 0x1F;
		// Steps 17 to 24 are replaced by 16 and steps 25 to 31 by 0, so only steps 0 to 16 reach
		// loadFrame.
		if (16 < angle32 && angle32 <= 24)
		{
			if (DebugLog.enabled)
			{
				DebugLog.log("光尾弾の角度が左下:水平左(rad=0x10)で代用(ROSprite3DPuyoEffectFire#setAnimationIdByAngle(boolean): iRad32Temp=" +
						angle32 + ",(FirePosX, FirePosY)-(DestPosX, DestPosY)=(" +
						this.curX + ", " + this.curY + ")-(" +
						this.targetX + ", " + this.targetY +
						")");
			}
			angle32 = 16;
		}
		else if (24 < angle32 && angle32 < 32)
		{
			if (DebugLog.enabled)
			{
				DebugLog.log("光尾弾の角度が右下:水平右(rad=0)で代用(ROSprite3DPuyoEffectFire#setAnimationIdByAngle(boolean): iRad32Temp=" +
						angle32 + ",(FirePosX, FirePosY)-(DestPosX, DestPosY)=(" +
						this.curX + ", " + this.curY + ")-(" +
						this.targetX + ", " + this.targetY +
						")");
			}
			angle32 = 0;
		}
		// The playback index is saved before loadFrame and restored afterwards, except on the
		// first frame. This lets a change of heading keep the animation at the same point.
		final int frameIdxTemp = super.getIndex();
		// Heading steps 0 to 16 map to frame sets 93 to 109.
		super.loadFrame(angle32 + 93);
		if (!initFrame)
		{
			super.setIndex(frameIdxTemp);
		}
	}

	public final void startArc(final int fromBankIdx, final int startX, final int startY, final int toBankIdx, final int frames, final int delay)
	{
		this.curX = startX;
		this.curY = startY;
		if (fromBankIdx == toBankIdx)
		{
			this.targetX = 327680;
		}
		else
		{
			// The x target moves by 131072 for every 31 viewport pixels between the two banks, and
			// integer division truncates first. For example, a difference of 62 gives 2 << 17 =
			// 262144, so the target is 589824.
			this.targetX = ((GameContext.spriteBanks[toBankIdx].getViewport().left - GameContext.spriteBanks[fromBankIdx].getViewport().left) / 31 << 17) + 327680;
		}
		this.targetY = -65536;
		if (this.curX < this.targetX)
		{
			this.velX = 32768;
		}
		else if (this.curX <= this.targetX)
		{
			this.velX = 0;
		}
		else
		{
			this.velX = -32768;
		}
		if (this.curY < this.targetY)
		{
			this.velY = 24576;
		}
		else if (this.curY <= this.targetY)
		{
			this.velY = 0;
		}
		else
		{
			this.velY = -24576;
		}
		// From d = v*n + a*n*n/2, the acceleration is a = 2(d - v*n)/n*n. The shift binds after
		// the subtraction, so the whole remainder is doubled. For example, start 0, target 327680,
		// velocity 32768 and 8 frames give (65536 << 1) / 64 = 2048. frames must not be zero, or
		// the division throws ArithmeticException.
		final int twiceRestX = this.targetX - this.curX - this.velX * frames << 1;
		final int frameSquared = frames * frames;
		this.accX = twiceRestX / frameSquared;
		this.accY = (this.targetY - this.curY - this.velY * frames << 1) / frameSquared;
		this.delay = 0;
		this.updateAngle(true);
		// Mode 1 hides the sprite once its index reaches the end frame. The end frame is the delay
		// capped at 7 and doubled; for example, a delay of 3 gives 6.
		super.start(1, 0, ((delay <= 7) ? delay : 7) * 2);
		this.frames = frames;
	}

	@Override
	public final void render(final Graphics graphics, final int x, final int y)
	{
		if (this.delay > 0)
		{
			return;
		}
		super.render(graphics, x, y);
	}

	@Override
	public final void tick()
	{
		if (this.delay > 0)
		{
			--this.delay;
			return;
		}
		if (this.frames > 0)
		{
			--this.frames;
			this.curX += this.velX;
			this.curY += this.velY;
			this.velX += this.accX;
			this.velY += this.accY;
			this.updateAngle(false);
			super.setOffset(BoardConverter.toRow(this.curX), BoardConverter.toLane(this.curY));
		}
		else if (this.frames == 0)
		{
			--this.frames;
			// Snaps to the exact target. Tick adds velocity before acceleration and uses truncated
			// integer acceleration, so the summed steps need not land on the target.
			this.curX = this.targetX;
			this.curY = this.targetY;
			super.setOffset(BoardConverter.toRow(this.curX), BoardConverter.toLane(this.curY));
		}
		else if (this.frames == -1)
		{
			super.setEnabled(false);
		}
		else
		{
			super.setOffset(BoardConverter.toRow(this.curX), BoardConverter.toLane(this.curY));
		}
		super.tick();
	}
}
