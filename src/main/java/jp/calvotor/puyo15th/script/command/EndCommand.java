/*
 * Registered as opcode 2, the marker for section 2. It has no effect and never suspends.
 */
package jp.calvotor.puyo15th.script.command;

import jp.calvotor.puyo15th.script.ScriptInterpreter;

public final class EndCommand implements Command {
    @Override
    public final boolean execute(final ScriptInterpreter scriptInterpreter) {
        return false;
    }
}
