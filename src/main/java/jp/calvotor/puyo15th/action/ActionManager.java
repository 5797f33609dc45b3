/*
 * Owns one instance of each of four actions and runs the active ones. startAction looks up an
 * action by type and starts it only if that same instance is not already active, so a repeat
 * request while it runs is dropped along with its arguments. update polls every active action,
 * pushes those that report completion onto the idle stack, and removes them from the active list
 * only after the walk has ended.
 */
package jp.calvotor.puyo15th.action;

import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.math.container.ObjectStack;
import jp.calvotor.puyo15th.math.container.PriorityList;

public final class ActionManager {
    private PriorityList activeList = new PriorityList(4);
    private ObjectStack idleList = new ObjectStack(4);
    private Action[] actions;

    public ActionManager() {
        clear();
        // Type indices are 0 move, 1 land, 2 place and 3 confirm; startAction with any other type
        // throws on this array lookup.
        this.actions = new Action[4];
        this.actions[0] = new MoveAction();
        this.actions[1] = new LandAction();
        this.actions[2] = new PlaceAction();
        this.actions[3] = new ConfirmAction();
    }

    /**
     * Returns the confirm action, which a caller must reach directly to feed it input through
     * onInput.
     */
    public final Action getStateAction() {
        return this.actions[3];
    }

    public final void startAction(int type, int timer, int column, int x, int y) {
        Action target = this.actions[type];
        if (DebugLog.enabled) {
            DebugLog.trace();
        }
        // Matching is by reference, and each type has exactly one instance, so this scan tells
        // whether that type is already running.
        this.activeList.startIteration();
        Action action;
        boolean exists = false;
        while (true) {
            action = (Action) this.activeList.next();
            if (action != null) {
                if (action != target) {
                    continue;
                } else {
                    exists = true;
                    break;
                }
            } else {
                break;
            }
        }
        this.activeList.endIteration();
        // Because start runs only on this path, an action that is already running keeps its
        // current timer and targets.
        if (!exists) {
            target.start(timer, column, x, y);
            this.activeList.add(target);
        }
    }

    // 呼び出し側の別名
    public final void play(int type, int timer, int column, int x, int y) { startAction(type, timer, column, x, y); }
    public final void show(int type, int timer, int column, int x, int y) { startAction(type, timer, column, x, y); }
    public final Action getOverlay() { return getStateAction(); }
    public final void reset() { clear(); }
    public final void tick() { update(); }

    /**
     * Emptying both lists stops every action without calling anything on it; the objects keep
     * their fields until their next start.
     */
    public final void clear() {
        this.activeList.clear();
        this.idleList.clear();
    }

    public final void update() {
        Action action;
        this.activeList.startIteration();
        while (true) {
            action = (Action) this.activeList.next();
            if (action != null) {
                if (action.update()) {
                    this.idleList.push(action);
                }
            } else {
                break;
            }
        }
        this.activeList.endIteration();
        // Removal is deferred to this point so the active list is never changed while it is being
        // iterated.
        while (this.idleList.size() > 0) {
            action = (Action) this.idleList.pop();
            this.activeList.remove(action);
        }
    }
}
