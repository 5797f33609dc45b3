/*
 * Drives the app from its launch through the title to the main menu using one Play host per test,
 * and checks the recorded scene indices and the member flag kept in GameContext. The toTitle
 * helper must run before titleToMenu, because titleToMenu starts from the title (scene "2") that
 * toTitle asserts. The subscriber test registers a TestStore for the billing bind before
 * launching, so the purchase query during start-up reports an owned subscription. The pause test
 * finds the title still taking input by checking that back opens a new quit dialog.
 */
package jp.co.calvotor.puyo15th.google.monthly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.calvotor.puyo15th.app.context.GameContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start of the game as a user meets it, from the launcher, with Play as the host.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
    private final Play play = new Play();

    @After
    public void tearDown() throws Exception {
        // Runs after every test, even a failed one, so the host a test started is closed before
        // the next test builds its own.
        play.close();
    }

    private void toTitle() throws Exception {
        play.launch();
        play.step("until imageButton3");
        play.step("click imageButton3"); // the news screen's close button
        play.step("until 2 600");
        // The message carries the recorded scene list, so a failure shows which scenes were
        // reached.
        assertEquals("scenes " + play.scenes, "2", play.sceneIndex());
    }

    private void titleToMenu() throws Exception {
        play.step("touch 0"); // skips the title's opening
        play.step("wait 10");
        play.step("touch 0"); // starts
        play.step("until 3 300");
        assertEquals("scenes " + play.scenes, "3", play.sceneIndex());
    }

    @Test
    public void nonMemberReachesTheMainMenuThroughLoadingLogoAndTitle() throws Exception {
        toTitle();
        titleToMenu();
        List<String> seen = play.scenes;
        // First-appearance order is compared: "stage" must be the first scene recorded, and "1",
        // "2", "3" must appear in rising positions. For ["stage","1","2","3"] the indices are
        // 0,1,2,3 and the check passes; a missing "1" gives -1 and fails the "> 0" test.
        assertTrue("loading, logo, title, menu in order: " + seen, seen.indexOf("stage") == 0
                && seen.indexOf("1") > 0 && seen.indexOf("2") > seen.indexOf("1") && seen.indexOf("3") > seen.indexOf("2"));
        // the menu keeps its member-only items closed
        assertFalse("member", GameContext.gameStateA.isPurchased());
    }

    @Test
    public void subscriberReachesTheMainMenuAsMember() throws Exception {
        Bundle owned = new Bundle();
        owned.putInt("RESPONSE_CODE", 0);
        owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(Arrays.asList("monthly_subscription_puyo15th")));
        owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(Arrays.asList("{\"purchaseToken\":\"t1\"}")));
        owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(Arrays.asList("")));
        // Registered before toTitle so the binding is already in place when the launch binds to
        // the billing service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "billing"), new GoogleSubscriptionsTest.TestStore(owned));
        toTitle();
        titleToMenu();
        assertTrue("member", GameContext.gameStateA.isPurchased());
    }

    @Test
    public void pausedAndResumedOnTheTitleGoesOn() throws Exception {
        toTitle();
        play.step("wait 10");
        play.step("pause");
        play.step("resume");
        play.step("until settled 600");
        assertEquals("2", play.sceneIndex());
        // the title still takes input: back asks whether to quit
        Dialog before = ShadowDialog.getLatestDialog();
        play.step("back");
        play.step("wait 10");
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue("a new dialog", quit != before && quit instanceof AlertDialog && quit.isShowing());
    }
}
