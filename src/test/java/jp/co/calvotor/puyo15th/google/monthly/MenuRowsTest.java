package jp.co.calvotor.puyo15th.google.monthly;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The main menu's rows that replace it (k/e/menu/MenuScene), with Play as the host: back gives
 * the title (2) and the single-player row gives scene 4; the rows pushed over it (options, guide)
 * are in MenuJobsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuRowsTest {
    private final Play play = new Play();

    @After
    public void tearDown() throws Exception {
        play.close();
    }

    private void titleToMenu() throws Exception {
        play.step("touch 0");
        play.step("wait 10");
        play.step("touch 0");
        play.step("until 3 300");
        assertEquals("scenes " + play.scenes, "3", play.sceneIndex());
        play.step("wait 30");
    }

    @Test
    public void backGivesTheTitleAndSinglePlayerGivesScene4() throws Exception {
        play.launch();
        play.step("until imageButton3");
        play.step("click imageButton3");
        play.step("until 2 600");
        titleToMenu();
        // the first visit's help, then its follow-up
        play.step("ok");
        play.step("wait 10");
        play.step("ok");
        play.step("wait 10");
        play.step("back");
        play.step("until 2 300");
        assertEquals("scenes " + play.scenes, "2", play.sceneIndex());
        titleToMenu();
        play.step("ok"); // the menu's help comes again on each visit
        play.step("wait 10");
        play.step("touch 0");
        play.step("wait 5");
        play.step("touch 0");
        play.step("until 4 300");
        assertEquals("scenes " + play.scenes, "4", play.sceneIndex());
    }
}
