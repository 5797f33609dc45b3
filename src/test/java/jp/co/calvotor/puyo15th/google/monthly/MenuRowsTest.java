package jp.co.calvotor.puyo15th.google.monthly;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The main menu's rows as a non-member meets them (k/e/menu/MenuScene), with Play as the host:
 * the single-player row replaces the menu with scene 4, the options row (shown in place of the
 * members' rows) is pushed over it and pops back, and back replaces it with the title.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuRowsTest {
    private final Play play = new Play();

    @After
    public void tearDown() throws Exception {
        play.close();
    }

    private void toMenu() throws Exception {
        play.launch();
        play.step("until imageButton3");
        play.step("click imageButton3");
        play.step("until 2 600");
        play.step("touch 0");
        play.step("wait 10");
        play.step("touch 0");
        play.step("until 3 300");
        assertEquals("scenes " + play.scenes, "3", play.sceneIndex());
        // the first visit's help, then its follow-up
        play.step("wait 30");
        play.step("ok");
        play.step("wait 10");
        play.step("ok");
        play.step("wait 10");
    }

    @Test
    public void rowsReachTheirScenes() throws Exception {
        toMenu();
        // options: shown at the second position for a non-member, pushed over the menu
        play.step("touch 3");
        play.step("wait 5");
        play.step("touch 3");
        play.step("until 6 300");
        assertEquals("6", play.sceneIndex());
        play.step("wait 40");
        play.step("ok"); // the options screen's help, if it shows
        play.step("wait 10");
        play.step("back");
        play.step("until 3 300");
        assertEquals("3", play.sceneIndex());
        // single player
        play.step("wait 30");
        play.step("touch 0");
        play.step("wait 5");
        play.step("touch 0");
        play.step("until 4 300");
        assertEquals("scenes " + play.scenes, "4", play.sceneIndex());
    }
}
