/*
 * Checks that saved data outlives the objects holding it. A Robolectric activity backs twelve
 * FileStorage slots stored in GameContext's static fields, and each owner of saved data updates
 * its values. start() then replaces every storage and owner with new objects, so the second
 * GameContext.flushAll must restore the values from the files alone. RegData keeps its single
 * instance in a static field, so that test clears the field first.
 */
package jp.calvotor.puyo15th.savedata;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.base_d.android.DBaseForAndroid;
import jp.calvotor.puyo15th.device.FileStorage;
import jp.calvotor.puyo15th.device.VibrationController;
import jp.calvotor.puyo15th.field.PlayerState;
import jp.calvotor.puyo15th.ranking2.ChallengeRecords;
import jp.calvotor.puyo15th.ranking2.RankingSet;
import jp.calvotor.puyo15th.ranking2.ScoreRecords;
import jp.calvotor.puyo15th.ranking2.SecondaryRankingSet;
import jp.calvotor.puyo15th.ranking2.VsRecords;
import jp.calvotor.puyo15th.regdata.RegData;
import jp.calvotor.puyo15th.rulesave.RuleSaveData;
import jp.calvotor.puyo15th.savedata.game.GameSaveData;
import jp.calvotor.puyo15th.savedata.option.OptionData;
import jp.calvotor.puyo15th.stage.voice.VoiceResourceControllerImpl;
import jp.calvotor.puyo15th.version.DefaultRuleSet;
import jp.calvotor.puyo15th.achievement.sync.AchievementSync;

