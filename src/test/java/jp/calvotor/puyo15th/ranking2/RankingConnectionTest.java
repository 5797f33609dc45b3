package jp.calvotor.puyo15th.ranking2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import java.net.ServerSocket;
import java.nio.ByteBuffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.base_d.android.DBaseForAndroid;
import jp.calvotor.puyo15th.device.DeviceSubscriberId;
import jp.calvotor.puyo15th.device.FileStorage;
import jp.calvotor.puyo15th.device.HttpClient;
import standin.GameServer;

/**
 * The records screen's upload: the stored records go to the game's server (the stand-in on
 * loopback) and its CSV reply comes back into the records; a server that is down or answers an
 * HTTP error ends in the failure state the screen shows as its error dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class RankingConnectionTest {

    /** The engine's activity with nothing of the game started, as the dialogs need one. */
    public static class Host extends DBaseForAndroid {
        public Host() {
            super(480, 800, false, false, false);
        }
    }

    private GameServer server;
    private Host host;

    @Before
    public void setUp() throws Exception {
        server = new GameServer();
        System.setProperty(GameServer.PROPERTY, server.url());
        host = Robolectric.buildActivity(Host.class).create().get();
        GameContext.baseActivity = host;
        GameContext.dataBuffers = new FileStorage[12];
        for (int i = 0; i < 12; i++) {
            GameContext.dataBuffers[i] = new FileStorage(host, i);
        }
        GameContext.configStore = new HttpClient();
        GameContext.sessionData = new DeviceSubscriberId(host);
        GameContext.ruleA = new ChallengeRecords();
        GameContext.ruleB = new ScoreRecords();
        GameContext.ruleC = new VsRecords();
    }

    @After
    public void tearDown() {
        System.clearProperty(GameServer.PROPERTY);
        server.stop();
    }

    private static void player(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    private static int send(int mode) throws InterruptedException {
        RankingConnection connection = new RankingConnection();
        connection.start(mode);
        long end = System.currentTimeMillis() + 20000;
        while (connection.getState() == 1 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
            connection.poll();
        }
        lastConnection = connection;
        return connection.getState();
    }

    private static RankingConnection lastConnection;

    @Test
    public void uploadedRecordsComeBackRankedAmongThePlayers() throws Exception {
        // player A's best in slot 0 with character 5, then player B beats it with character 9
        player("aaaa");
        GameContext.ruleC.updateEntry(0, 5, 90000, 1200, 7, 61000L);
        assertEquals(3, send(2));
        assertEquals("A alone is first of one", 1, GameContext.ruleC.getLines(0));
        assertEquals(1, GameContext.ruleC.getPieces(0));
        assertEquals(90000, GameContext.ruleC.getCount(0));
        assertEquals("the top character comes back as the game's own id", 5, GameContext.ruleC.getMaxChain(0));

        player("bbbb");
        GameContext.ruleC = new VsRecords();
        GameContext.ruleC.updateEntry(0, 9, 120000, 1500, 9, 50000L);
        assertEquals(3, send(2));
        assertEquals(1, GameContext.ruleC.getLines(0));
        assertEquals(2, GameContext.ruleC.getPieces(0));

        // A sends the same records again: now second behind B
        player("aaaa");
        GameContext.ruleC = new VsRecords();
        GameContext.ruleC.updateEntry(0, 5, 90000, 1200, 7, 61000L);
        assertEquals(3, send(2));
        assertEquals(2, GameContext.ruleC.getLines(0));
        assertEquals(2, GameContext.ruleC.getPieces(0));
        assertEquals(120000, GameContext.ruleC.getCount(0));
        assertEquals(9, GameContext.ruleC.getMaxChain(0));
        assertEquals("the reply is saved in the records' slot", 2,
                readBack().getLines(0));
    }

    private static VsRecords readBack() {
        VsRecords back = new VsRecords();
        jp.calvotor.puyo15th.util.serial.Serializer.readFromBuffer(back, new FileStorage((android.app.Activity) GameContext.baseActivity, 4).read());
        return back;
    }

    @Test
    public void challengeRoundsAreRankedByTheirTotal() throws Exception {
        player("cccc");
        GameContext.ruleA.updateRank(0, 3, 40);
        GameContext.ruleA.updateRank(1, 2, 30);
        assertEquals(3, send(0));
        // the reply's header lands in slot 2 after the 22 ranks and 22 scores: date, players,
        // own total, own position, cleared rounds, top total
        ByteBuffer header = ByteBuffer.wrap(GameContext.dataBuffers[2].read(), 44, 24);
        header.getInt();
        assertEquals(1, header.getInt());
        assertEquals(70, header.getInt());
        assertEquals(1, header.getInt());
        assertEquals(2, header.getInt());
        assertEquals(70, header.getInt());
    }

    @Test
    public void aServerThatIsDownOrAnswersAnErrorEndsInTheFailureState() throws Exception {
        player("dddd");
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty(GameServer.PROPERTY, "http://127.0.0.1:" + closed.getLocalPort() + "/");
        assertEquals(2, send(1));
        assertNull(lastConnection.getRankingData());
        assertNull(lastConnection.getMessage());
        assertEquals(32767, lastConnection.getRank());

        // a path the server does not serve: HTTP 404
        System.setProperty(GameServer.PROPERTY, server.url() + "none/");
        assertEquals(2, send(1));
        assertNull(lastConnection.getRankingData());
    }
}
