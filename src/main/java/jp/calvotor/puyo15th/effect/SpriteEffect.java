/*
 * Wraps a field view inside a one-item sprite list and drives that list instead of its own frames.
 * setup attaches the view to the list, and setTarget passes a chain group to the view. setFrame
 * loads one of the variant's animations and positions it, and show makes the list visible. poll
 * hides the list and returns true once the list reports it has moved. render and tick forward to
 * the list, gated by this sprite's enabled and visible flags.
 */
package jp.calvotor.puyo15th.effect;

import jp.calvotor.puyo15th.field.FallingPair;
import jp.calvotor.puyo15th.field.LinkGroup;
import jp.calvotor.puyo15th.registry.Graphics;
import jp.calvotor.puyo15th.registry.RegistryData;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;
import jp.calvotor.puyo15th.sprite2.SpriteList;

public final class SpriteEffect extends EncodedSprite
{
	private int		variant;
	private SpriteList	anim;
	private PlayerFieldView	motion;

	public SpriteEffect(final int value)
	{
		this.variant = value;
		this.anim = new SpriteList(1);
		this.motion = new PlayerFieldView();
	}

	public final void setFrame(final int animId, final boolean setToEnd)
	{
		// Each variant owns three frame sets starting at 134. For example, variant 1 with animId 2
		// loads 139.
		this.anim.loadFrame(134 + this.variant * 3 + animId);
		this.anim.setVisible(false);
		this.anim.enableScaling();
		// The piece's cell count is its mode shifted right by 4. Below 3 the animation keeps offset
		// 0; otherwise it moves 15 left.
		final int pivotIndex = this.motion.getPieceState().mode >> 4;
		int xOffset;
		if (pivotIndex < 3)
		{
			xOffset = 0;
		}
		else
		{
			xOffset = -15;
		}
		this.anim.setOffsetX(xOffset);
		this.anim.setOffsetY(14);
		if (setToEnd)
		{
			// setToEnd jumps the index to the frame count, past the last frame.
			this.anim.setIndex(this.anim.getFrameCount());
		}
	}

	public final void setup(final RegistryData registryData, final FallingPair stack, final boolean flag)
	{
		super.setSource(registryData);
		this.anim.setSource(registryData);
		this.motion.setup(registryData, stack, flag, true);
		// The list is reset before the view is added to it.
		this.anim.reset();
		this.anim.addItem(this.motion);
	}

	public final void setTarget(final LinkGroup chain, final boolean flag)
	{
		this.motion.setState(chain, flag);
		// The bonus update runs only when flag is set.
		if (flag)
		{
			this.motion.updateBonus(false);
		}
	}

	@Override
	public final void render(final Graphics graphics, final int x, final int y)
	{
		// render checks the enabled flag, while tick checks the visible flag.
		if (super.isEnabled())
		{
			this.anim.render(graphics, x, y);
		}
	}

	@Override
	public final void tick()
	{
		if (super.isVisible())
		{
			this.anim.tick();
		}
	}

	public final void show()
	{
		this.anim.setVisible(true);
	}

	public final boolean poll()
	{
		if (this.anim.isMoved())
		{
			this.anim.setVisible(false);
			return true;
		}
		return false;
	}
}
