/*
 * Keeps one EncodedSprite for a BattleScreen slot and implements PoseSlot around it. draw puts the
 * sprite, hidden, on the actor at table entry index*10+1, and setPose changes its palette offset.
 * enter hangs the sprite from a frame animation list, and leave or leaveIfFinished returns it to
 * the actor.
 */
package jp.calvotor.puyo15th.animation.frame;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.math.Rect;
import jp.calvotor.puyo15th.scene.control.PoseSlot;
import jp.calvotor.puyo15th.sprite.Sprite;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;
import jp.calvotor.puyo15th.sprite2.SpriteList;

public final class PaletteSlot implements PoseSlot {
	private final int index;
	private BattleScreen scr;
	private EncodedSprite picobj;

	public PaletteSlot(final BattleScreen scr, final int n) {
		this.index = n;
		this.scr = scr;
		this.picobj = new EncodedSprite();
		this.picobj.setRegistry(this.scr.stageModel);
	}

	@Override
	public final Sprite getActor() {
		return this.scr.spriteTable[this.index * 10 + 1];
	}

	@Override
	public final void setPose(final int paletteOffset) {
		this.picobj.setPaletteOffset(paletteOffset);
	}

	@Override
	public final void draw(final Rect rect) {
		final Sprite actor = this.getActor();
		actor.reset();
		actor.centerOn(rect);
		final EncodedSprite picobj = this.picobj;
		picobj.reset();
		// Frame 84 is used only under rule 6; every other rule gets 83.
		picobj.setFrameWithPalette((GameContext.slotStore.getRule() != 6) ? 83 : 84, 0);
		picobj.setVisible(false);
		picobj.setPriority(0);
		actor.add(picobj);
	}

	@Override
	public final void enter(final int slot, final SpriteList list, final boolean flipped) {
		final Sprite actor = this.getActor();
		// The sprite leaves the actor before it is attached to the list, and leave reverses this.
		actor.remove(this.picobj);
		list.loadFrame(slot);
		list.setEnabled(true);
		list.setVisible(true);
		list.setReversed(flipped);
		if (flipped) {
			// A reversed list starts on its last frame, e.g. index 5 of six frames.
			list.setIndex(list.getFrameCount() - 1);
		}
		list.attach(this.picobj);
		if (!actor.contains(list)) {
			actor.add(list);
		}
	}

	@Override
	public final boolean leaveIfFinished(final SpriteList list) {
		if (list.isFinished()) {
			this.leave(list);
			// The actor is reactivated only once the list has finished and been removed.
			this.getActor().setActive(true);
			return true;
		}
		return false;
	}

	@Override
	public final void leave(final SpriteList list) {
		final Sprite actor = this.getActor();
		actor.remove(list);
		list.detach(this.picobj);
		if (!actor.contains(this.picobj)) {
			actor.add(this.picobj);
		}
	}
}
