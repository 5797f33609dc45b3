package jp.calvotor.puyo15th.playfield;

import jp.calvotor.puyo15th.registry.RegistryData;
import jp.calvotor.puyo15th.sprite.Sprite;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;
import jp.calvotor.puyo15th.sprite2.SpriteList;

/**
 * fast records whether activate (animation 3) or deactivate (5) ran last. updateSpeed replays that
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

    public final void activate()
    {
        counter.setAnimation(3);
        counter.setPlaying(true);
        sprite.setVisible(true);
        fast = true;
    }

    public final void attachSprites(PlayField playField)
    {
        Sprite sprite = playField.cellOrder[3];
        sprite.reset();
        this.sprite.resetState();
        this.sprite.setAnimation(0);
        this.sprite.setPlaying(false);
        sprite.add(this.sprite);
        counter.resetState();
        counter.setAnimation(3);
        counter.setPlaying(false);
        counter.setLayer(0);
        this.sprite.addItem(counter);
        // The container starts hidden; only activate, deactivate, updateSpeed and stop show it.
        this.sprite.setVisible(false);
    }

    public final void deactivate()
    {
        counter.setAnimation(5);
        counter.setPlaying(true);
        sprite.setVisible(true);
        fast = false;
    }

    public final void updateSpeed()
    {
        int i = fast ? 3 : 5;
        counter.setAnimation(i);
        // replay the current animation backwards from its last frame
        counter.setFrame(counter.getLastFrame());
        counter.setPlaying(true);
        // Only updateSpeed turns reverse on; activate and deactivate leave that flag as it is.
        counter.setReverse(true);
        sprite.setVisible(true);
    }

    public final boolean isAnimating()
    {
        return counter.isAnimating();
    }

    public final void stop()
    {
        int i = fast ? 4 : 6;
        counter.setAnimation(i);
        counter.setPlaying(false);
        sprite.setVisible(true);
    }

    private SpriteList sprite;
    private EncodedSprite counter;
    boolean fast;
}
