/*
 * Passes the 16-bit and small arguments both to the cursor renderer's board slot and to the puyo
 * renderer's channel playback, then continues.
 */
package jp.calvotor.puyo15th.script.command;

import jp.calvotor.puyo15th.script.ScriptInterpreter;
import jp.calvotor.puyo15th.app.context.GameContext;

public final class SetPairCommand implements Command {
    @Override
    public final boolean execute(final ScriptInterpreter scriptInterpreter) {
        GameContext.cursorRenderer.setBoardSlot(scriptInterpreter.readArgument(), scriptInterpreter.readSmallArgument());
        GameContext.puyoRenderer.playChannel(scriptInterpreter.readArgument(), scriptInterpreter.readSmallArgument());
        return false;
    }
}
