package jp.co.calvotor.puyo15th.google.monthly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.regdata.RegData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The jobs that reach the store and the game's server (subscribe, date unlocks; the records screen
 * is in RecordsJobsTest), run from the launcher with Play as the host and the server stand-in on
 * loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineJobsTest {
    private final Play play = new Play();

    @After
    public void tearDown() throws Exception {
        play.close();
    }

    /** This test's own call: the billing stand-in reports the subscription as owned. */
    static void subscribe() {
        Bundle owned = new Bundle();
        owned.putInt("RESPONSE_CODE", 0);
        owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(Arrays.asList("monthly_subscription_puyo15th")));
        owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(Arrays.asList("{\"purchaseToken\":\"t1\"}")));
        owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(Arrays.asList("")));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "billing"), new GoogleSubscriptionsTest.TestStore(owned));
    }

    /** From the launcher to the main menu, its first-visit help closed. */
    private void toMenu() throws Exception {
        play.toMenu();
        play.step("ok");
        play.step("wait 10");
        play.step("ok");
        play.step("wait 10");
        assertEquals("scenes " + play.scenes, "3", play.sceneIndex());
    }

    @Test
    public void menuBuyButtonReachesThePurchaseScreenThenGoesOnUnpaid() throws Exception {
        toMenu();
        assertFalse(GameContext.gameStateA.isPurchased());
        int before = play.scenes.size();
        play.step("touch 8");
        play.step("wait 20");
        // the store's purchase screen was opened for request 1001, and Play's user left it unpaid
        assertEquals(1001, shadowOf(GoogleSubscriptions.currentInstance).getLastIntentSenderRequest().requestCode);
        assertEquals("購入キャンセル", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
        play.step("ok");
        play.step("until imageButton3");
        play.step("click imageButton3");
        play.step("until 3 600");
        // back from the subscription screen, the game skips the opening and the title
        assertEquals("scenes " + play.scenes, "3", play.sceneIndex());
        List<String> back = play.scenes.subList(before, play.scenes.size());
        assertFalse("scenes " + back, back.contains("1") || back.contains("2"));
        PuyoPuyoMain game = (PuyoPuyoMain) GameContext.baseActivity;
        assertTrue("told of the cancel", game.isSubscribed());
        assertFalse("no membership without the billing check", game.isReady() || GameContext.gameStateA.isPurchased());
    }

    @Test
    public void memberMenuChecksServerDateAndOpensTheDayZeroUnlocks() throws Exception {
        subscribe();
        toMenu();
        assertTrue("date check, then rating prompt, then menu: " + play.scenes,
                play.scenes.indexOf("32") > play.scenes.indexOf("3") && play.scenes.lastIndexOf("3") > play.scenes.indexOf("32"));
        // the last check date is the server's (the stand-in's clock is this machine's)
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), new String(RegData.getInstance().getToken(6)));
        // day-0 rules are open, the day-3 one not yet
        assertTrue(GameContext.saveSlots.getRuleData().isOpened2(1, 4));
        assertFalse(GameContext.saveSlots.getRuleData().isOpened2(1, 8));
    }
}
