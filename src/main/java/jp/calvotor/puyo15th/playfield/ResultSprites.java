/*
 * Thirteen sprites and two sprite lists on block 3 run a staged result display. setup resets
 * everything, sets state 0 and attaches the objects to layers 0 and 1. setState then assigns the
 * animations for a state, and isReady reports whether exactly those objects have finished
 * animating. The draw methods pass a sprite's current animation and frame, with a Rect, to
 * EncodedSprite.applyRectOrHide.
 */
package jp.calvotor.puyo15th.playfield;

import jp.calvotor.puyo15th.sprite2.EncodedSprite;
import jp.calvotor.puyo15th.sprite2.SpriteList;
import jp.calvotor.puyo15th.math.Rect;

/**
 * Holds the sprites and sprite lists built from resource block 3 of the
 * play field, switched between several display states.
 */
public final class ResultSprites
{
    /**
     * Slots 8 and 10 end up inside groups[0] and slot 9 inside groups[1]; the other slots setup
     * uses go straight onto layer 0.
     */
    private EncodedSprite[] sprites;
    private SpriteList[] groups;
    /**
     * Holds the last value given to setup or setState; isReady switches on it.
     */
    private int state;

    public ResultSprites(PlayField playField)
    {
        this.sprites = new EncodedSprite[13];
        for (int i = 0; i < 13; i++) {
            this.sprites[i] = new EncodedSprite();
            this.sprites[i].setData(playField.blocks[3]);
        }

        this.groups = new SpriteList[2];
        this.groups[0] = new SpriteList(2);
        this.groups[0].setData(playField.blocks[3]);
        this.groups[1] = new SpriteList(1);
        this.groups[1].setData(playField.blocks[3]);
    }

    /**
     * Sprite 9 sits in groups[1], so this sets the frame shown through that list.
     */
    public final void setStep(int step)
    {
        this.sprites[9].setIndex(step);
    }

    /**
     * Cell i is read from sprite i + 1, so i = 0 uses sprite 1, with whatever animation and frame
     * that sprite currently holds.
     */
    public final void drawCell(int i, Rect rect)
    {
        EncodedSprite[] local = this.sprites;
        int next = i + 1;
        EncodedSprite.applyRectOrHide(rect, local[next].getData().getAnimation(this.sprites[next].getAnimationId()), this.sprites[next].getIndex());
    }

    /**
     * The animation is chosen as offset + 7 from sprite 1's data, not from its current animation,
     * and count is the frame; offset 2 reads animation 9.
     */
    public final void drawCount(int count, Rect rect, int offset)
    {
        EncodedSprite.applyRectOrHide(rect, this.sprites[1].getData().getAnimation(offset + 7), count);
    }

    public final void drawRank(Rect rect)
    {
        EncodedSprite.applyRectOrHide(rect, this.sprites[6].getData().getAnimation(this.sprites[6].getAnimationId()), this.sprites[6].getIndex());
    }

    /**
     * State 0 is set here but no state-0 animations are assigned; setState(0) does that. Sprites 1
     * to 5 start hidden at priority 1, and sprites 6, 7 and 12 start hidden, until something
     * enables them.
     */
    public final void setup(PlayField playField)
    {
        this.state = 0;
        for (int i = 0; i < 13; i++) {
            this.sprites[i].reset();
        }
        for (int i = 0; i < 2; i++) {
            this.groups[i].reset();
        }

        playField.layers[0].add(this.sprites[0]);

        this.sprites[1].setEnabled(false);
        this.sprites[1].setPriority(1);
        playField.layers[0].add(this.sprites[1]);

        this.sprites[2].setEnabled(false);
        this.sprites[2].setPriority(1);
        playField.layers[0].add(this.sprites[2]);

        this.sprites[3].setEnabled(false);
        this.sprites[3].setPriority(1);
        playField.layers[0].add(this.sprites[3]);

        this.sprites[4].setEnabled(false);
        this.sprites[4].setPriority(1);
        playField.layers[0].add(this.sprites[4]);

        this.sprites[5].setEnabled(false);
        this.sprites[5].setPriority(1);
        playField.layers[0].add(this.sprites[5]);

        this.sprites[6].setEnabled(false);
        playField.layers[0].add(this.sprites[6]);

        this.sprites[7].setEnabled(false);
        playField.layers[0].add(this.sprites[7]);

        // Sprites 8 and 10 are configured here but reach the screen only through groups[0] on
        // layer 1.
        this.sprites[8].setAnimationId(30);
        this.sprites[8].setPlaying(false);
        this.sprites[8].setIndex(1);
        this.sprites[8].setPriority(0);

        this.sprites[9].setAnimationId(32);
        this.sprites[9].setPlaying(false);

        this.sprites[10].setAnimationId(31);
        this.sprites[10].setPlaying(false);
        this.sprites[10].setPriority(1);
        playField.layers[0].add(this.sprites[11]);

        this.sprites[12].setEnabled(false);
        playField.layers[0].add(this.sprites[12]);

        this.groups[0].add(this.sprites[8]);
        this.groups[0].add(this.sprites[10]);
        playField.layers[1].add(this.groups[0]);
        this.groups[1].add(this.sprites[9]);
        this.groups[1].setPriority(1);
        playField.layers[0].add(this.groups[1]);

        return;
    }

