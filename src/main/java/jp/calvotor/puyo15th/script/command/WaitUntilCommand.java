/*
 * Holds the script on this instruction until the cursor renderer reports it can land, then lets it
 * move on.
 */
package jp.calvotor.puyo15th.script.command;

import jp.calvotor.puyo15th.script.ScriptInterpreter;
import jp.calvotor.puyo15th.app.context.GameContext;

public final class WaitUntilCommand implements Command {
    @Override
    public final boolean execute(final ScriptInterpreter scriptInterpreter) {
        return !GameContext.cursorRenderer.canLand();
    }
}
