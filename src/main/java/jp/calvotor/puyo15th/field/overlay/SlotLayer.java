package jp.calvotor.puyo15th.field.overlay;

import jp.calvotor.puyo15th.math.Rect;
import jp.calvotor.puyo15th.sprite.Sprite;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;

/** Counter slot with one sprite, drawn in layer 5 (index 0) or layer 9 (index 1). */
public final class SlotLayer {
    private int index;
    private EncodedSprite buffer;

    public SlotLayer(int index) {
        this.index = index;
        this.buffer = new EncodedSprite();
    }

    /** Layer 5 for index 0, layer 9 for index 1. */
    private Sprite findLayer(FieldView parent) {
        // Index 0 maps to 5 + 0*4 = 5 and index 1 to 5 + 1*4 = 9.
        return parent.layers[5 + this.index * 4];
    }

    /** Stores the value; the layer is shown only for values above 1. */
    final void setValue(FieldView renderer, int value) {
        EncodedSprite sprite = this.buffer;
        // Passing the same value again returns early and leaves the layer's active state
        // unchanged.
        if (value == sprite.getIndex()) {
            return;
        }
        sprite.setIndex(value);
        Sprite layer = this.findLayer(renderer);
        // Values of 1 or below, including zero and negatives, deactivate the layer. The first
        // value above 1 activates it.
        if (value <= 1) {
            layer.setActive(false);
        } else if (!layer.isActive()) {
            layer.setActive(true);
        }
    }

    /** Clears the layer and, unless {@code empty} is set, places the sprite at the given rect. */
    final void setLayer(FieldView view, Rect bounds, boolean empty) {
        Sprite layer = this.findLayer(view);
        layer.reset();
        // With empty set, the layer stays reset and holds no sprite.
        if (!empty) {
            layer.centerOn(bounds);
            EncodedSprite sprite = this.buffer;
            sprite.reset();
            sprite.setSource(view.sprites[1]);
            int frame = 1;
            if (this.index == 0) {
                frame = 0;
            }

            sprite.loadFrame(frame);
            sprite.setVisible(false);
            layer.add(sprite);
        }
    }
}
