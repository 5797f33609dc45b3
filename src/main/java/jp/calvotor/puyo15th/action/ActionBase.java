/*
 * Base for the actions: it holds the state, timer and column fields with final setters, and its
 * onInput ignores every input unless a subclass overrides it.
 */
package jp.calvotor.puyo15th.action;

public abstract class ActionBase implements Action {
    protected int state;
    protected int timer;
    protected int column;

    public final void setState(int state) {
        this.state = state;
    }

    @Override
    public void onInput(int which, int value) {
    }

    public final void setTimer(int timer) {
        this.timer = timer;
    }

    public final void setColumn(int column) {
        this.column = column;
    }
}
