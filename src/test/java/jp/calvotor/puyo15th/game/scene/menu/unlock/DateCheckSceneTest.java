package jp.calvotor.puyo15th.game.scene.menu.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.base_d.android.DBaseForAndroid;
import jp.calvotor.puyo15th.device.HttpClient;
import jp.calvotor.puyo15th.device.UrlOpener;
import jp.calvotor.puyo15th.f.loader.ResourceLoader;
import jp.calvotor.puyo15th.input2.HitMap;
import jp.calvotor.puyo15th.net.time.TimeUrlProvider;
import jp.calvotor.puyo15th.playfield.PlayField;
import jp.calvotor.puyo15th.regdata.RegData;
import jp.calvotor.puyo15th.registry.CommandRendererFactory;
import jp.calvotor.puyo15th.resource.android.ResourceReleaser;
import jp.calvotor.puyo15th.resource.android.ZipResourceLoader;
import jp.calvotor.puyo15th.scene.game.playfield.parts.factory.ComponentFactory;
import jp.calvotor.puyo15th.sprite.anim.data.FieldTableSource;
import jp.calvotor.puyo15th.sprite.anim.data.DefaultSequenceSource;
import jp.calvotor.puyo15th.sprite.anim.data.ShapeTableSource;
import jp.calvotor.puyo15th.version.DefaultRuleSet;
import standin.GameServer;

/**
 * The daily unlocks (scene 32): the server's date is kept as the start date on the first check,
 * and a later check unlocks the characters (table A) and rules (table B) whose day in the schedule
 * has come; with the server down the retry dialog's "いいえ" closes the app.
 */
@RunWith(RobolectricTestRunner.class)
public class DateCheckSceneTest {

    /** The engine's activity with nothing of the game started. */
    public static class Host extends DBaseForAndroid {
        public Host() {
            super(480, 800, false, false, false);
        }
    }

    private static final long DAY = 24L * 60 * 60 * 1000;

    private Host host;
    private GameServer server;
    private long serverTime;

    @Before
    public void setUp() throws Exception {
        Calendar start = Calendar.getInstance();
        start.clear();
        start.set(2020, Calendar.MARCH, 2, 12, 0, 0);
        serverTime = start.getTimeInMillis();
        server = new GameServer(() -> serverTime);
        System.setProperty(GameServer.PROPERTY, server.url());
        host = Robolectric.buildActivity(Host.class).create().get();
        jp.calvotor.puyo15th.callback.DialogManager.init(host);
        Field single = RegData.class.getDeclaredField("instance");
        single.setAccessible(true);
        single.set(null, null);
        GameContext.baseActivity = host;
        GameContext.activityRef = host;
        GameContext.configStore = new HttpClient();
        GameContext.saveStore = new UrlOpener(host);
        GameContext.saveSlots = new DefaultRuleSet();
        GameContext.dataStore = new HitMap(host);
        // the menu's renderer with its pictures loaded, as the main menu leaves it for this scene
        GameContext.assetStore = CommandRendererFactory.create(null);
        GameContext.graphicsLoader = new ResourceReleaser();
        GameContext.audioEngine = new ZipResourceLoader(host);
        GameContext.fontManager = new ResourceLoader(GameContext.audioEngine);
        GameContext.puyoRenderer = new PlayField(GameContext.assetStore, GameContext.graphicsLoader, new ComponentFactory(), new ShapeTableSource(), new FieldTableSource(), new DefaultSequenceSource());
        GameContext.puyoRenderer.requestLoad(GameContext.fontManager, 18, 0);
        GameContext.fontManager.start();
        long loaded = System.currentTimeMillis() + 10000;
        while (GameContext.fontManager.isRunning() && System.currentTimeMillis() < loaded) {
            Thread.sleep(5);
        }
        System.err.println("DBG loading done=" + !GameContext.fontManager.isRunning());
        GameContext.puyoRenderer.bind(18);
    }

    @After
    public void tearDown() {
        System.clearProperty(GameServer.PROPERTY);
        server.stop();
    }

    /** Runs a check until the last-check date is stored. */
    private void check() throws InterruptedException {
        RegData dates = RegData.getInstance(host);
        Calendar server = Calendar.getInstance();
        server.setTimeInMillis(serverTime);
        String day = Integer.toString(server.get(Calendar.DAY_OF_MONTH));
        DateCheckScene scene = new DateCheckScene(TimeUrlProvider.getInstance());
        scene.init();
        long end = System.currentTimeMillis() + 20000;
        while (!day.equals(new String(dates.getToken(8))) && System.currentTimeMillis() < end) {
            scene.setVisible(true);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private static boolean character(int id) {
        return GameContext.saveSlots.getRuleData().isOpened2(1, id);
    }

    private static boolean rule(int id) {
        return GameContext.saveSlots.getRuleData().isOpened2(0, id);
    }

    @Test
    public void theServersDateUnlocksWhatTheScheduleGivesForThatDay() throws Exception {
        check();
        assertEquals("2020", new String(RegData.getInstance(host).getToken(0)));
        assertTrue("day 0", character(4));
        assertTrue(rule(9));
        assertFalse("day 3", character(8));
        assertFalse("day 10", rule(3));

        serverTime += 10 * DAY;
        check();
        assertEquals("the start date stays", "2", new String(RegData.getInstance(host).getToken(2)));
        assertTrue("day 3", character(8));
        assertTrue("day 9", character(10));
        assertTrue("day 10", rule(3));
        assertFalse("day 12", character(15));
        assertFalse("day 20", rule(4));
    }

    @Test
    public void withTheServerDownTheRetryDialogsNoClosesTheApp() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty(GameServer.PROPERTY, "http://127.0.0.1:" + closed.getLocalPort() + "/");
        DateCheckScene scene = new DateCheckScene(TimeUrlProvider.getInstance());
        scene.init();
        for (int i = 0; i < 200; i++) {
            scene.setVisible(true);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals("no date stored", "0000", new String(RegData.getInstance(host).getToken(6)));
        assertFalse(host.isFinishing());
        scene.cancelRequest();
        assertTrue(host.isFinishing());
    }
}
