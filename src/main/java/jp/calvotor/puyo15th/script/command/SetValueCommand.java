/*
 * Hands the same 16-bit argument to the cursor renderer as board frame and to the puyo renderer as
 * turn order, then continues.
 */
package jp.calvotor.puyo15th.script.command;

import jp.calvotor.puyo15th.script.ScriptInterpreter;
import jp.calvotor.puyo15th.app.context.GameContext;

public final class SetValueCommand implements Command {
    @Override
    public final boolean execute(final ScriptInterpreter scriptInterpreter) {
        GameContext.cursorRenderer.setBoardFrame(scriptInterpreter.readArgument());
        GameContext.puyoRenderer.setTurnOrder(scriptInterpreter.readArgument());
        return false;
    }
}
