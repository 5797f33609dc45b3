package jp.calvotor.puyo15th.script;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The stage intro's scripts: four bytes an instruction (opcode, 16-bit argument, small argument).
 * Opcodes 0, 1 and 2 mark the sections the scene runs in turn; opcode 3 ends a section, opcode 4
 * waits.
 */
public class ScriptInterpreterTest {

    private static byte[] program(int... words) {
        byte[] b = new byte[words.length];
        for (int i = 0; i < words.length; i++) {
            b[i] = (byte) words[i];
        }
        return b;
    }

    private final ScriptInterpreter script = new ScriptInterpreter();

    @Test
    public void sectionsRunInTurnAndWaitsSuspendThem() {
        script.setProgram(program(
            0, 0, 0, 0,     // section 0
            4, 0, 6, 0,     // wait 6: suspends three runs
            3, 0, 0, 0,     // end of section: back to idle
            1, 0, 0, 0,     // section 1
            4, 0, 4, 0,     // wait 4: suspends two runs
            3, 0, 0, 0));
        script.reset();
        assertEquals(3, script.getState());

        int runs = 0;
        do {
            script.run(0);
            runs++;
        } while (script.getState() == 0);
        assertEquals(4, runs);
        assertEquals(3, script.getState());

        script.run(1);
        assertEquals(1, script.getState());
        // Another section cannot start while section 1 is suspended.
        script.run(0);
        assertEquals(1, script.getState());
        script.run(1);
        script.run(1);
        assertEquals(3, script.getState());
    }

    @Test
    public void aNewRunOfAnEndedSectionStartsFromItsMarker() {
        // The wait's argument is a big-endian 16-bit value: 0x00C8 = 200 frames, so 100 runs.
        script.setProgram(program(0, 0, 0, 0, 4, 0x00, 0xC8, 0, 3, 0, 0, 0));
        script.reset();
        int runs = 0;
        do {
            script.run(0);
            runs++;
        } while (script.getState() == 0 && runs < 1000);
        assertEquals(101, runs);
        // Starting again from idle runs the whole section again.
        script.run(0);
        assertEquals(0, script.getState());
    }
}
