/*
 * Starts the cursor renderer's sequence with the 16-bit argument and continues with the next
 * instruction immediately.
 */
package jp.calvotor.puyo15th.script.command;

import jp.calvotor.puyo15th.script.ScriptInterpreter;
import jp.calvotor.puyo15th.app.context.GameContext;

public final class UpdateCommand implements Command {
    @Override
    public final boolean execute(final ScriptInterpreter scriptInterpreter) {
        GameContext.cursorRenderer.startSequence(scriptInterpreter.readArgument());
        return false;
    }
}
