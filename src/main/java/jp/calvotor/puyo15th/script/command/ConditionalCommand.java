/*
 * Only while the interpreter runs section 0, sets the puyo renderer channel chosen by the small
 * argument to the 16-bit argument. It never suspends.
 */
package jp.calvotor.puyo15th.script.command;

import jp.calvotor.puyo15th.script.ScriptInterpreter;
import jp.calvotor.puyo15th.app.context.GameContext;

public final class ConditionalCommand implements Command {
    @Override
    public final boolean execute(final ScriptInterpreter scriptInterpreter) {
        if (scriptInterpreter.getState() == 0) {
            GameContext.puyoRenderer.setChannelValue(scriptInterpreter.readSmallArgument(), scriptInterpreter.readArgument());
        }
        return false;
    }
}
