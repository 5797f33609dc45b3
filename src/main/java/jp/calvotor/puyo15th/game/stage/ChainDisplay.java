/*
 * Builds the counter panel on scene layer 2. A root list playing animation 22 holds a hidden
 * sprite (animation 23) and two number displays, each positioned from an offset of registry entry
 * 24. Display 0 shows a one-based current position, which setLevel() changes and getValue() reads.
 * Display 1 shows the total passed to attach(). GameScene.handleSlot() turns getValue() back into
 * a zero-based slot, and isDone() reports when the root animation has finished.
 */
package jp.calvotor.puyo15th.game.stage;

import jp.calvotor.puyo15th.sprite2.EncodedSprite;
import jp.calvotor.puyo15th.sprite2.NumberDisplay;
import jp.calvotor.puyo15th.sprite2.PositionedSprite;
import jp.calvotor.puyo15th.sprite2.SpriteList;
import jp.calvotor.puyo15th.sprite.Sprite;

public final class ChainDisplay {
	private SpriteList labelSprite = new SpriteList(3);

	private EncodedSprite scoreSprite;
	private NumberDisplay[] digitSprites;

	public ChainDisplay(GameScene scene) {
		this.labelSprite.setRegistry(scene.getSpriteGroup());
		this.scoreSprite = new EncodedSprite();
		this.scoreSprite.setRegistry(scene.getSpriteGroup());
		this.digitSprites = new NumberDisplay[2];

		for (int i = 0; i < 2; i++) {
			this.digitSprites[i] = new NumberDisplay();
			this.digitSprites[i].setRegistry(scene.getSpriteGroup());
		}
	}

	public final void setLevel(int newLevel) {
		this.digitSprites[0].wrapFixed(newLevel);
	}

	public final void attach(GameScene scene, int initialLevel) {
		Sprite sprite = scene.layers[2];
		sprite.reset();

		// attach() runs again on every page-set change, so the layer is reset and each sprite is
		// cleared before it is set up again.
		this.labelSprite.clear();
		int spriteId = 22;
		this.labelSprite.play(spriteId);
		sprite.add(this.labelSprite);

		this.scoreSprite.clear();
		spriteId = 23;
		this.scoreSprite.play(spriteId);
		this.scoreSprite.setVisible(false);
		this.scoreSprite.setPriority(0);
		this.labelSprite.addItem(this.scoreSprite);

		NumberDisplay numberDisplay = this.digitSprites[0];
		numberDisplay.clear();
		int textureId = 24;
		int letterId = 25;
		numberDisplay.setup(letterId, -1, 0, 1, false, 4);
		PositionedSprite.loadOffset(numberDisplay, numberDisplay.getRegistry().getEntry(textureId), 0);
		// Restarts at position 1 on every attach(), whatever handleSlot() had set before.
		numberDisplay.wrapFixed(1);
		numberDisplay.setPriority(2);
		this.labelSprite.addItem(numberDisplay);

		numberDisplay = this.digitSprites[1];
		numberDisplay.clear();
		letterId = 25;
		numberDisplay.setup(letterId, -1, 0, 1, false, 4);
		PositionedSprite.loadOffset(numberDisplay, numberDisplay.getRegistry().getEntry(textureId), 1);
		numberDisplay.wrapFixed(initialLevel);
		numberDisplay.setPriority(1);
		this.labelSprite.addItem(numberDisplay);
	}

	public final boolean isDone() {
		return this.labelSprite.isFinished();
	}

	public final int getValue() {
		return this.digitSprites[0].getValue();
	}
}
