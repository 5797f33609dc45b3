package jp.calvotor.puyo15th.timing;

import static org.junit.Assert.assertEquals;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.gamestate.OpponentTable;
import jp.calvotor.puyo15th.savecode.SaveCode;
import jp.calvotor.puyo15th.savedata.game.GameSaveData;
import jp.calvotor.puyo15th.version.DefaultRuleSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rule roulette of the win-streak mode (GameContext.uiLayout): ten lanes scroll past, one
 * every four ticks against the first opponent; arming stops it at the next lane.
 */
public class ScrollTimerTest {

    /** The first opponent's lane table. */
    private static final int[] LANES = { 2, 0, 1, 0, 2, 1, 11, 2, 3, 11 };

    private final ScrollTimer roulette = new ScrollTimer();

    @Before
    public void setUp() {
        GameContext.slotTable = new OpponentTable();
        GameContext.gameStateA = new SaveCode();
        GameContext.saveSlots = new DefaultRuleSet();
        GameContext.profile = new GameSaveData();
    }

    @After
    public void tearDown() {
        GameContext.slotTable = null;
        GameContext.gameStateA = null;
        GameContext.saveSlots = null;
        GameContext.profile = null;
    }

    @Test
    public void armingStopsOnTheNextLane() {
        roulette.start();
        assertEquals(0, roulette.getPosition() % 4);
        roulette.advance();
        roulette.advance();
        int lane = roulette.getPosition() / 4;
        roulette.arm();
        assertEquals(0, roulette.advance());
        assertEquals(1, roulette.advance());
        assertEquals((lane + 1) % 10 * 4, roulette.getPosition());
        // Once stopped it no longer moves.
        assertEquals(1, roulette.advance());
        assertEquals((lane + 1) % 10 * 4, roulette.getPosition());
    }

    @Test
    public void membersSeeTheOpenRulesAndUnseenOnesAsAQuestionMark() {
        GameContext.gameStateA.setActive(true);
        for (int rule = 0; rule < 11; rule++) {
            GameContext.saveSlots.getRuleData().markOpened(0, rule);
        }
        roulette.start();
        int lane = roulette.getPosition() / 4;
        int previous = (lane + 9) % 10;
        // Rule 11 is still locked and falls back to rule 0.
        int shown = LANES[lane] == 11 ? 0 : LANES[lane];
        assertEquals(shown, roulette.currentValue());
        // Rules 0 to 2 count as seen from the start; a rule never landed on shows as 12.
        int before = LANES[previous] == 11 ? 0 : LANES[previous];
        assertEquals(before <= 2 ? before : 12, roulette.valueAt(1));
        GameContext.profile.activateCounter(3);
        GameContext.profile.activateCounter(1);
        assertEquals(before, roulette.valueAt(1));
    }

    @Test
    public void nonMembersGetTheFixedLanes() {
        int[] fixed = { 0, 3, 0, 0, 3, 3, 0, 0, 0, 3 };
        roulette.start();
        int lane = roulette.getPosition() / 4;
        assertEquals(fixed[lane], roulette.currentValue());
        assertEquals(fixed[(lane + 8) % 10], roulette.valueAt(2));
    }
}
