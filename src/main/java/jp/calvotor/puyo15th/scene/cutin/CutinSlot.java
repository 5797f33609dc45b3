/*
 * Adapts layer 0 of CharacterCutinScene to PoseSlot around one marker sprite. enter moves the
 * marker into the given SpriteList, adds the list to the layer and sets the marker's layer to
 * playerIndex + 2. leave removes the list and returns the marker to the layer with layer
 * playerIndex. setPose does nothing.
 */
package jp.calvotor.puyo15th.scene.cutin;

import jp.calvotor.puyo15th.math.Rect;
import jp.calvotor.puyo15th.scene.control.PoseSlot;
import jp.calvotor.puyo15th.sprite.Sprite;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;
import jp.calvotor.puyo15th.sprite2.SpriteList;

public final class CutinSlot implements PoseSlot {

    private CharacterCutinScene owner;
    private EncodedSprite motion;

    public CutinSlot(CharacterCutinScene owner) {
        this.owner = owner;
        motion = new EncodedSprite();
        motion.setRegistry(owner.actor);
    }

    @Override
    public final Sprite getActor() {
        return owner.layers[0];
    }

    @Override
    public final void setPose(int pose) {}

    @Override
    public final void enter(int pose, SpriteList list, boolean setindex) {
        Sprite actor = getActor();
        actor.remove(motion);
        list.loadFrame(pose);
        list.setEnabled(true);
        list.setVisible(true);
        list.setReversed(setindex);
        if (setindex == true) {
            // With the flag set, the list starts on its last frame, for example index 7 of 8.
            list.setIndex(list.getFrameCount() - 1);
        }
        list.addItem(motion);
        motion.setLayer(owner.playerIndex + 2);
        if (actor.contains(list) == false) {
            actor.add(list);
        }
    }

    @Override
    public final void draw(Rect rect) {
        Sprite actor = getActor();
        actor.reset();
        actor.centerOn(rect);
        motion.reset();
        motion.setPosition(0, owner.playerIndex);
        motion.setVisible(false);
        actor.add(motion);
    }

    @Override
    public final boolean leaveIfFinished(SpriteList list) {
        if (list.isFinished() == true) {
            leave(list);
            getActor().setActive(true);
            return true;
        }
        return false;
    }

    @Override
    public final void leave(SpriteList list) {
        Sprite actor = getActor();
        actor.remove(list);
        list.containsItem(motion);
        motion.setLayer(owner.playerIndex);
        // The contains checks keep the marker and the list from being added to the layer twice.
        if (actor.contains(motion) == false) {
            actor.add(motion);
        }
    }
}
