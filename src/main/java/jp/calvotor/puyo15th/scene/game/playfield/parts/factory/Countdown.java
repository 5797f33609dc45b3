/*
 * Runs a two-step label in field sprite group 4. start attaches a one-slot list holding a label on
 * frame 7. isFinished switches the label to frame 8 once frame 7 is done, restart returns it to
 * frame 7 or ticks it, and isVisible deactivates the group once the label is done.
 */
package jp.calvotor.puyo15th.scene.game.playfield.parts.factory;

import jp.calvotor.puyo15th.registry.RegistryData;
import jp.calvotor.puyo15th.sprite.Sprite;
import jp.calvotor.puyo15th.playfield.PlayField;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;
import jp.calvotor.puyo15th.sprite2.SpriteList;

public final class Countdown {

	private SpriteList ticker;
	private EncodedSprite label;

	public Countdown(PlayField field) {
		RegistryData timerBlock = field.getBlock(5);

		ticker = new SpriteList(1);
		ticker.setSource(timerBlock);

		label = new EncodedSprite();
		label.setSource(timerBlock);
	}

	public final void start(PlayField field) {
		Sprite display = field.sprites[4];
		display.reset();
		ticker.reset();
		ticker.setIndex(0);
		ticker.setEnabled(false);
		display.add(ticker);

		label.reset();
		label.loadFrame(7);
		ticker.addItem(label);
	}

	public final boolean isFinished() {
		// frame 7 must finish playing before switching to frame 8
		if (label.getCurrentIndex() == 7) {
			if (!label.isDone())
				return false;
			label.loadFrame(8);
		}
		return true;
	}

	/**
	 * When the label is already on frame 7, it advances only if isMoved reports true; otherwise
	 * frame 7 is reloaded.
	 */
	public final void restart() {
		if (label.getCurrentIndex() != 7) {
			label.loadFrame(7);
		} else {
			if (label.isMoved())
				label.tick();
		}
	}

	public final boolean isVisible(PlayField field) {
		if (label.isDone()) {
			Sprite display = field.sprites[4];
			if (display.isActive())
				display.setActive(false);
			return true;
		}
		return false;
	}
}
