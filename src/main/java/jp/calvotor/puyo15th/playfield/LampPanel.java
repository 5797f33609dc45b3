/*
 * Drives two pairs of lamps from blocks[4] animation 9. cells[0] (frame 1) and cells[2] (frame 2)
 * sit under playField.cellOrder[11]; cells[1] and cells[3] sit the same way under cellOrder[12].
 * setLamps lights exactly one lamp of each pair, and turnOffLamps hides all four.
 */
package jp.calvotor.puyo15th.playfield;

import jp.calvotor.puyo15th.sprite.Sprite;
import jp.calvotor.puyo15th.sprite.anim.data.SequenceSource;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;

public final class LampPanel
{
    public LampPanel(PlayField playField, SequenceSource sequenceSource)
    {
        cells = new EncodedSprite[4];
        for(int i = 0; i < 4; i++)
        {
            cells[i] = new EncodedSprite();
            cells[i].setData(playField.blocks[4]);
        }

        controller = sequenceSource;
    }

    public final void turnOffLamps()
    {
        cells[0].setEnabled(false);
        cells[1].setEnabled(false);
        cells[2].setEnabled(false);
        cells[3].setEnabled(false);
    }

    public final void setLamps(int i, int j)
    {
        // bit 16 of each value picks which lamp of its pair is lit
        boolean firstClear = (i & 0x10000) == 0;
        boolean secondClear = (j & 0x10000) == 0;
        // E.g. i = 0x10005 shows cells[0] and hides cells[2]; j = 5 hides cells[1] and shows
        // cells[3].
        cells[0].setEnabled(!firstClear);
        cells[1].setEnabled(!secondClear);
        cells[2].setEnabled(firstClear);
        cells[3].setEnabled(secondClear);
    }

    public final void attachSprites(PlayField playField)
    {
        // The first value's pair goes under cellOrder[11] and the second's under cellOrder[12].
        // Frame 1 is the lamp lit when bit 16 is set.
        Sprite sprite = playField.cellOrder[11];
        sprite.reset();
        cells[0].reset();
        cells[0].setAnimation(9, 1);
        cells[0].setPlaying(false);
        sprite.add(cells[0]);
        cells[2].reset();
        cells[2].setAnimation(9, 2);
        cells[2].setPlaying(false);
        sprite.add(cells[2]);
        sprite = playField.cellOrder[12];
        sprite.reset();
        cells[1].reset();
        cells[1].setAnimation(9, 1);
        cells[1].setPlaying(false);
        sprite.add(cells[1]);
        cells[3].reset();
        cells[3].setAnimation(9, 2);
        cells[3].setPlaying(false);
        sprite.add(cells[3]);
    }

    private EncodedSprite cells[];
    private SequenceSource controller;
}
