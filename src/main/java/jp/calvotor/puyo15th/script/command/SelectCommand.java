/*
 * Holds the script on this instruction on every call except one. While the cursor is dropping, it
 * stops the cursor, and if the cursor is also spinning the script moves on.
 */
package jp.calvotor.puyo15th.script.command;

import jp.calvotor.puyo15th.script.ScriptInterpreter;
import jp.calvotor.puyo15th.app.context.GameContext;

public final class SelectCommand implements Command {
    @Override
    public final boolean execute(final ScriptInterpreter scriptInterpreter) {
        if (GameContext.cursorRenderer.isDropping()) {
            GameContext.cursorRenderer.stopCursor();
            if (GameContext.cursorRenderer.isSpinning()) {
                return false;
            }
            // While dropping but not spinning, trigger 1 either advances the sequence with sound
            // 23 or, if the indicator is not done, resyncs the cursor.
            if (GameContext.dataStore.isTriggered(1)) {
                if (GameContext.cursorRenderer.isIndicatorDone()) {
                    GameContext.cursorRenderer.advanceSequence();
                    GameContext.resourceLoader.getSoundPlayer().playSound(23);
                }
                else {
                    GameContext.cursorRenderer.syncCursor();
                }
            }
        }
        return true;
    }
}
