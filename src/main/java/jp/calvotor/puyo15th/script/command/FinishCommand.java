/*
 * Stops background music through the resource loader's sound player, then lets the script continue
 * at once.
 */
package jp.calvotor.puyo15th.script.command;

import jp.calvotor.puyo15th.script.ScriptInterpreter;
import jp.calvotor.puyo15th.app.context.GameContext;

public final class FinishCommand implements Command {
    @Override
    public final boolean execute(final ScriptInterpreter scriptInterpreter) {
        GameContext.resourceLoader.getSoundPlayer().stopBgm();
        return false;
    }
}
