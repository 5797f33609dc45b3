/*
 * setPattern gives the two sprites on block 0 their animations and layer places, and setNextValue
 * later picks their frames.
 */
package jp.calvotor.puyo15th.playfield;

import jp.calvotor.puyo15th.sprite2.EncodedSprite;

/**
 * Holds two sprites built from resource block 0 of the play field,
 * attached to layers 1 and 2 depending on the pattern.
 */
public final class NextSprites
{
    private EncodedSprite[] sprites;

    public NextSprites(PlayField playField)
    {
        this.sprites = new EncodedSprite[2];
        for (int i = 0; i < 2; i++) {
            this.sprites[i] = new EncodedSprite();
            this.sprites[i].setData(playField.blocks[0]);
        }
    }

    /**
     * A negative value is ignored. Index 0 selects sprite 0, and every other index, negative or 2
     * and above, selects sprite 1; e.g. index 5 sets sprite 1.
     */
    public final void setNextValue(int value, int index)
    {
        if (value >= 0) {
            if (index >= 2) {
                index = 1;
            }
            this.sprites[(index == 0) ? 0 : 1].setIndex(value);
        }

        return;
    }

    /**
     * Both sprites are reset first. Pattern 1 attaches only sprite 0, and pattern 2 also puts
     * sprite 1 on layer 2. Other patterns leave both sprites reset and unattached.
     */
    public final void setPattern(PlayField playField, int pattern)
    {
        for (int i = 0; i < 2; i++) {
            this.sprites[i].reset();
        }

        switch (pattern) {
            case 1:
                this.sprites[0].setAnimationId(0);
                this.sprites[0].setPlaying(false);
                playField.layers[1].add(this.sprites[0]);
                break;

            case 2:
                this.sprites[0].setAnimationId(0);
                this.sprites[0].setPlaying(false);
                playField.layers[1].add(this.sprites[0]);

                this.sprites[1].setAnimationId(1);
                this.sprites[1].setPlaying(false);
                playField.layers[2].add(this.sprites[1]);
                break;
        }

        return;
    }
}
