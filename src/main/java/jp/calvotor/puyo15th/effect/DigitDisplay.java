/*
 * Shows a number of up to three digits in one of two layouts, a start layout and an end layout,
 * and tracks its appearance through a small state value. enterStart or enterEnd builds the child
 * tree: a hidden extra sprite plus three digit animations, each holding one digit sprite. Both
 * leave the display disabled and hidden in state 0. setValue picks each digit's frame, and
 * resetState shows the display in state 1. tryFinish waits for the base to report moved before
 * moving to state 2, and beginFinish enters state 3 and starts the countdown.
 */
package jp.calvotor.puyo15th.effect;

import jp.calvotor.puyo15th.registry.RegistryData;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;
import jp.calvotor.puyo15th.sprite2.SpriteList;

public final class DigitDisplay extends TimedCounter
{
	private EncodedSprite	dummySprite;
	private SpriteList[]	numberAnims;
	private EncodedSprite[]	numberSprites;
	private int				displayMode;
	private int				state;

	public DigitDisplay()
	{
		super(5);
		this.dummySprite = new EncodedSprite();
		this.numberSprites = new EncodedSprite[3];
		this.numberAnims = new SpriteList[3];
		for (int i = 0; i < 3; ++i)
		{
			this.numberSprites[i] = new EncodedSprite();
			this.numberAnims[i] = new SpriteList(1);
		}
	}

	/**
	 * Returns true in any state but 1. In state 1 it moves to state 2 and holds its frame only once
	 * the base reports moved. Until then it returns false.
	 */
	public final boolean tryFinish()
	{
		if (this.state != 1)
		{
			return true;
		}
		if (super.isMoved())
		{
			this.state = 2;
			super.setVisible(false);
			return true;
		}
		return false;
	}

	public final void enterStart(final RegistryData source)
	{
		// Resets the display and every child before they are set up and added again for this
		// layout.
		this.reset();
		this.displayMode = 0;
		super.setSource(source);
		super.loadFrame(159);
		this.dummySprite.reset();
		this.dummySprite.setSource(source);
		this.dummySprite.loadFrame(162);
		this.dummySprite.setPriority2(4);
		this.dummySprite.setVisible(false);
		this.dummySprite.setEnabled(true);
		super.addItem(this.dummySprite);
		for (int i = 0; i < 3; ++i)
		{
			this.numberSprites[i].reset();
			this.numberSprites[i].setSource(source);
			this.numberSprites[i].loadFrame(166);
			this.numberSprites[i].setVisible(false);
			this.numberSprites[i].setEnabled(true);
			this.numberAnims[i].reset();
			this.numberAnims[i].setSource(source);
			// Digit slot i, where slot 0 holds the ones, seeks to index 2 - i. The ones therefore
			// sit at index 2 and the hundreds at index 0, and each slot is drawn at priority i +
			// 8.
			this.numberAnims[i].seekFrame(161, 2 - i);
			this.numberAnims[i].setPriority2(i + 8);
			this.numberAnims[i].setVisible(false);
			this.numberAnims[i].setEnabled(true);
			this.numberAnims[i].addItem(this.numberSprites[i]);
			super.addItem(this.numberAnims[i]);
		}
		this.state = 0;
		super.setEnabled(false);
		super.setVisible(false);
	}

	public final void enterEnd(final RegistryData source)
	{
		this.reset();
		this.displayMode = 1;
		super.setSource(source);
		super.loadFrame(163);
		this.dummySprite.reset();
		this.dummySprite.setSource(source);
		this.dummySprite.loadFrame(165);
		this.dummySprite.setPriority2(4);
		this.dummySprite.setVisible(false);
		this.dummySprite.setEnabled(true);
		super.addItem(this.dummySprite);
		for (int i = 0; i < 3; ++i)
		{
			this.numberSprites[i].reset();
			this.numberSprites[i].setSource(source);
			this.numberSprites[i].loadFrame(166);
			this.numberSprites[i].setVisible(false);
			this.numberSprites[i].setEnabled(true);
			this.numberAnims[i].reset();
			this.numberAnims[i].setSource(source);
			// Uses the same slot order as the start layout, with frame set 164 for the end
			// layout's digit positions.
			this.numberAnims[i].seekFrame(164, 2 - i);
			this.numberAnims[i].setPriority2(i + 8);
			this.numberAnims[i].setVisible(false);
			this.numberAnims[i].setEnabled(true);
			this.numberAnims[i].addItem(this.numberSprites[i]);
			super.addItem(this.numberAnims[i]);
		}
		this.state = 0;
		super.setEnabled(false);
		super.setVisible(false);
	}

	public final void setValue(int value)
	{
		// Values above 999 are capped, so for example 1234 shows as 999.
		if (value > 999)
		{
			value = 999;
		}
		// Takes the lowest digit first. For example, 472 gives 2 to slot 0, 7 to slot 1 and 4 to
		// slot 2. A value below 100 leaves frame 0 in the higher slots.
		for (int i = 0; i < 3; ++i)
		{
			final int frame = value % 10;
			this.numberSprites[i].setIndex(frame);
			value /= 10;
		}
	}

	@Override
	public final void reset()
	{
		super.reset();
		for (int i = 0; i < 3; ++i)
		{
			this.numberAnims[i].reset();
			this.numberSprites[i].reset();
		}
		this.dummySprite.reset();
		this.displayMode = 0;
		this.state = 0;
	}

	public final void resetState()
	{
		this.state = 1;
		super.setVisible(true);
		super.setEnabled(true);
		// Reloads the layout's base frame, 159 or 163, which undoes the 160 that beginFinish may
		// have loaded.
		switch (this.displayMode)
		{
			case 0:
			{
				super.loadFrame(159);
				break;
			}
			case 1:
			{
				super.loadFrame(163);
				break;
			}
		}
	}

	public final void beginFinish()
	{
		this.state = 3;
		super.setVisible(true);
		super.setEnabled(true);
		// Only the start layout swaps to frame 160; the end layout keeps its current frame.
		if (this.displayMode == 0)
		{
			super.loadFrame(160);
		}
		super.startCountdown(2, false);
	}
}
