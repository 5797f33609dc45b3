/*
 * Opcode 12 has no effect and never suspends, so the interpreter goes straight on.
 */
package jp.calvotor.puyo15th.script.command;

import jp.calvotor.puyo15th.script.ScriptInterpreter;

public final class IdleCommand implements Command {
    @Override
    public final boolean execute(final ScriptInterpreter scriptInterpreter) {
        return false;
    }
}
