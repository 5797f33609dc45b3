/*
 * Two sprites over the same resource block get a mode from apply, then frames and layer places
 * from update, setValue and setFirst. apply resets both sprites and attaches at most one of them.
 * update and setValue clear a whole layer before adding a sprite, so that layer then shows only
 * that sprite.
 */
package jp.calvotor.puyo15th.playfield;

import jp.calvotor.puyo15th.sprite2.EncodedSprite;

/**
 * Holds a pair of sprites built from resource block 1 of the play field.
 */
public final class CounterSprites
{
    private EncodedSprite[] sprites;

    public CounterSprites(PlayField playField)
    {
        this.sprites = new EncodedSprite[2];
        for (int i = 0; i < 2; i++) {
            this.sprites[i] = new EncodedSprite();
            this.sprites[i].setData(playField.blocks[1]);
        }
    }

    public final void setFirst(int value)
    {
        this.sprites[0].setIndex(value);
    }

    /**
     * Indexes other than 0 and 1 are ignored.
     */
    public final void setVisible(int index, boolean visible)
    {
        if (index == 0) {
            this.sprites[0].setEnabled(visible);
        } else if (index == 1) {
            this.sprites[1].setEnabled(visible);
        }
    }

    /**
     * Layer 2 is emptied first, so after this call it holds only sprite 0, at frame value.
     */
    public final void setValue(PlayField playField, int value)
    {
        this.sprites[0].setIndex(value);
        playField.layers[2].clear();
        playField.layers[2].add(this.sprites[0]);

        return;
    }

    /**
     * Both sprites are reset first. Modes 0 and 1 only set animation state without attaching
     * anything, while modes 2 and 3 each add one sprite to layer 0. Any other mode leaves both
     * sprites just reset. count is read only by mode 3, as sprite 1's frame.
     */
    public final void apply(PlayField playField, int mode, int count)
    {
        for (int i = 0; i < 2; i++) {
            this.sprites[i].reset();
        }

        switch (mode) {
            case 0:
                this.sprites[0].setAnimationId(2);
                this.sprites[0].setPlaying(false);
                this.sprites[0].setEnabled(false);
                this.sprites[1].setAnimationId(0);
                this.sprites[1].setPlaying(false);
                this.sprites[1].setEnabled(false);
                break;

            case 1:
                this.sprites[0].setAnimationId(1);
                this.sprites[0].setPlaying(false);
                break;

            case 2:
                this.sprites[0].setAnimationId(3);
                this.sprites[0].setPlaying(false);
                playField.layers[0].add(this.sprites[0]);
                break;

            case 3:
                this.sprites[1].setAnimationId(0);
                this.sprites[1].setPlaying(false);
                this.sprites[1].setIndex(count);
                playField.layers[0].add(this.sprites[1]);
                break;
        }

        return;
    }

    public final void update(PlayField playField, int index, int value)
    {
        // The remaps run in this order, so 22 becomes 2 and is not caught by the next test, while
        // 25 or 15 becomes 22; e.g. update(pf, 1, 25) puts frame 22 on layer 1.
        if (value == 22) {
            value = 2;
        }
        if (value == 25 || value == 15) {
            value = 22;
        }

        if (index == 0) {
            this.sprites[0].setIndex(value);
            playField.layers[0].clear();
            playField.layers[0].add(this.sprites[0]);
        } else if (index == 1) {
            this.sprites[1].setIndex(value);
            playField.layers[1].clear();
            playField.layers[1].add(this.sprites[1]);
        }

        return;
    }
}
