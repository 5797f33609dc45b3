/*
 * Always returns true; the interpreter treats opcode 3 as the end of a section and goes back to
 * idle state 3.
 */
package jp.calvotor.puyo15th.script.command;

import jp.calvotor.puyo15th.script.ScriptInterpreter;

public final class ContinueCommand implements Command {
    @Override
    public final boolean execute(final ScriptInterpreter scriptInterpreter) {
        return true;
    }
}
