/*
 * One script operation: returning true holds the interpreter on this instruction, false moves it
 * on.
 */
package jp.calvotor.puyo15th.script.command;

import jp.calvotor.puyo15th.script.ScriptInterpreter;

public interface Command {
    boolean execute(final ScriptInterpreter interpreter);
}
