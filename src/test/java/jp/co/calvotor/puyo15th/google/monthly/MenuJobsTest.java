package jp.co.calvotor.puyo15th.google.monthly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import android.content.Context;

import android.os.Vibrator;

import java.util.Calendar;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.regdata.RegData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The menu jobs as a user meets them, from the launcher, with Play as the host: the main menu
 * with its first-visit help and member rows, the guide, the rating check, the options and what of
 * them survives a restart of the app, and a pause of the app over a pushed scene.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {
    private Play play = new Play();

    @After
    public void tearDown() throws Exception {
        play.close();
    }

    private void toMenu() throws Exception {
        play.toMenu();
        assertEquals("scenes " + play.scenes, "3", play.sceneIndex());
    }

    private static String dialogTitle() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? String.valueOf(shadowOf(d).getTitle()) : null;
    }

    private void untilDialog() throws Exception {
        for (int i = 0; i < 60 && dialogTitle() == null; i++) {
            play.step("wait 5");
        }
    }

    @Test
    public void firstVisitHelpThenNonMemberMenuWithoutMemberRows() throws Exception {
        toMenu();
        assertFalse("member", GameContext.gameStateA.isPurchased());
        assertEquals("はじめて「ぷよぷよ！」を遊ぶ方へ", dialogTitle());
        play.step("ok"); // help on: the menu's own help follows, in its trial text
        assertEquals("●メインメニュー", dialogTitle());
        play.step("ok");
        assertEquals(null, dialogTitle());
        // the member rows 1 and 2 take no tap; the second row is the options
        play.step("touch 1");
        play.step("touch 1");
        play.step("wait 10");
        assertEquals("3", play.sceneIndex());
    }

    @Test
    public void optionsAreSavedAndSurviveARestart() throws Exception {
        toMenu();
        play.step("ok");
        play.step("ok");
        play.step("touch 3"); // the options row (second row for a non-member)
        play.step("touch 3");
        play.step("until 6 300");
        assertEquals("6", play.sceneIndex());
        untilDialog(); // the options' help, once the screen has loaded
        play.step("ok");
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        play.step("touch 13"); // line 1 (vibration): the cursor moves there
        play.step("touch 13"); // on -> off: no vibration
        assertEquals(1, GameContext.statsStore.getItem(1));
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        play.step("touch 13"); // off -> on: vibrates
        assertEquals(0, GameContext.statsStore.getItem(1));
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());
        play.step("touch 13"); // off again
        play.step("touch 9"); // the cursor to the end button
        play.step("touch 9"); // end: keeps and saves
        play.step("until 3 300");
        assertEquals("3", play.sceneIndex());

        // the app is closed and started again
        play.close();
        play = new Play();
        toMenu();
        assertEquals("vibration kept", 1, GameContext.statsStore.getItem(1));
        untilDialog();
        assertEquals("the first-visit help is not asked again", "●メインメニュー", dialogTitle());
    }

    @Test
    public void memberMenuChecksRatingAndOpensTheGuide() throws Exception {
        OnlineJobsTest.subscribe();
        toMenu();
        assertTrue("member", GameContext.gameStateA.isPurchased());
        // the first display goes through the date check and the rating check, which shows no
        // prompt before 25 wins, and comes back to the menu
        int check = play.scenes.indexOf("32");
        assertTrue("scenes " + play.scenes, check > 0 && play.scenes.lastIndexOf("3") > check);
        assertFalse("prompt marked shown", GameContext.profile.isToggleEnabled());
        play.step("ok");
        play.step("ok");
        // the member row 1 opens the info menu, which opens the guide
        play.step("touch 1");
        play.step("touch 1");
        play.step("until 9 300");
        assertEquals("scenes " + play.scenes, "9", play.sceneIndex());
        untilDialog();
        play.step("ok");
        play.step("touch 6"); // the characters page
        play.step("wait 80");
        // under load the page may still be opening when the first back comes
        for (int i = 0; i < 3 && !"3".equals(play.sceneIndex()); i++) {
            play.step("back");
            play.step("until 3 200");
        }
        assertEquals("scenes " + play.scenes, "3", play.sceneIndex());
        assertTrue("scenes " + play.scenes, play.scenes.indexOf("8") < play.scenes.indexOf("9"));
    }

    @Test
    public void ratingPromptAfter25WinsAnd7DaysOpensTheStorePageOnce() throws Exception {
        OnlineJobsTest.subscribe();
        toMenu();
        // 25 wins, and a start date 8 days before the server's date, in the game's saved data
        GameContext.tableRenderer.growGarbage(25);
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, -8);
        RegData dates = RegData.getInstance();
        dates.setToken(0, String.valueOf(start.get(Calendar.YEAR)).getBytes());
        dates.setToken(1, String.valueOf(start.get(Calendar.MONTH) + 1).getBytes());
        dates.setToken(2, String.valueOf(start.get(Calendar.DAY_OF_MONTH)).getBytes());
        dates.save();
        play.close();
        play = new Play();
        play.launch();
        play.step("until imageButton3");
        play.step("click imageButton3");
        play.step("until 2 600");
        play.step("touch 0");
        play.step("wait 10");
        play.step("touch 0");
        play.step("until 33 300");
        play.step("wait 30");
        assertTrue("prompt marked shown", GameContext.profile.isToggleEnabled());
        play.step("touch 0"); // rate
        play.step("wait 30");
        assertEquals(1, play.opened.size());
        play.step("pause"); // the store app comes over the game, then the player comes back
        play.step("resume");
        play.step("until 3 300");
        assertEquals("scenes " + play.scenes, "3", play.sceneIndex());

        play.close();
        play = new Play();
        toMenu();
        assertFalse("not asked again: " + play.scenes, play.scenes.contains("33"));
    }

    @Test
    public void pauseOverTheOptionsReloadsAndGoesOn() throws Exception {
        toMenu();
        play.step("ok");
        play.step("ok");
        play.step("touch 3");
        play.step("touch 3");
        play.step("until 6 300");
        untilDialog();
        play.step("ok");
        play.step("pause");
        play.step("resume"); // the GL context is lost: every scene on the stack reloads
        play.step("wait 100");
        assertEquals("6", play.sceneIndex());
        play.step("until settled 300");
        play.step("back");
        play.step("until 3 300");
        assertEquals("3", play.sceneIndex());
        // the menu under it was reloaded and takes input again
        play.step("wait 30");
        play.step("touch 3");
        play.step("touch 3");
        play.step("until 6 300");
        assertEquals("6", play.sceneIndex());
    }
}
