package jp.co.calvotor.puyo15th.google.monthly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;

import java.lang.reflect.Field;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.ranking2.RankingConnection;
import jp.co.calvotor.puyo15th.google.billing.GamesServiceSignIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import standin.GameServer;

/**
 * The records screen as a member, from the launcher with Play as the host: a row's detail and its
 * sending to the server stand-in; the sixth row and the buttons through the games-service sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordsJobsTest {
    private final Play play = new Play();

    @After
    public void tearDown() throws Exception {
        GamesServiceSignIn.failWith(0);
        play.close();
    }

    /** From the launcher through the main menu to the records screen, its help closed. */
    private void toRecords() throws Exception {
        OnlineJobsTest.subscribe();
        play.toMenu();
        steps("ok", "wait 10", "ok", "wait 10", "touch 2", "touch 2", "until 7 200", "wait 40", "ok", "wait 5");
        assertEquals("scenes " + play.scenes, "7", play.sceneIndex());
    }

    private void steps(String... steps) throws Exception {
        for (String s : steps) {
            play.step(s);
        }
    }

    /** The records screen's state and sub-state, as "state/subState". */
    private static String state() throws Exception {
        Object records = GameContext.sceneTable[7];
        Field state = records.getClass().getDeclaredField("state");
        Field sub = records.getClass().getDeclaredField("subState");
        state.setAccessible(true);
        sub.setAccessible(true);
        return state.getInt(records) + "/" + sub.getInt(records);
    }

    private static String dialogTitle() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? String.valueOf(Shadows.shadowOf(d).getTitle()) : "-";
    }

    private GameServer server() throws Exception {
        Field f = Play.class.getDeclaredField("server");
        f.setAccessible(true);
        return (GameServer) f.get(play);
    }

    /** Taps row 1 (highlight), again (its detail), then sends it. */
    private void openAndSend() throws Exception {
        steps("touch 1", "wait 5", "touch 1", "wait 5");
        assertEquals("detail open", "2/1", state());
        send();
    }

    /** The send button, the prompt's OK, then frames until the server's answer is in. */
    private void send() throws Exception {
        steps("touch 6", "wait 5", "ok", "wait 10");
        for (int i = 0; i < 30 && session().getState() == 1; i++) {
            steps("wait 10");
        }
        steps("wait 20");
    }

    private static RankingConnection session() throws Exception {
        Field f = GameContext.sceneTable[7].getClass().getDeclaredField("loginSession");
        f.setAccessible(true);
        return (RankingConnection) f.get(GameContext.sceneTable[7]);
    }

    @Test
    public void recordDetailIsSentAndTheServerAnswerShows() throws Exception {
        toRecords();
        openAndSend();
        // the server's standings were taken into the records, and the detail shows again
        assertEquals(3, session().getState());
        assertEquals("7", play.sceneIndex());
        assertEquals("2/1", state());
        // a notice from the server: its code in dialog 7, then its page opens
        server().notice(150, "a/b");
        send();
        assertEquals(2, session().getState());
        assertEquals("code : 150", dialogTitle());
        steps("ok", "wait 5", "ok", "wait 5");
        assertEquals(server().url() + "notice", play.opened.get(play.opened.size() - 1));
        assertEquals("2/1", state());
    }

    @Test
    public void serverNoticeAsksBeforeOpeningItsPage() throws Exception {
        toRecords();
        server().notice(150, "a/b");
        openAndSend();
        assertEquals("code : 150", dialogTitle());
        // the notice's page is asked about as an outside site, not shown as a send error
        steps("ok", "wait 5");
        assertEquals("確認", dialogTitle());
    }

    @Test
    public void serverDownShowsTheSendErrorAndTheScreenTakesInputAgain() throws Exception {
        toRecords();
        server().stop();
        openAndSend();
        assertEquals(2, session().getState());
        assertTrue("send error dialog", !"-".equals(dialogTitle()));
        steps("ok", "wait 5");
        assertEquals("2/1", state());
        // another row's detail, which closes on a tap of that row
        steps("touch 2", "wait 5");
        assertEquals("2/1", state());
        steps("touch 2", "wait 5");
        assertEquals("2/0", state());
    }

    @Test
    public void sixthRowAndButtonsSignInAndComeBack() throws Exception {
        toRecords();
        steps("touch 5", "until 35 100", "until 7 100", "wait 30", "ok", "wait 5");
        assertEquals("2/0", state());
        steps("touch 8", "until 35 100", "until 7 100", "wait 30", "ok", "wait 5");
        steps("touch 9", "until 35 100", "until 7 100", "wait 30", "ok", "wait 5");
        assertEquals("sign-in three times: " + play.scenes, 3, play.scenes.stream().filter("35"::equals).count());
        assertEquals("2/0", state());
        // the games service fails: the sign-in's error, then the records screen's own error
        GamesServiceSignIn.failWith(2);
        steps("touch 5", "until 35 100", "wait 10", "ok", "until 7 100", "wait 30");
        assertEquals("13/0", state());
        steps("ok", "wait 5");
        assertEquals("2/0", state());
    }
}
