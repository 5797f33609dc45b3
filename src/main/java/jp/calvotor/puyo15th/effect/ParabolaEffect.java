/*
 * Moves a sprite on frame set 310 from a start point to the same targets that ArcEffect uses, but
 * with larger initial speeds. startParabola sets position, target, velocity and acceleration, and
 * makes the sprite visible. Each moving tick steps the motion and calls the effect pool with the
 * origin bank index. The sprite snaps to the target at frame count zero and is disabled
 * afterwards.
 */
package jp.calvotor.puyo15th.effect;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.math2.BoardConverter;
import jp.calvotor.puyo15th.registry.Graphics;

public final class ParabolaEffect extends TimedEffect
{
	private int	source;
	private int	curX;
	private int	curY;
	private int	targetX;
	private int	targetY;
	private int	velX;
	private int	velY;
	private int	accX;
	private int	accY;
	private int	frames;
	private int	delay;

	public final void startParabola(final int fromBankIdx, final int startX, final int startY, final int toBankIdx, final int frames)
	{
		// Keeps the origin bank index for the effect pool calls made in tick.
		this.source = fromBankIdx;
		this.curX = startX;
		this.curY = startY;
		if (fromBankIdx == toBankIdx)
		{
			this.targetX = 327680;
		}
		else
		{
			this.targetX = ((GameContext.spriteBanks[toBankIdx].getViewport().left - GameContext.spriteBanks[fromBankIdx].getViewport().left) / 31 << 17) + 327680;
		}
		this.targetY = -65536;
		if (this.curX < this.targetX)
		{
			this.velX = 49152;
		}
		else if (this.curX <= this.targetX)
		{
			this.velX = 0;
		}
		else
		{
			this.velX = -49152;
		}
		if (this.curY < this.targetY)
		{
			this.velY = 36864;
		}
		else if (this.curY <= this.targetY)
		{
			this.velY = 0;
		}
		else
		{
			this.velY = -36864;
		}
		// With start 0, target 327680, velocity 49152 and 10 frames, the remainder is -163840.
		// Doubled and divided by 100, this truncates to an acceleration of -3276. The initial
		// speed overshoots, so the sprite slows down. frames must not be zero, or the division
		// throws ArithmeticException.
		final int twiceRestX = this.targetX - this.curX - this.velX * frames << 1;
		final int frameSquared = frames * frames;
		this.accX = twiceRestX / frameSquared;
		this.accY = (this.targetY - this.curY - this.velY * frames << 1) / frameSquared;
		this.delay = 0;
		super.loadFrame(310);
		super.setEnabled(true);
		super.setVisible(true);
		// frames is set last; tick reads it to choose between moving, snapping and disabling.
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
			super.setOffset(BoardConverter.toRow(this.curX), BoardConverter.toLane(this.curY));
			// A trail particle is spawned for the origin bank index on every moving tick, not once.
			GameContext.effectPool.resetPlayer(this.source);
		}
		else if (this.frames == 0)
		{
			--this.frames;
			// Snaps to the exact target, because stepping with truncated acceleration need not
			// land on it.
			this.curX = this.targetX;
			this.curY = this.targetY;
			super.setOffset(BoardConverter.toRow(this.curX), BoardConverter.toLane(this.curY));
			GameContext.effectPool.resetPlayer(this.source);
		}
		else if (this.frames == -1)
		{
			// At -1 it only disables, each tick, without spawning.
			super.setEnabled(false);
		}
		else
		{
			// This branch is reached only when a negative frame count was passed in; it keeps
			// redrawing at the current point and calling the pool.
			super.setOffset(BoardConverter.toRow(this.curX), BoardConverter.toLane(this.curY));
			GameContext.effectPool.resetPlayer(this.source);
		}
		super.tick();
	}
}
