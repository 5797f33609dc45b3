/*
 * Drives EventInfoScene as scene 25 through a real SequenceController. Stub scenes 4 and 20 log
 * their init and reset calls, and a proxy ranking flow logs its start and reports a rank the test
 * sets through ranks[0]. The shared log shows the order of scene changes as frames are stepped.
 */
package jp.calvotor.puyo15th.difficulty;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import jp.calvotor.puyo15th.api.GameScreen;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.net.contract.ProgressSource;
import jp.calvotor.puyo15th.sequence.SequenceController;
import jp.calvotor.puyo15th.sequence.StageState;
import jp.calvotor.puyo15th.sequence.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Scene 25, the event mode's information step: it restarts the event ranking flow, waits while
 * the flow runs, then replaces itself with the event rule select (20) when the player goes on, or
 * with the single-player menu (4) on back.
 */
public class EventInfoSceneTest {
    private final List<String> log = new ArrayList<String>();
    /**
     * One element, so the proxy's lambda reads whatever rank the test stores between frames.
     */
    private final int[] ranks = new int[1];
    private SequenceController sc;

    private class Rec implements StageState {
        final String name;
        Rec(String n) { name = n; }
        public void reset() { log.add(name + ".reset"); }
        public void finish() { }
        public void init() { log.add(name + ".init"); }
        public void setVisible(boolean flg) { }
        public void advance() { }
        public void draw() { }
        public void pause() { }
        public void resume() { }
        public boolean isDone() { return false; }
        public void cancelAll() { }
        public void flush() { }
        public void prepare() { }
        public void commit() { }
    }

    @Before
    public void setUp() {
        // Every GameScreen call answers 0, false or null.
        GameScreen game = (GameScreen) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { GameScreen.class }, (p, m, a) -> m.getReturnType() == int.class ? 0
                        : m.getReturnType() == boolean.class ? Boolean.FALSE : null);
        // Sized 26 so index 25 is valid; only scenes 4, 20 and 25 are filled.
        State[] states = new State[26];
        states[4] = new Rec("menu4");
        states[20] = new Rec("rules20");
        states[25] = new EventInfoScene();
        // The root Rec logs "root.init", which is the first entry expected.
        sc = new SequenceController(game, null, new Rec("root"), states);
        GameContext.sceneLoader = sc;
        // Only start and getRank matter to the scene; every other method returns a default.
        GameContext.rankingTable = (ProgressSource) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ProgressSource.class }, (p, m, a) -> {
                    if (m.getName().equals("start")) { log.add("flow.start"); return null; }
                    if (m.getName().equals("getRank")) { return ranks[0]; }
                    return m.getReturnType() == int.class ? 0
                            : m.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
    }

    @After
    public void tearDown() {
        GameContext.sceneLoader = null;
        GameContext.rankingTable = null;
    }

    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            sc.update(false);
        }
    }

    @Test
    public void goesOnToTheEventRuleOrBackToTheMenu() {
        // While the rank stays 0, three frames bring only the root's init and the flow's start:
        // the scene is waiting.
        sc.select(25);
        frames(3);
        assertEquals(List.of("root.init", "flow.start"), log);
        // A rank of 2 is taken as going on, and scene 20 is initialised within two frames.
        ranks[0] = 2;
        frames(2);
        assertEquals("rules20.init", log.get(log.size() - 1));

        // Re-enters scene 25 after it replaced itself. Rank 0 keeps it waiting, and rank -1 then
        // sends it back to menu 4.
        sc.trigger(25);
        ranks[0] = 0;
        frames(3);
        ranks[0] = -1;
        frames(2);
        assertEquals("menu4.init", log.get(log.size() - 1));
    }
}
