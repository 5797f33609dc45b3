package jp.co.calvotor.puyo15th.google.monthly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import jp.calvotor.puyo15th.app.context.GameContext;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The options screen (scene/play/PlayScene) through the main menu, with Play as the host: a value
 * changed with its +/- buttons and left with the end button is kept and saved.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
    private final Play play = new Play();

    @After
    public void tearDown() throws Exception {
        play.close();
    }

    @Test
    public void changedValueIsKept() throws Exception {
        play.launch();
        play.step("until imageButton3");
        play.step("click imageButton3");
        play.step("until 2 600");
        play.step("touch 0");
        play.step("wait 10");
        play.step("touch 0");
        play.step("until 3 300");
        play.step("wait 30");
        play.step("ok");
        play.step("wait 10");
        play.step("ok");
        play.step("wait 10");
        play.step("touch 3");
        play.step("wait 5");
        play.step("touch 3");
        play.step("until 6 300");
        play.step("wait 40");
        play.step("ok");
        play.step("wait 10");
        int before = GameContext.statsStore.getItem(0);
        // line 0's + button: the first touch puts the cursor on line 0, the second changes it
        play.step("touch 11");
        play.step("wait 5");
        play.step("touch 11");
        play.step("wait 5");
        if (GameContext.statsStore.getItem(0) == before) {
            play.step("touch 10");
            play.step("wait 5");
        }
        int changed = GameContext.statsStore.getItem(0);
        assertNotEquals(before, changed);
        // the end button (row 9, cursor line 8) keeps the edits
        play.step("touch 9");
        play.step("wait 5");
        play.step("touch 9");
        play.step("until 3 300");
        assertEquals("3", play.sceneIndex());
        assertEquals(changed, GameContext.statsStore.getItem(0));
        GameContext.statsStore.load();
        assertEquals(changed, GameContext.statsStore.getItem(0));
    }
}
