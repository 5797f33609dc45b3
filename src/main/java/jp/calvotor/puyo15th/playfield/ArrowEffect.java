package jp.calvotor.puyo15th.playfield;

import jp.calvotor.puyo15th.registry.RegistryData;
import jp.calvotor.puyo15th.sprite.Sprite;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;
import jp.calvotor.puyo15th.sprite2.SpriteList;

/**
 * fast records whether startNoticeA (animation 3) or startNoticeB (5) ran last. updateSpeed replays that
 * animation, and stop shows 4 or 6 without playing.
 */
public final class ArrowEffect
{
    public ArrowEffect(PlayField playField)
    {
        RegistryData registryData = playField.blocks[5];
        sprite = new SpriteList(1);
        sprite.setData(registryData);
        counter = new EncodedSprite();
        counter.setData(registryData);
    }

    public final void startNoticeA()
    {
        counter.setAnimation(3);
        counter.setPlaying(true);
        sprite.setEnabled(true);
        fast = true;
    }

    public final void attachSprites(PlayField playField)
    {
        Sprite sprite = playField.cellOrder[3];
        sprite.reset();
        this.sprite.reset();
        this.sprite.setAnimation(0);
        this.sprite.setPlaying(false);
        sprite.add(this.sprite);
        counter.reset();
        counter.setAnimation(3);
        counter.setPlaying(false);
        counter.setLayer(0);
        this.sprite.addItem(counter);
        // The container starts hidden; only startNoticeA, startNoticeB, updateSpeed and stop show it.
        this.sprite.setEnabled(false);
    }

    public final void startNoticeB()
    {
        counter.setAnimation(5);
        counter.setPlaying(true);
        sprite.setEnabled(true);
        fast = false;
    }

    public final void updateSpeed()
    {
        int i = fast ? 3 : 5;
        counter.setAnimation(i);
        // replay the current animation backwards from its last frame
        counter.setIndex(counter.getLastIndex());
        counter.setPlaying(true);
        // Only updateSpeed turns reverse on; startNoticeA and startNoticeB leave that flag as it is.
        counter.setReverse(true);
        sprite.setEnabled(true);
    }

    public final boolean isAnimating()
    {
        return !counter.isMoved();
    }

    public final void stop()
    {
        int i = fast ? 4 : 6;
        counter.setAnimation(i);
        counter.setPlaying(false);
        sprite.setEnabled(true);
    }

    private SpriteList sprite;
    private EncodedSprite counter;
    boolean fast;
}
