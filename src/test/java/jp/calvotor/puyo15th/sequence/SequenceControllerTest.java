package jp.calvotor.puyo15th.sequence;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import jp.calvotor.puyo15th.api.GameScreen;

import org.junit.Before;
import org.junit.Test;

/**
 * The scene stack's three commands: select pushes, cancel pops, trigger replaces.
 */
public class SequenceControllerTest {

    private final List<String> log = new ArrayList<String>();
    private SequenceController sc;

    private class Rec implements StageState {
        final String name;

        Rec(String n) {
            name = n;
        }

        private void rec(String m) {
            log.add(name + "." + m);
        }

        public void reset() { rec("reset"); }
        public void finish() { rec("finish"); }
        public void init() { rec("init"); }
        public void setVisible(boolean flg) { rec("update"); }
        public void advance() { rec("advance"); }
        public void draw() { rec("draw"); }
        public void pause() { rec("pause"); }
        public void resume() { rec("resume"); }
        public boolean isDone() { return false; }
        public void cancelAll() { }
        public void flush() { }
        public void prepare() { }
        public void commit() { }
    }

    @Before
    public void setUp() {
        GameScreen game = (GameScreen) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { GameScreen.class }, (p, m, a) -> m.getReturnType() == int.class ? 0
                        : m.getReturnType() == boolean.class ? Boolean.FALSE : null);
        sc = new SequenceController(game, null, new Rec("root"),
                new State[] { new Rec("a"), new Rec("b"), new Rec("c") });
    }

    /** Runs one frame and returns what the states were told during it. */
    private List<String> frame() {
        log.clear();
        sc.update(false);
        return new ArrayList<String>(log);
    }

    @Test
    public void stackCommands() {
        assertEquals(List.of("root.update"), frame());
        // push: the covered state is advanced, the new one entered and updated
        sc.select(0);
        assertEquals(List.of("root.advance", "a.init", "a.update"), frame());
        sc.select(1);
        assertEquals(List.of("a.advance", "b.init", "b.update"), frame());
        // replace: the old top is reset, the state below is not told anything
        sc.trigger(2);
        assertEquals(List.of("b.reset", "c.init", "c.update"), frame());
        // pop: the top is reset, the exposed state finishes and runs
        sc.cancel();
        assertEquals(List.of("c.reset", "a.finish", "a.update"), frame());
        sc.cancel();
        assertEquals(List.of("a.reset", "root.finish", "root.update"), frame());
    }

    @Test
    public void onlyTheLastCommandOfAFrameRuns() {
        sc.select(0);
        sc.select(1);
        assertEquals(List.of("root.advance", "b.init", "b.update"), frame());
    }
}