    /**
     * Each state waits on exactly the objects that setState gave new animations for that state.
     * State 1 leaves out sprite 3 and both groups. An unknown state never reports ready.
     */
    public final boolean isReady()
    {
        boolean ready;

        switch (this.state) {
            case 0:
                ready = this.sprites[0].isAnimationFinished() && this.sprites[2].isAnimationFinished()
                        && this.sprites[1].isAnimationFinished() && this.sprites[3].isAnimationFinished()
                        && this.sprites[5].isAnimationFinished() && this.sprites[4].isAnimationFinished()
                        && this.sprites[6].isAnimationFinished() && this.sprites[7].isAnimationFinished()
                        && this.sprites[11].isAnimationFinished() && this.groups[0].isAnimationFinished()
                        && this.groups[1].isAnimationFinished();
                break;

            case 1:
                ready = this.sprites[0].isAnimationFinished() && this.sprites[2].isAnimationFinished()
                        && this.sprites[1].isAnimationFinished() && this.sprites[5].isAnimationFinished()
                        && this.sprites[4].isAnimationFinished() && this.sprites[6].isAnimationFinished()
                        && this.sprites[7].isAnimationFinished() && this.sprites[11].isAnimationFinished();
                break;

            case 2:
                ready = this.groups[0].isAnimationFinished();
                break;

            case 3:
                ready = this.sprites[3].isAnimationFinished();
                break;

            case 4:
                ready = this.sprites[12].isAnimationFinished();
                break;

            default:
                ready = false;
        }

        return ready;
    }

    /**
     * Moves sprite 3 from animation 6 to 15, and from 15 to 16, one step per call. Any other
     * animation, 16 included, is left alone, so repeated calls stop at 16.
     */
    public final void advance()
    {
        if (this.sprites[3].getAnimationId() == 6) {
            this.sprites[3].setAnimationId(15);
        } else if (this.sprites[3].getAnimationId() == 15) {
            this.sprites[3].setAnimationId(16);
        }

        return;
    }

    public final void setBonus(int value)
    {
        this.sprites[10].setIndex(value);
    }

    public final void drawBonus(Rect rect)
    {
        EncodedSprite.applyRectOrHide(rect, this.sprites[7].getData().getAnimation(this.sprites[7].getAnimationId()), this.sprites[7].getIndex());
    }

    /**
     * State 0 assigns all eleven animations that isReady(0) checks. States 1 to 4 change only some
     * objects, and the rest keep their earlier animations. Any other value is stored without
     * changing animations, and isReady then returns false.
     */
    public final void setState(int newState)
    {
        this.state = newState;
        switch (newState) {
            case 0:
                this.sprites[0].setAnimationId(0);
                this.sprites[1].setAnimationId(2);
                this.sprites[2].setAnimationId(4);
                this.sprites[3].setAnimationId(6);
                this.sprites[4].setAnimationId(5);
                this.sprites[5].setAnimationId(3);
                this.sprites[6].setAnimationId(21);
                this.sprites[7].setAnimationId(23);
                this.sprites[11].setAnimationId(25);
                this.groups[0].setAnimationId(17);
                this.groups[1].setAnimationId(19);
                break;

            case 1:
                this.sprites[0].setAnimationId(1);
                this.sprites[1].setAnimationId(10);
                this.sprites[2].setAnimationId(12);
                this.sprites[4].setAnimationId(13);
                this.sprites[5].setAnimationId(11);
                this.sprites[6].setAnimationId(22);
                this.sprites[7].setAnimationId(24);
                this.sprites[11].setAnimationId(26);
                break;

            case 2:
                this.groups[0].setAnimationId(18);
                break;

            case 3:
                this.sprites[3].setAnimationId(14);
                break;

            case 4:
                this.sprites[12].setAnimationId(27);
                break;
        }
    }

    public final void drawResult(Rect rect)
    {
        EncodedSprite.applyRectOrHide(rect, this.sprites[12].getData().getAnimation(this.sprites[12].getAnimationId()), this.sprites[12].getIndex());
    }

    /**
     * Unlike isReady, this ignores the state and checks only sprite 3.
     */
    public final boolean isFinished()
    {
        return this.sprites[3].isAnimationFinished();
    }
}
