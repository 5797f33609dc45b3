/*
 * Contract for a slot that CharacterController switches between; every SpriteList passed in is
 * that controller's shared pool.
 */
package jp.calvotor.puyo15th.scene.control;

import jp.calvotor.puyo15th.math.Rect;
import jp.calvotor.puyo15th.sprite.Sprite;
import jp.calvotor.puyo15th.sprite2.SpriteList;

public interface PoseSlot {

    Sprite getActor();

    void setPose(int pose);

    void enter(int pose, SpriteList list, boolean flag);

    void draw(Rect viewport);

    boolean leaveIfFinished(SpriteList list);

    void leave(SpriteList list);
}
