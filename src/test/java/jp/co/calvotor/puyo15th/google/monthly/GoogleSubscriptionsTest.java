/*
 * Runs the launcher activities under Robolectric one hop at a time, GoogleSubscriptions, then
 * PlatformAds, then PuyoPuyoMain, catching each started intent and checking its MEMBER, START and
 * PURCHASE extras. The store's replies come from a TestStore registered for the billing bind, and
 * the news feed address comes from a system property. setUp points that property at a loopback
 * port with no listener. The ad tests repoint it at a NewsFeedServer kept in the feed field, which
 * tearDown stops after clearing the property.
 */
package jp.co.calvotor.puyo15th.google.monthly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageButton;

import com.android.vending.billing.IInAppBillingService;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.NewsFeedServer;

/**
 * The launcher chain as Android runs it: the subscription check, the news/ad screen, then the game
 * activity with the member flag.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleSubscriptionsTest {

    private Application app;
    private NewsFeedServer feed;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // no feed: a loopback port where nothing listens
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty(NewsFeedServer.PROPERTY, "http://127.0.0.1:" + closed.getLocalPort());
    }

    @After
    public void tearDown() {
        // Cleared so the address does not leak into later tests in the same JVM; the feed is
        // stopped only when an ad test created one.
        System.clearProperty(NewsFeedServer.PROPERTY);
        if (feed != null) {
            feed.stop();
        }
    }

    /** Idles the main looper until an activity start is asked for, and checks its target. */
    private Intent nextStarted(Class<?> target) throws InterruptedException {
        // Polls up to 500 times with a 20 ms sleep, about ten seconds of waiting, since the launch
        // chain may finish work off the main thread.
        for (int i = 0; i < 500; i++) {
            // Runs the tasks queued on the main looper, including ones posted from background
            // threads, so the next activity start can be recorded.
            shadowOf(Looper.getMainLooper()).idle();
            // Takes the next recorded start off Robolectric's queue, so each intent is seen once.
            Intent intent = shadowOf(app).getNextStartedActivity();
            // the store's purchase screen (no component) is outside the app
            if (intent != null && intent.getComponent() != null) {
                assertEquals(target.getName(), intent.getComponent().getClassName());
                return intent;
            }
            Thread.sleep(20);
        }
        fail("nothing started; expected " + target.getSimpleName());
        // Never reached, because fail throws; it only satisfies the compiler.
        return null;
    }

    private Intent launcherToAds() throws InterruptedException {
        Robolectric.buildActivity(GoogleSubscriptions.class).setup();
        return nextStarted(PlatformAds.class);
    }

    private Intent adsToGame(Intent adsIntent) throws InterruptedException {
        // The launcher's intent is passed on so PlatformAds sees the MEMBER and START extras it
        // was given.
        Robolectric.buildActivity(PlatformAds.class, adsIntent).setup();
        return nextStarted(PuyoPuyoMain.class);
    }

    @Test
    public void nonMemberReachesGameAsNonMemberWithoutFeed() throws Exception {
        Intent ads = launcherToAds();
        // The default of -1 tells a missing extra apart from a real 0.
        assertEquals(0, ads.getIntExtra("MEMBER", -1));
        // The default of true makes a missing START extra fail the check, just as a true one does.
        assertFalse(ads.getBooleanExtra("START", true));
        Intent game = adsToGame(ads);
        assertFalse(game.getBooleanExtra("START", true));
    }

    /** A store service handed in by this test: it answers the purchase query with {@code owned}. */
    static final class TestStore extends IInAppBillingService.Stub {
        /**
         * A null bundle makes getPurchases throw, which the broken-store test uses.
         */
        final Bundle owned;

        TestStore(Bundle owned) {
            this.owned = owned;
        }

        public int isBillingSupported(int v, String pkg, String type) {
            return 0;
        }

        public Bundle getSkuDetails(int v, String pkg, String type, Bundle skus) {
            return null;
        }

        public Bundle getBuyIntent(int v, String pkg, String sku, String type, String payload) {
            return null;
        }

        public Bundle getPurchases(int v, String pkg, String type, String token) {
            if (owned == null) {
                throw new IllegalStateException("store out of order");
            }
            return owned;
        }
    }

    private void bindStore(Bundle owned) {
        // Any bind to this component name is handed the TestStore instead of a real service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "billing"), new TestStore(owned));
    }

    private AlertDialog waitForDialog() throws InterruptedException {
        AlertDialog dialog = null;
        // Stops as soon as any dialog has been shown, or after 500 tries.
        for (int i = 0; i < 500 && dialog == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            Thread.sleep(20);
        }
        assertNotNull("dialog shown", dialog);
        return dialog;
    }

    @Test
    public void ownedSubscriptionStartsGameAsMember() throws Exception {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST",
                new ArrayList<String>(Arrays.asList("monthly_subscription_puyo15th")));
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST",
                new ArrayList<String>(Arrays.asList("{\"purchaseToken\":\"t1\"}")));
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(Arrays.asList("")));
        bindStore(b);
        Intent ads = launcherToAds();
        assertEquals(1, ads.getIntExtra("MEMBER", -1));
        Intent game = adsToGame(ads);
        assertTrue(game.getBooleanExtra("START", false));
    }

    @Test
    public void brokenStoreShowsNoticeThenGoesOnAsNonMember() throws Exception {
        // The purchase query throws, so the launcher has to show its notice before going on.
        bindStore(null);
        Robolectric.buildActivity(GoogleSubscriptions.class).setup();
        // Pressing the positive button closes the notice; only then is the ad screen expected to
        // start.
        waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent ads = nextStarted(PlatformAds.class);
        assertEquals(0, ads.getIntExtra("MEMBER", -1));
        assertFalse(ads.getBooleanExtra("START", true));
    }

    /** Runs a non-member's chain with the feed stand-in serving one item, up to the ad screen. */
    private PlatformAds adScreen(String action) throws Exception {
        feed = new NewsFeedServer("n1", "", action);
        // Overrides the closed-port address set in setUp for this one test.
        System.setProperty(NewsFeedServer.PROPERTY, feed.url());
        PlatformAds screen = Robolectric.buildActivity(PlatformAds.class, launcherToAds()).setup().get();
        ImageButton image = null;
        // Waits until the image button exists and has a drawable, that is, until the feed's image
        // has been loaded into it.
        for (int i = 0; i < 500 && (image == null || image.getDrawable() == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            image = (ImageButton) screen.findViewById(R.id.imageButton1);
            Thread.sleep(20);
        }
        assertNotNull(screen.findViewById(R.id.gsub_ad));
        assertNotNull("news image shown", image.getDrawable());
        return screen;
    }

    @Test
    public void feedReplyShowsAdAndCloseGoesToGame() throws Exception {
        adScreen("").findViewById(R.id.imageButton3).performClick();
        Intent game = nextStarted(PuyoPuyoMain.class);
        assertFalse(game.getBooleanExtra("START", true));
    }

    @Test
    public void purchaseAdOpensPurchaseForNonMember() throws Exception {
        // With a "purchase" action, tapping the ad image starts GoogleSubscriptions with PURCHASE
        // set instead of the game.
        adScreen("purchase").findViewById(R.id.imageButton1).performClick();
        Intent purchase = nextStarted(GoogleSubscriptions.class);
        assertTrue(purchase.getBooleanExtra("PURCHASE", false));
    }

    private GoogleSubscriptions purchaseScreen() {
        Intent intent = new Intent(app, GoogleSubscriptions.class).putExtra("PURCHASE", true);
        return Robolectric.buildActivity(GoogleSubscriptions.class, intent).setup().get();
    }

    @Test
    public void purchaseResultWithoutValidSignatureIsRefused() throws Exception {
        GoogleSubscriptions gs = purchaseScreen();
        Intent data = new Intent()
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"monthly_subscription_puyo15th\",\"purchaseToken\":\"t1\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
        // Delivers a purchase result directly, as if the store screen had returned; the signature
        // given does not verify, so the chain must go on as a non-member.
        gs.onActivityResult(1001, Activity.RESULT_OK, data);
        Intent ads = nextStarted(PlatformAds.class);
        assertFalse(ads.getBooleanExtra("START", true));
        assertEquals(0, ads.getIntExtra("MEMBER", -1));
    }
}
