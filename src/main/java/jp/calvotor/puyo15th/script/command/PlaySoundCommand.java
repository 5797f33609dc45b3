/*
 * Plays sound 53 and shows the cursor renderer's marker in one step, then lets the script continue
 * without waiting.
 */
package jp.calvotor.puyo15th.script.command;

import jp.calvotor.puyo15th.script.ScriptInterpreter;
import jp.calvotor.puyo15th.app.context.GameContext;

public final class PlaySoundCommand implements Command {
    @Override
    public final boolean execute(final ScriptInterpreter scriptInterpreter) {
        GameContext.resourceLoader.getSoundPlayer().playSound(53);
        GameContext.cursorRenderer.showMarker();
        return false;
    }
}
