/*
 * Starts the cursor renderer's rotation with the instruction's 16-bit argument, then lets the
 * script run on to the next instruction.
 */
package jp.calvotor.puyo15th.script.command;

import jp.calvotor.puyo15th.script.ScriptInterpreter;
import jp.calvotor.puyo15th.app.context.GameContext;

public final class ApplyCommand implements Command {
    @Override
    public final boolean execute(final ScriptInterpreter scriptInterpreter) {
        GameContext.cursorRenderer.startRotation(scriptInterpreter.readArgument());
        return false;
    }
}
