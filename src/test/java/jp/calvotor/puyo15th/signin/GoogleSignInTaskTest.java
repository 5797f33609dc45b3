package jp.calvotor.puyo15th.signin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.calvotor.puyo15th.achievement.sync.AchievementSync;
import jp.calvotor.puyo15th.achievement.sync.AchievementSyncTask;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.device.FileStorage;
import jp.calvotor.puyo15th.savedata.SaveData;
import jp.co.calvotor.puyo15th.google.monthly.PuyoPuyoMain;

/**
 * The records screen's sign-in (scene 35) asks the game's activity for the games service's answer;
 * through the sign-in stand-in it succeeds, and the achievement sync (scene 30) then sends the
 * new wins and keeps the count it sent.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTaskTest {

    @Test
    public void signInSucceedsAndTheAchievementSyncRecordsWhatItSent() {
        // the game's activity answers the sign-in; the files live in the application's storage
        GameContext.baseActivity = Robolectric.buildActivity(PuyoPuyoMain.class).get();
        Activity files = Robolectric.buildActivity(Activity.class).create().get();
        GameContext.dataBuffers = new FileStorage[12];
        for (int i = 0; i < 12; i++) {
            GameContext.dataBuffers[i] = new FileStorage(files, i);
        }
        GameContext.debugMenu = new SaveData();
        GameContext.debugMenu.load();
        GameContext.tableRenderer = GameContext.achievementSync = new AchievementSync();
        GameContext.achievementSync.loadOrReset();

        GoogleSignInTask signIn = new GoogleSignInTask(null);
        signIn.init();
        for (int i = 0; i < 3; i++) {
            signIn.setVisible(true);
        }
        assertEquals("signed in, without the failure dialog", 4, signIn.state);

        // five wins since the last sync
        GameContext.achievementSync.growGarbage(5);
        AchievementSyncTask sync = new AchievementSyncTask();
        sync.init();
        sync.setVisible(true);

        SaveData sent = new SaveData();
        GameContext.dataBuffers[11] = new FileStorage(files, 11);
        sent.load();
        assertEquals(5, sent.getValue());
    }
}
