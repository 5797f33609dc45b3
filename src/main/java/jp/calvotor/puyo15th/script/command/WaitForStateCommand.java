/*
 * Holds the script on this instruction each call until the cursor renderer reports its marker
 * done.
 */
package jp.calvotor.puyo15th.script.command;

import jp.calvotor.puyo15th.script.ScriptInterpreter;
import jp.calvotor.puyo15th.app.context.GameContext;

public final class WaitForStateCommand implements Command {
    @Override
    public final boolean execute(final ScriptInterpreter scriptInterpreter) {
        return !GameContext.cursorRenderer.isMarkerDone();
    }
}
