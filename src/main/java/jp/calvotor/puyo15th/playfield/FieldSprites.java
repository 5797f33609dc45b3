/*
 * Builds sixteen fields of single sprites, positioned sprites and sprite lists, all bound to the
 * same resource block. Nothing here is attached to a layer. The only behaviour is setValue, which
 * changes frames on three of the lists.
 */
package jp.calvotor.puyo15th.playfield;

import jp.calvotor.puyo15th.sprite2.EncodedSprite;
import jp.calvotor.puyo15th.sprite2.PositionedSprite;
import jp.calvotor.puyo15th.sprite2.SpriteList;
import jp.calvotor.puyo15th.registry.RegistryData;

/**
 * Holds the sprites and sprite lists built from resource block 5 of the play field.
 */
public final class FieldSprites
{
    private EncodedSprite       baseSprite;
    /**
     * Six separate sprites, each bound to block 5 on its own.
     */
    private PositionedSprite[]  digitSprites;
    private SpriteList          counterA;
    private SpriteList          counterB;
    private EncodedSprite       fieldSprite;
    private EncodedSprite       nextSprite;
    private EncodedSprite       bonusSprite;
    private SpriteList          chainCounter;
    private SpriteList          comboCounter;
    private SpriteList          scoreCounter;
    private EncodedSprite       levelSprite;
    private EncodedSprite       timeSprite;
    private EncodedSprite       rankSprite;
    private SpriteList          hpCounter;
    private SpriteList          mpCounter;
    private SpriteList          spCounter;

    /**
     * The block is read once and shared by every sprite and list built below.
     */
    public FieldSprites(PlayField playField)
    {
        RegistryData data = playField.blocks[5];

        baseSprite = new EncodedSprite();
        baseSprite.setData(data);

        digitSprites = new PositionedSprite[6];
        for (int i = 0; i < 6; i++) {
            digitSprites[i] = new PositionedSprite();
            digitSprites[i].setData(data);
        }

        counterA = new SpriteList(1);
        counterA.setData(data);
        // counterB is built with 6, where every other list here is built with 1.
        counterB = new SpriteList(6);
        counterB.setData(data);

        fieldSprite = new EncodedSprite();
        fieldSprite.setData(data);
        nextSprite = new EncodedSprite();
        nextSprite.setData(data);
        bonusSprite = new EncodedSprite();
        bonusSprite.setData(data);

        chainCounter = new SpriteList(1);
        chainCounter.setData(data);
        comboCounter = new SpriteList(1);
        comboCounter.setData(data);
        scoreCounter = new SpriteList(1);
        scoreCounter.setData(data);

        levelSprite = new EncodedSprite();
        levelSprite.setData(data);
        timeSprite = new EncodedSprite();
        timeSprite.setData(data);
        rankSprite = new EncodedSprite();
        rankSprite.setData(data);

        hpCounter = new SpriteList(1);
        hpCounter.setData(data);
        mpCounter = new SpriteList(1);
        mpCounter.setData(data);
        spCounter = new SpriteList(1);
        spCounter.setData(data);
    }

    /**
     * The same frame index goes to all three lists at once, and their layer membership is left as
     * it is.
     */
    public final void setValue(int value)
    {
        hpCounter.setIndex(value);
        mpCounter.setIndex(value);
        spCounter.setIndex(value);
    }
}
