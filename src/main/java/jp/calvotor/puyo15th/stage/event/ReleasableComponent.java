/*
 * Declares reset, start, a boolean check taking an int, and finish over a PlayField.
 */
package jp.calvotor.puyo15th.stage.event;

import jp.calvotor.puyo15th.playfield.PlayField;

public interface ReleasableComponent {

    void reset();
    void start(PlayField playField);
    boolean check(PlayField playField, int i);
    void finish(PlayField playField);
}
