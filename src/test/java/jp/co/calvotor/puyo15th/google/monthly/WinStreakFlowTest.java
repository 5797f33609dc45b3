package jp.co.calvotor.puyo15th.google.monthly;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The win-streak mode as a player starts it from the main menu, with Play as the host: the
 * single-player menu's first row leads through character select, the stage intro and the rule
 * roulette into the match.
 */
@RunWith(RobolectricTestRunner.class)
public class WinStreakFlowTest {
    private final Play play = new Play();

    @After
    public void tearDown() throws Exception {
        play.close();
    }

    @Test
    public void characterSelectStageIntroRouletteThenMatch() throws Exception {
        play.launch();
        play.step("until imageButton3");
        play.step("click imageButton3");
        play.step("until 2 600");
        play.step("touch 0");
        play.step("wait 10");
        play.step("touch 0");
        play.step("until 3 300");
        play.step("wait 60");
        play.step("cancel"); // the first visit's help dialog
        play.step("wait 20");
        // A menu row is taken by touching it twice: the first touch moves the cursor there.
        play.step("touch 0");
        play.step("wait 5");
        play.step("touch 0");
        play.step("until 4 300");
        play.step("wait 30");
        play.step("touch 0"); // the win-streak row
        play.step("wait 5");
        play.step("touch 0");
        play.step("until 10 300");
        play.step("wait 60");
        play.step("key DPAD_CENTER"); // the character under the cursor
        play.step("until 12 300");
        play.step("until 13 600");
        play.step("wait 60");
        play.step("touch 0"); // stops the roulette
        play.step("wait 120");
        play.step("touch 0"); // goes on with the rule it stopped on
        play.step("until 15 600");
        List<String> seen = play.scenes;
        assertEquals("scenes " + seen, "15", play.sceneIndex());
        assertEquals(List.of("4", "10", "12", "13", "15"), seen.subList(seen.indexOf("4"), seen.size()));
    }
}