/**
 * Saved data survives a restart: each owner writes its slot file ("<slot>_0") as the game runs,
 * and a new set of storages and owners reads it back through GameContext.flushAll, as the game
 * does when it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveSlotsTest {

    /** The engine's activity with nothing of the game started. */
    public static class Host extends DBaseForAndroid {
        public Host() {
            super(480, 800, false, false, false);
        }
    }

    /**
     * The same activity backs the storages of both starts, so the second set opens the files the
     * first set wrote.
     */
    private Host host;

    @Before
    public void setUp() {
        // create() runs the activity's onCreate, so the storages and controllers below get a
        // created activity as their context.
        host = Robolectric.buildActivity(Host.class).create().get();
        GameContext.baseActivity = host;
        GameContext.notifier = new VibrationController(host);
        GameContext.resourceLoader = new VoiceResourceControllerImpl(host);
        GameContext.saveSlots = new DefaultRuleSet();
        start();
    }

    /** What the game's start builds: one storage per slot and the owners of the saved data. */
    private void start() {
        // Storage i serves slot i, from 0 to 11, and the assertion messages below name slots by
        // these indices.
        GameContext.dataBuffers = new FileStorage[12];
        for (int i = 0; i < 12; i++) {
            GameContext.dataBuffers[i] = new FileStorage(host, i);
        }
        GameContext.profile = new GameSaveData();
        GameContext.statsStore = new OptionData();
        GameContext.ruleA = new ChallengeRecords();
        GameContext.ruleB = new ScoreRecords();
        GameContext.ruleC = new VsRecords();
        GameContext.ruleD = new RankingSet();
        GameContext.ruleE = new SecondaryRankingSet();
        GameContext.tickManager = new RuleSaveData();
        // One AchievementSync object fills both fields, so both see the same state.
        GameContext.tableRenderer = GameContext.achievementSync = new AchievementSync();
        GameContext.debugMenu = new SaveData();
    }

    @Test
    public void everySlotIsReadBackAfterARestart() {
        // Runs the start-up read once before any value is written, as the game would, so the
        // updates below start from what that read leaves.
        GameContext.flushAll();
        GameContext.statsStore.setItem(5, 4, false);
        // Only the options get an explicit save. The other owners are read back below without a
        // save call, so their update methods must write their slots themselves.
        GameContext.statsStore.save();
        GameContext.ruleA.updateRank(7, 2, 55);
        GameContext.ruleB.updateEntry(1, 4, 800000, 5000, 11, 70000L);
        GameContext.ruleC.updateEntry(2, 6, 300000, 2000, 8, 90000L);
        GameContext.ruleD.updateSlot(0, 7, 99999, 20, 30, 123456L);
        GameContext.ruleE.updateSlot(2, 8, 88888, 21, 31, 654321L);
        GameContext.profile.updateTimer(3, 41, 9000, 12, 4, 6, 2);
        // readRule below fills a new PlayerState from the same index 3.
        PlayerState rules = new PlayerState();
        rules.fieldTimer.lockTimer = 42;
        GameContext.tickManager.writeRule(rules, 3);
        GameContext.debugMenu.setValue(17);

        // Every storage and owner is replaced, so nothing set above survives in memory and each
        // value below must come from the files.
        start();
        GameContext.flushAll();

        assertEquals("slot 1, options", 4, GameContext.statsStore.getItem(5));
        assertEquals("slot 2, challenge", 2, GameContext.ruleA.getRank(7));
        assertEquals(55, GameContext.ruleA.getScore(7));
        assertEquals("slot 3", 800000, GameContext.ruleB.getSeconds(1));
        assertEquals(70000L, GameContext.ruleB.getTime(1));
        assertEquals("slot 4", 300000, GameContext.ruleC.getSeconds(2));
        assertEquals("slot 5", 99999, GameContext.ruleD.getSlotScore(0));
        assertEquals(123456L, GameContext.ruleD.getSlotTime(0));
        // updateSlot(2, 8, 88888, 21, 31, 654321L) reads back the level from the second argument,
        // the score from the third, the lines from the fifth and the time from the sixth. The
        // fourth, 21, is not checked.
        assertEquals("slot 6: rank, score, level and the long time each in its own field", 8,
                GameContext.ruleE.getSlotLevel(2));
        assertEquals(88888, GameContext.ruleE.getSlotScore(2));
        assertEquals(31, GameContext.ruleE.getSlotLines(2));
        assertEquals(654321L, GameContext.ruleE.getSlotTime(2));
        // From updateTimer(3, 41, ..., 2), the kind is the first argument, the score the second
        // and the pieces the last.
        assertEquals("slot 7, the pending event score", 3, GameContext.profile.getTimerKind());
        assertEquals(41, GameContext.profile.getTimerScore());
        assertEquals(2, GameContext.profile.getTimerPieces());
        PlayerState read = new PlayerState();
        GameContext.tickManager.readRule(read, 3);
        assertEquals("slot 9, edited rules", 42, read.fieldTimer.lockTimer);
        assertEquals("slot 11", 17, GameContext.debugMenu.getValue());
    }

    @Test
    public void theDateRecordIsReadBackFromItsOwnSlot() throws Exception {
        // a new process: the record's single instance is made anew on this activity
        Field single = RegData.class.getDeclaredField("instance");
        // Clearing the static instance makes getInstance build a new record on this host instead
        // of returning one kept from an earlier test.
        single.setAccessible(true);
        single.set(null, null);
        RegData dates = RegData.getInstance(host);
        dates.setToken(0, "2026".getBytes());
        dates.setToken(1, "12".getBytes());
        dates.setToken(6, "2027".getBytes());
        dates.save();
        // Changing token 0 in memory after the save shows that load replaces it with the stored
        // value.
        dates.setToken(0, "1999".getBytes());
        dates.load();
        assertEquals("2026", new String(dates.getToken(0)));
        assertEquals("2027", new String(dates.getToken(6)));
        // Slot 8's file holds twelve comma-separated tokens in index order, with unset ones
        // written as 00. trim drops characters at or below space, such as zero bytes, around the
        // text.
        assertEquals("2026,12,00,00,00,00,2027,00,00,00,00,00",
                new String(new FileStorage(host, 8).read()).trim());
    }
}
