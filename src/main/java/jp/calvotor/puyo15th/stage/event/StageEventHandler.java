/*
 * Declares reset, start, a boolean check, update and finish calls; all but reset take a PlayField.
 */
package jp.calvotor.puyo15th.stage.event;

import jp.calvotor.puyo15th.playfield.PlayField;

public interface StageEventHandler {

    void reset();
    void start(PlayField playField);
    boolean check(PlayField playField, int i);
    void update(PlayField playField);
    void finish(PlayField playField);
}
