/*
 * Puts the header on scene layer 0: a root list playing animation 248 that carries a hidden sprite
 * fixed on frame 9 of animation 249. attach() resets the layer before adding the list. isDone()
 * reports when the root animation has finished, which GameScene.isDone() waits for.
 */
package jp.calvotor.puyo15th.game.stage;

import jp.calvotor.puyo15th.sprite2.EncodedSprite;
import jp.calvotor.puyo15th.sprite2.SpriteList;
import jp.calvotor.puyo15th.sprite.Sprite;

public final class HeaderDisplay {
	private SpriteList iconSprite;
	private EncodedSprite textSprite;

	public HeaderDisplay(GameScene scene) {
		this.iconSprite = new SpriteList(1);
		this.iconSprite.setRegistry(scene.getSpriteGroup());
		this.textSprite = new EncodedSprite();
		this.textSprite.setRegistry(scene.getSpriteGroup());
	}

	public final void attach(GameScene thiz) {
		Sprite sprite = thiz.layers[0];
		sprite.reset();
		this.iconSprite.clear();
		int spriteId = 248;
		this.iconSprite.play(spriteId);
		sprite.add(this.iconSprite);
		this.textSprite.clear();
		this.textSprite.playFrame(249, 9);
		this.textSprite.setVisible(false);
		this.iconSprite.addItem(this.textSprite);
	}

	public final boolean isDone() {
		return this.iconSprite.isFinished();
	}
}
