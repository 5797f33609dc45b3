/*
 * Registered as opcode 0, the marker for section 0. It has no effect and never suspends.
 */
package jp.calvotor.puyo15th.script.command;

import jp.calvotor.puyo15th.script.ScriptInterpreter;

public final class StopCommand implements Command {
    @Override
    public final boolean execute(final ScriptInterpreter scriptInterpreter) {
        return false;
    }
}
