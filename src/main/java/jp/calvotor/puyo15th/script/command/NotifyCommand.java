/*
 * Starts background music chosen by the instruction's 16-bit argument, then continues with the
 * next instruction.
 */
package jp.calvotor.puyo15th.script.command;

import jp.calvotor.puyo15th.script.ScriptInterpreter;
import jp.calvotor.puyo15th.app.context.GameContext;

public final class NotifyCommand implements Command {
    @Override
    public final boolean execute(final ScriptInterpreter scriptInterpreter) {
        GameContext.resourceLoader.getSoundPlayer().playBgm(scriptInterpreter.readArgument());
        return false;
    }
}
