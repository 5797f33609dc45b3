/*
 * An action run by ActionManager: start sets it up, update returns true once it has finished, and
 * onInput passes it values.
 */
package jp.calvotor.puyo15th.action;

public interface Action {
    void onInput(int which, int value);

    void start(int timer, int column, int x, int y);

    boolean update();

    /** 呼び出し側の別名 */
    default void setOwner(int which, int value) { onInput(which, value); }
}
