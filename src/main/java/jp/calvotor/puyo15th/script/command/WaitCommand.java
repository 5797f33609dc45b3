/*
 * Suspends the script for argument / 2 calls, then re-arms itself for the next wait.
 */
package jp.calvotor.puyo15th.script.command;

import jp.calvotor.puyo15th.script.ScriptInterpreter;

public final class WaitCommand implements Command {
    private int count = 0;
    
    @Override
    public final boolean execute(final ScriptInterpreter scriptInterpreter) {
        --this.count;
        if (this.count == -1) {
            this.count = scriptInterpreter.readArgument() / 2;
        }
        // With argument 10 the count becomes 5 and the script suspends, then 4, 3, 2 and 1; the
        // sixth call reaches 0 and moves on. Arguments 0 and 1 pass straight through.
        return this.count != 0;
    }
}
