/*
 * Declares one draw call that renders against a PlayField and a ProgressSource.
 */
package jp.calvotor.puyo15th.stage.event;

import jp.calvotor.puyo15th.playfield.PlayField;
import jp.calvotor.puyo15th.net.contract.ProgressSource;

public interface Drawable {

    void draw(PlayField playField, ProgressSource progressSource);
}
