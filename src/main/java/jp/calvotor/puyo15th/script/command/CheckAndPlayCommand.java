/*
 * Suspends the script for as long as the cursor renderer's tryLand accepts the argument. Once it
 * refuses, the same argument goes to the puyo renderer's setBonus and the script continues.
 */
package jp.calvotor.puyo15th.script.command;

import jp.calvotor.puyo15th.script.ScriptInterpreter;
import jp.calvotor.puyo15th.app.context.GameContext;

public final class CheckAndPlayCommand implements Command {
    @Override
    public final boolean execute(final ScriptInterpreter scriptInterpreter) {
        boolean b;
        if (GameContext.cursorRenderer.tryLand(scriptInterpreter.readArgument())) {
            b = true;
        }
        else {
            GameContext.puyoRenderer.setBonus(scriptInterpreter.readArgument());
            b = false;
        }
        return b;
    }
}
