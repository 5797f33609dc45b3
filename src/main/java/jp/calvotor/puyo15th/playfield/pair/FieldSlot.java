/*
 * Drives the sprites of one of the field's two slots. spawnPair resets the slot's two field
 * sprites, centres them on a rectangle and binds five bars and gauges to the field's stack,
 * nesting them: fastBar under the first sprite, slowBar and sweepGauge under the second, lockBar
 * and fallGauge inside sweepGauge, and dropBar inside fallGauge. The other methods reload frames,
 * visibility and enabled state on that tree, so spawnPair has to run first. The started flag saved
 * at spawn picks which frame set later calls load into fastBar.
 */
package jp.calvotor.puyo15th.playfield.pair;

import jp.calvotor.puyo15th.math.Rect;
import jp.calvotor.puyo15th.sprite.Sprite;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;
import jp.calvotor.puyo15th.sprite2.SpriteList;

public final class FieldSlot
{
	/**
	 * Taken from spawnPair's flag; when true, fastBar later loads frame 0 or 2, otherwise frame 1
	 * or 3.
	 */
	private boolean started;
	/**
	 * Slot number, used to pick this slot's field sprites and passed as the second argument when
	 * slowBar and dropBar set their frames.
	 */
	private final int index;
	private EncodedSprite fastBar;
	private EncodedSprite slowBar;
	private EncodedSprite lockBar;
	private EncodedSprite dropBar;
	private SpriteList fallGauge;
	private SpriteList sweepGauge;


	FieldSlot(int i)
	{
		index = i;
		fastBar = new EncodedSprite();
		slowBar = new EncodedSprite();
		lockBar = new EncodedSprite();
		dropBar = new EncodedSprite();
		fallGauge = new SpriteList(1);
		sweepGauge = new SpriteList(2);
	}

	// Each slot owns two consecutive sprites of the field.
	private Sprite spriteAt(PuyoField field, int i)
	{
		// Slot 0 gets sprites 0 and 1, and slot 1 gets sprites 2 and 3.
		return field.sprites[index * 2 + i];
	}

	public final void stopFall()
	{
		// Loading frame 13 makes isFallIdle return false until the gauge reports isDone.
		fallGauge.loadFrame(13);
		fallGauge.setVisible(true);
	}

	public final void setSpeed(int i)
	{
		// The sweep gauge speed is i times 58, so i of 2 gives 116, and the fall gauge loads frame
		// i plus 8, so i of 2 loads frame 10.
		sweepGauge.setSpeed(i * 58);
		fallGauge.loadFrame(i + 8);
		lockBar.setFrame(6, i);
	}

	final void resetPair(PuyoField field)
	{

		Sprite sprite = spriteAt(field, 0);
		Sprite sprite1 = spriteAt(field, 1);
		sprite.reset();
		// Both sprites are reset and then deactivated, so neither stays active until the next
		// spawnPair.
		sprite.setActive(false);
		sprite1.reset();
		sprite1.setActive(false);
	}

	final void startPair(PuyoField field, int i)
	{
		// Besides reloading the frame, this call makes fastBar visible and turns the second sprite
		// back on.
		fastBar.loadFrame(!started ? 1 : 0);
		fastBar.setVisible(true);
		setSpeed(i);
		spriteAt(field, 1).setActive(true);
	}

	final void spawnPair(PuyoField field, Rect rect, boolean flag)
	{
		started = flag;
		Sprite spritePair0 = spriteAt(field, 0);
		Sprite spritePair1 = spriteAt(field, 1);
		spritePair0.reset();
		spritePair1.reset();
		spritePair0.centerOn(rect);
		spritePair1.centerOn(rect);
		spritePair0.setActive(true);
		spritePair1.setActive(false);
		EncodedSprite fastbar = fastBar;
		// Each child is bound, then reset, before its frame and speed are set, so a repeat spawn
		// starts from the same state.
		fastbar.bindTo(field.stack);
		fastbar.reset();
		fastbar.setSpeed(-8);
		spritePair0.add(fastbar);
		EncodedSprite slowbar = slowBar;
		slowbar.bindTo(field.stack);
		slowbar.reset();
		slowbar.setFrame(4, index);
		slowbar.setSpeed(-16);
		slowbar.setVisible(true);
		spritePair1.add(slowbar);
		SpriteList sweepGauge = this.sweepGauge;
		sweepGauge.bindTo(field.stack);
		sweepGauge.reset();
		sweepGauge.loadFrame(5);
		sweepGauge.setSpeed(-32);
		sweepGauge.setVisible(true);
		spritePair1.add(sweepGauge);
		EncodedSprite lockbar = this.lockBar;
		lockbar.bindTo(field.stack);
		lockbar.reset();
		lockbar.loadFrame(6);
		lockbar.setSpeed(-24);
		lockbar.setVisible(true);
		sweepGauge.addItem(lockbar);
		SpriteList fallGauge = this.fallGauge;
		fallGauge.bindTo(field.stack);
		fallGauge.reset();
		fallGauge.loadFrame(8);
		fallGauge.setSpeed(-32);
		// fallGauge starts held still in mode 8, the same mode setSpeed(0) sets.
		fallGauge.setVisible(false);
		sweepGauge.addItem(fallGauge);
		EncodedSprite dropbar = this.dropBar;
		dropbar.bindTo(field.stack);
		dropbar.reset();
		dropbar.setFrame(14, index);
		dropbar.setVisible(true);
		fallGauge.addItem(dropbar);
	}

	final void movePair(PuyoField field, boolean flag)
	{
		fastBar.loadFrame(!started ? 1 : 0);
		fastBar.setVisible(false);
		if(flag)
		{
			fastBar.setEnabled(false);
		} else
		{
			fastBar.setEnabled(true);
			// When enabled, fastBar is moved to its last frame, which is getFrameCount minus 1.
			fastBar.setIndex(fastBar.getFrameCount() - 1);
		}
		spriteAt(field, 1).setActive(false);
	}

	final void dropPair(PuyoField field)
	{
		// dropPair and pausePair load frame 2 or 3, while startPair, movePair and lockPair load
		// frame 1 or 0.
		fastBar.loadFrame(started ? 2 : 3);
		fastBar.setVisible(false);
		fastBar.setEnabled(false);
		spriteAt(field, 1).setActive(false);
	}

	public final boolean isFallIdle()
	{
		// False only while the fall gauge sits on frame 13 and is not yet done. For example, right
		// after stopFall this returns false.
		return fallGauge.getCurrentIndex() != 13 || fallGauge.isDone();
	}

	final void pausePair(PuyoField field)
	{
		fastBar.loadFrame(started ? 2 : 3);
		fastBar.setVisible(false);
		// Unlike dropPair, fastBar stays enabled here and is moved to its last frame.
		fastBar.setIndex(fastBar.getFrameCount() - 1);
		fastBar.setEnabled(true);
		spriteAt(field, 1).setActive(false);
	}

	public final boolean isLockDone()
	{
		// A bar that is held still counts as done, even if its animation has not finished.
		return fastBar.isDone() || !fastBar.isVisible();
	}

	public final void lockPair(PuyoField field)
	{
		fastBar.loadFrame(!started ? 1 : 0);
		// fastBar is put on its final frame and shown, so isLockDone can report true once the bar
		// reports isDone.
		fastBar.setIndex(fastBar.getFrameCount() - 1);
		fastBar.setVisible(true);
		spriteAt(field, 1).setActive(false);
	}
}
