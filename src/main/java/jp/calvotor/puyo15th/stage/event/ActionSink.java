/*
 * Declares callbacks that take a PlayField and integer arguments, plus setters for an enabled flag
 * and an integer mode.
 */
package jp.calvotor.puyo15th.stage.event;

import jp.calvotor.puyo15th.playfield.PlayField;

public interface ActionSink {

    void handleEvent(PlayField playField, int i);
    boolean tryHandle(PlayField playField, int i, boolean z, int i2);
    void setEnabled(boolean z);
    void setMode(int i);
    void notifyEvent(PlayField playField, int i);
}
