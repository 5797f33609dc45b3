/*
 * Runs a byte-coded script in sections, one step per run call, handing each 4-byte instruction to
 * the Command at the index of its opcode. A section starts at the first instruction whose opcode
 * equals the requested state, 0, 1 or 2. From there run executes instructions until a command
 * returns true. That suspends on the instruction, and the next run with the same state resumes on
 * it. Commands read their operands through readArgument and readSmallArgument, which use the
 * counter run sets just before each call. Opcode 3 ends the section and returns the interpreter to
 * the idle state 3, as reset does.
 */
package jp.calvotor.puyo15th.script;

import jp.calvotor.puyo15th.script.command.Command;
import jp.calvotor.puyo15th.script.command.SetValueCommand;
import jp.calvotor.puyo15th.script.command.CheckAndPlayCommand;
import jp.calvotor.puyo15th.script.command.ContinueCommand;
import jp.calvotor.puyo15th.script.command.SetPairCommand;
import jp.calvotor.puyo15th.script.command.PlaySoundCommand;
import jp.calvotor.puyo15th.script.command.ApplyCommand;
import jp.calvotor.puyo15th.script.command.HaltCommand;
import jp.calvotor.puyo15th.script.command.ConditionalCommand;
import jp.calvotor.puyo15th.script.command.EndCommand;
import jp.calvotor.puyo15th.script.command.NotifyCommand;
import jp.calvotor.puyo15th.script.command.IdleCommand;
import jp.calvotor.puyo15th.script.command.UpdateCommand;
import jp.calvotor.puyo15th.script.command.StopCommand;
import jp.calvotor.puyo15th.script.command.FinishCommand;
import jp.calvotor.puyo15th.script.command.WaitCommand;
import jp.calvotor.puyo15th.script.command.WaitUntilCommand;
import jp.calvotor.puyo15th.script.command.WaitForStateCommand;
import jp.calvotor.puyo15th.script.command.SelectCommand;

public final class ScriptInterpreter {
    /**
     * 0, 1 or 2 while a section runs or waits, 3 when idle. Until reset is called it is 0, so
     * run(0) starts at instruction 0 without looking for a marker, and run(1) or run(2) return at
     * once.
     */
    private int state;
    /**
     * An instruction index, not a byte offset; instruction n starts at byte n * 4.
     */
    private int programCounter;
    // Instructions are 4 bytes each: opcode, 16-bit argument, small argument.
    private byte[] program;
    /**
     * Indexed directly by opcode, so every opcode must be 0 to 17, or execution throws
     * ArrayIndexOutOfBoundsException. One instance serves every instruction with that opcode, so a
     * command that keeps state shares it across them.
     */
    private Command[] commands = new Command[18];
    
    public ScriptInterpreter() {
        this.commands[0] = new StopCommand();
        this.commands[1] = new HaltCommand();
        this.commands[2] = new EndCommand();
        this.commands[3] = new ContinueCommand();
        this.commands[4] = new WaitCommand();
        this.commands[5] = new ConditionalCommand();
        this.commands[6] = new SetPairCommand();
        this.commands[7] = new ApplyCommand();
        this.commands[8] = new SetValueCommand();
        this.commands[16] = new CheckAndPlayCommand();
        this.commands[9] = new WaitUntilCommand();
        this.commands[10] = new UpdateCommand();
        this.commands[11] = new SelectCommand();
        this.commands[12] = new IdleCommand();
        this.commands[13] = new PlaySoundCommand();
        this.commands[14] = new WaitForStateCommand();
        this.commands[15] = new NotifyCommand();
        this.commands[17] = new FinishCommand();
    }
    
    public final void reset() {
        this.state = 3;
        this.programCounter = 0;
    }
    
    public final void run(int state) {
        // Any other requested state is ignored.
        if (state == 0 || state == 1 || state == 2) {
            int n = 0;
            // Resuming re-executes the instruction that suspended, so waiting commands are polled
            // once per call.
            if (this.state == state) {
                n = this.programCounter;
            }
            else {
                // A different section is still in progress and must end through opcode 3 or reset
                // first.
                if (this.state != 3) {
                    return;
                }
                n = 0;
            }
            // A null program runs nothing, and bytes past the last multiple of four are ignored.
            while (n < ((this.program == null) ? 0 : (this.program.length / 4))) {
                final byte b = this.program[n * 4 + 0];
                // Instructions before the matching marker are skipped because the state still
                // differs. Once it is set, markers of other sections run as plain instructions and
                // do not stop the loop.
                if (b == state) {
                    this.state = state;
                }
                // Set before execute so the command's operand reads address this instruction, and
                // so a suspension resumes here.
                this.programCounter = n;
                // A command returning true suspends execution at the current instruction.
                if (this.state == state && this.commands[b].execute(this)) {
                    if (b == 3) {
                        this.state = 3;
                        break;
                    }
                    break;
                }
                else {
                    // If the loop runs past the end, the state keeps the section value and the
                    // counter stays on the last index.
                    ++n;
                }
            }
        }
    }
    
    /**
     * Leaves state and counter untouched. A null argument keeps the current program, and anything
     * other than a byte array throws ClassCastException.
     */
    public final void setProgram(final Object o) {
        if (o != null) {
            this.program = (byte[])o;
        }
    }
    
    public final int getState() {
        return this.state;
    }
    
    public final int readArgument() {
        // The high byte is read as signed, the low one unsigned. For example, 0x01 and 0x2C give
        // 300, and 0x00 and 0xC8 give 200.
        return (this.program[this.programCounter * 4 + 1] << 8 | this.program[this.programCounter * 4 + 1 + 1] & 0xFF);
    }
    
    /**
     * Sign-extended, so -128 to 127.
     */
    public final int readSmallArgument() {
        return this.program[this.programCounter * 4 + 3];
    }
}
