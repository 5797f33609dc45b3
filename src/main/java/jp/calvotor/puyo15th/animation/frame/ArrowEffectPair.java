/*
 * Keeps a body, a shadow and a highlight sprite for one BattleScreen slot and drives them as a
 * PoseSlot. draw rebuilds all three under the actor sprite, with the highlight hanging from the
 * body. enter moves the body and the shadow onto a frame animation list, and leave or
 * leaveIfFinished moves them back. setPosition and step keep a fixed-point position and pass its
 * converted row and lane to the body sprite.
 */
package jp.calvotor.puyo15th.animation.frame;

import jp.calvotor.puyo15th.math.Rect;
import jp.calvotor.puyo15th.math2.BoardConverter;
import jp.calvotor.puyo15th.scene.control.PoseSlot;
import jp.calvotor.puyo15th.sprite.Sprite;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;
import jp.calvotor.puyo15th.sprite2.SpriteList;

public final class ArrowEffectPair implements PoseSlot {
	private static final int OFFSET_NTSC_X = 8192;
	private static final int OFFSET_NTSC_Y = 8192;
	/**
	 * The snap windows span 8192 on either side of rowToPixel(0) and laneToPixel(0), and step
	 * compares them with the raw posX and posY values.
	 */
	private static final int LEFT_LIMIT = (BoardConverter.rowToPixel(0) - ArrowEffectPair.OFFSET_NTSC_X);
	private static final int RIGHT_LIMIT = (BoardConverter.rowToPixel(0) + ArrowEffectPair.OFFSET_NTSC_X);
	private static final int TOP_LIMIT = (BoardConverter.laneToPixel(0) - ArrowEffectPair.OFFSET_NTSC_Y);
	private static final int BOTTOM_LIMIT = (BoardConverter.laneToPixel(0) + ArrowEffectPair.OFFSET_NTSC_Y);
	private int posX;
	private int posY;
	private int index;
	private BattleScreen owner;
	private SpriteList bodySprite;
	private EncodedSprite shadowSprite;
	private EncodedSprite highlightSprite;

	public ArrowEffectPair(final BattleScreen scr, final int n) {
		this.index = n;
		this.owner = scr;
		this.bodySprite = new SpriteList(1);
		this.shadowSprite = new EncodedSprite();
		this.highlightSprite = new EncodedSprite();
		this.bodySprite.setRegistry(this.owner.stageModel);
		this.shadowSprite.setRegistry(this.owner.stageModel);
		this.highlightSprite.setRegistry(this.owner.stageModel);
	}

	@Override
	public final Sprite getActor() {
		// This reads entry index*10+2, so index 1 reads entry 12; PaletteSlot uses the same stride
		// with offset 1.
		return this.owner.spriteTable[this.index * 10 + 2];
	}

	/**
	 * The body is left empty, so pose changes have no effect on this slot.
	 */
	@Override
	public final void setPose(final int value) {
	}

	public final void setPosition(final int posX, final int posY) {
		this.posX = posX;
		this.posY = posY;
		this.bodySprite.setPosition(BoardConverter.toRow(posX), BoardConverter.toLane(posY));
	}

	@Override
	public final void enter(final int slot, final SpriteList bodySprite, final boolean flipped) {
		// The list parameter shadows the bodySprite field, so the field's sprite and the shadow
		// are taken off the actor and attached to the passed list instead.
		final Sprite sprite = this.getActor();
		sprite.remove(this.shadowSprite);
		sprite.remove(this.bodySprite);
		bodySprite.loadFrame(slot);
		bodySprite.setVisible(true);
		bodySprite.setEnabled(true);
		bodySprite.setReversed(flipped);
		// Reversed playback starts from the last frame, e.g. index 7 when the list has eight
		// frames.
		if (flipped) {
			bodySprite.setIndex(bodySprite.getFrameCount() - 1);
		}
		bodySprite.attach(this.bodySprite);
		bodySprite.attach(this.shadowSprite);
		if (!sprite.contains(bodySprite)) {
			sprite.add(bodySprite);
		}
	}

	@Override
	public final void draw(final Rect rect) {
		final Sprite sprite = this.getActor();
		sprite.reset();
		sprite.centerOn(rect);
		final EncodedSprite shadowSprite = this.shadowSprite;
		shadowSprite.reset();
		shadowSprite.setFrameWithPalette(0x56, 0);
		shadowSprite.setVisible(false);
		shadowSprite.setEnabled(true);
		shadowSprite.setPriority(255);
		sprite.add(shadowSprite);
		final SpriteList bodySprite = this.bodySprite;
		bodySprite.reset();
		bodySprite.loadFrame(87);
		bodySprite.setVisible(true);
		bodySprite.setEnabled(true);
		bodySprite.setPriority(0);
		sprite.add(bodySprite);
		final EncodedSprite highlightSprite = this.highlightSprite;
		highlightSprite.reset();
		highlightSprite.setFrameWithPalette(0x58, 0);
		highlightSprite.setVisible(true);
		highlightSprite.setEnabled(true);
		highlightSprite.setPriority(0);
		// The highlight hangs from the body rather than from the actor.
		bodySprite.attach(highlightSprite);
	}

	@Override
	public final boolean leaveIfFinished(final SpriteList list) {
		if (list.isFinished()) {
			this.leave(list);
			// This returns true only after the finished list has been removed and the actor
			// reactivated.
			this.getActor().setActive(true);
			return true;
		}
		return false;
	}

	// Moves the position toward the field centre, snapping once it is close enough.
	public final void step() {
		// Inside the window posX snaps to 327680; otherwise it moves by n, e.g. an out-of-window
		// posX of 0 gives n 32768 and becomes 32768, and posX 65536 gives n 32768 - 4915 = 27853.
		if (ArrowEffectPair.LEFT_LIMIT <= this.posX && this.posX <= ArrowEffectPair.RIGHT_LIMIT) {
			this.posX = 327680;
		} else {
			final int n = 32768 - this.posX * 24576 / 327680;
			this.posX += ((this.posX < 327680) ? n : (-n));
		}
		// The vertical axis applies the same rule, with 720896 as the target.
		if (ArrowEffectPair.TOP_LIMIT <= this.posY && this.posY <= ArrowEffectPair.BOTTOM_LIMIT) {
			this.posY = 720896;
		} else {
			final int n2 = 32768 - this.posY * 24576 / 720896;
			this.posY += ((this.posY < 720896) ? n2 : (-n2));
		}
		this.bodySprite.setPosition(BoardConverter.toRow(this.posX), BoardConverter.toLane(this.posY));
	}

	public final void setShadowAlpha(final int alpha) {
		this.shadowSprite.setIndex(alpha);
	}

	@Override
	public final void leave(final SpriteList list) {
		final Sprite sprite = this.getActor();
		sprite.remove(list);
		// Both sprites return to the actor, and the contains checks skip any that are already
		// there.
		list.detach(this.shadowSprite);
		list.detach(this.bodySprite);
		if (!sprite.contains(this.bodySprite)) {
			sprite.add(this.bodySprite);
		}
		if (!sprite.contains(this.shadowSprite)) {
			sprite.add(this.shadowSprite);
		}
	}
}
