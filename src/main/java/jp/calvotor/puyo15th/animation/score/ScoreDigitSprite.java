package jp.calvotor.puyo15th.animation.score;

import jp.calvotor.puyo15th.sprite.Sprite;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;

public final class ScoreDigitSprite {
    private EncodedSprite sprite;

    ScoreDigitSprite(ScoreDigitScene scene) {
        this.sprite = new EncodedSprite();
        this.sprite.setSource(scene.slotAnim);
    }

    /**
     * Clears layer 0, so this sprite is left as its only member. mode selects the frame of
     * animation 0, and the sprite is held on it.
     */
    final void updateDigit(ScoreDigitScene scene, int mode) {
        Sprite field = scene.layers[0];
        field.reset();
        this.sprite.reset();
        this.sprite.setPosition(0, 0);
        this.sprite.setAnimation(0, mode);
        this.sprite.setVisible(false);
        field.add(this.sprite);
    }
}
