package jp.calvotor.puyo15th.net.response;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.base_d.android.DBaseForAndroid;
import jp.calvotor.puyo15th.device.FileStorage;
import jp.calvotor.puyo15th.device.HttpClient;
import jp.calvotor.puyo15th.device.UrlOpener;
import jp.calvotor.puyo15th.net.subscription.SubscriptionUrlBuilder;
import jp.calvotor.puyo15th.puzzle.sound.SoundEffectPlayer;
import jp.calvotor.puyo15th.savedata.game.GameSaveData;
import jp.calvotor.puyo15th.stage.voice.VoiceResourceControllerImpl;
import standin.GameServer;

/**
 * The event ranking as scene 25 and the endless result drive it: the event's start data and
 * ranking come from the game's server (the stand-in on loopback), a finished game's score is kept,
 * sent after the player agrees, and the server's standing comes back; a server that is down ends
 * in the connection-error dialog, whose button leaves the flow.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestFlowTest {

    /** The engine's activity with nothing of the game started, as the dialogs need one. */
    public static class Host extends DBaseForAndroid {
        public Host() {
            super(480, 800, false, false, false);
        }
    }

    private GameServer server;
    private ServerRequestFlow flow;

    @Before
    public void setUp() throws Exception {
        server = new GameServer();
        System.setProperty(GameServer.PROPERTY, server.url());
        Host host = Robolectric.buildActivity(Host.class).create().get();
        jp.calvotor.puyo15th.callback.DialogManager.init(host);
        GameContext.baseActivity = host;
        GameContext.resourceLoader = new VoiceResourceControllerImpl(host);
        // the sound effect table, as the loading scene requests it (the flow's buttons click)
        GameContext.resourceLoader.applyEffectAt(null, 2, 0);
        GameContext.dataBuffers = new FileStorage[12];
        for (int i = 0; i < 12; i++) {
            GameContext.dataBuffers[i] = new FileStorage(host, i);
        }
        GameContext.profile = new GameSaveData();
        GameContext.profile.load();
        // as GameInitializer builds GameContext.rankingTable
        SubscriptionUrlBuilder.configure("./puyopuyo_15th.flagcheck", "./puyopuyo_15th.dccheck", "./puyopuyo_15th.event_ranking", "./puyopuyo_15th.ranking_master", "puyopuyo_15th");
        flow = new ServerRequestFlow(new RankingContext(new HttpClient(), new UrlOpener(host), GameContext.profile, SubscriptionUrlBuilder.getInstance2()), SoundEffectPlayer.getInstance());
    }

    @After
    public void tearDown() {
        System.clearProperty(GameServer.PROPERTY);
        server.stop();
    }

    /** Ticks the flow as its scene does each frame until it ends or waits for the player. */
    private int tick(int frames) throws InterruptedException {
        int result = 0;
        for (int i = 0; i < frames && result == 0; i++) {
            result = flow.getRank();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return result;
    }

    @Test
    public void aScoreSentForTheEventComesBackRanked() throws Exception {
        flow.start();
        tick(400);
        // the event's mode, from the start data
        int mode = flow.getPhase();
        assertEquals(true, mode >= 1 && mode <= 12);
        // the menu: "次へ" twice to its last page, then "次へ" again starts the event's game
        for (int i = 0; i < 2; i++) {
            flow.cancelRequest();
            tick(1);
        }
        flow.cancelRequest();
        assertEquals(2, tick(1));

        // the endless result keeps the score, then asks whether to send it: "はい"
        flow.canAdvance(5000, 7, 3, 4, 5);
        GameSaveData kept = new GameSaveData();
        kept.load();
        assertEquals("the kept score survives in slot 7", 5000, kept.getTimerLevel());
        flow.reset();
        tick(1);
        flow.onCancel();
        tick(400);
        assertEquals("own score", 5000, flow.getRetry());
        assertEquals("own rank", 1, flow.getStatus());
        assertEquals("entries", 1, flow.getCode());
    }

    @Test
    public void aSecondVisitInANewWeekTakesThatWeeksEvent() throws Exception {
        final long[] now = {System.currentTimeMillis()};
        server.stop();
        server = new GameServer(() -> now[0]);
        System.setProperty(GameServer.PROPERTY, server.url());
        flow.start();
        tick(400);
        int mode = flow.getPhase();
        // the next week's event, on the next visit
        now[0] += 7L * 24 * 60 * 60 * 1000;
        flow.start();
        tick(400);
        assertEquals(mode % 12 + 1, flow.getPhase());
    }

    @Test
    public void aServerThatIsDownEndsInTheConnectionErrorDialog() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty(GameServer.PROPERTY, "http://127.0.0.1:" + closed.getLocalPort() + "/");
        flow.start();
        assertEquals(0, tick(100));
        // the error dialog's only button
        flow.onCancel();
        assertEquals(-1, tick(1));
    }
}
