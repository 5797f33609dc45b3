/*
 * Fills rows of sprites from a three-level table in one pass: layout[i] drives row sprites[i], and
 * its entries are read in order. Each entry configures the next sprite or sprites of that row.
 * applyLayout resets every sprite first, so any sprite a table does not reach stays reset and
 * unattached.
 */
package jp.calvotor.puyo15th.playfield;

import jp.calvotor.puyo15th.sprite2.EncodedSprite;
import jp.calvotor.puyo15th.sprite2.SpriteList;

/**
 * Sets up groups of sprites from table descriptions.
 * Each table row is {animation, playing, frame, priority, target, kind, repeat}:
 * kind 0 attaches to a play field layer, kind 1 to a sprite list, and the row
 * is applied to repeat + 1 consecutive sprites. A row starting with -1 skips one sprite.
 */
public final class SpriteLayout
{
    protected EncodedSprite[][] sprites; 

    public SpriteLayout(EncodedSprite[][] sprites)
    {
        this.sprites = sprites;
    }

    /**
     * frames must not be empty, since an index outside the array falls back to the last entry;
     * e.g. frames {4, 7} with index 5 picks 7. The current frame is kept across the switch unless
     * the new animation has fewer frames, in which case it restarts at 0. A matching animation
     * changes nothing.
     */
    public static void setFrame(EncodedSprite sprite, int[] frames, int index)
    {
        int i = 0;

        if (index >= 0 && frames.length > index) {
            i = frames[index];
        } else {
            i = frames[frames.length - 1];
        }

        if (i != sprite.getAnimationId()) {
            int j = sprite.getIndex();
            sprite.setAnimationId(i);
            if (j >= sprite.getFrameCount()) {
                j = 0;
            }
            sprite.setIndex(j);
        }

        return;
    }

    public final void clearAll()
    {
        for (int i = 0; i < this.sprites.length; i++) {
            for (int j = 0; j < this.sprites[i].length; j++) {
                this.sprites[i][j].reset();
            }
        }
    }

    /**
     * layout needs an entry for each row of sprites, but an entry may be null to leave that row
     * reset. A negative target, or a kind other than 0 or 1, configures the sprite without
     * attaching it. A -1 entry only advances the slot, so in LINE_LAYOUT_1 the second entry skips
     * list 1 and the third entry fills list 2.
     */
    public final void applyLayout(PlayField playField, SpriteList[] lists, int[][][] layout)
    {
        clearAll();
        for (int i = 0; i < this.sprites.length; i++) {
            if (layout[i] != null) {
                int index = 0;

                for (int j = 0; j < layout[i].length; j++) {
                    if (layout[i][j][0] == -1) {
                        index++;
                    } else {
                        int k = 0;

                        do {
                            this.sprites[i][index].setAnimationId(layout[i][j][0]);
                            this.sprites[i][index].setPlaying(layout[i][j][1] != 0);
                            this.sprites[i][index].setIndex(layout[i][j][2]);
                            this.sprites[i][index].setPriority(layout[i][j][3]);

                            EncodedSprite sprite = this.sprites[i][index];
                            int target = layout[i][j][4];
                            int kind = layout[i][j][5];

                            if (target >= 0) {
                                if (kind == 0) {
                                    playField.layers[target].add(sprite);
                                } else if (kind == 1) {
                                    lists[target].add(sprite);
                                }
                            }

                            index++;
                            k++;
                        } while (layout[i][j][6] >= k);
                    }
                }
            }
        }

        return;
    }
}
