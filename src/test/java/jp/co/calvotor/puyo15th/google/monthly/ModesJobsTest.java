package jp.co.calvotor.puyo15th.google.monthly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import java.lang.reflect.Field;

import jp.calvotor.puyo15th.animation.frame.ClearEffect;
import jp.calvotor.puyo15th.animation.frame.WindowAnimator;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.effect.ValueCounter;
import jp.calvotor.puyo15th.field.Block;
import jp.calvotor.puyo15th.field.FallingPair;
import jp.calvotor.puyo15th.field.PlayerData;
import jp.calvotor.puyo15th.field.PlayerState;
import jp.calvotor.puyo15th.field.PuyoFieldManager;
import jp.calvotor.puyo15th.field.ScoreBoard;
import jp.calvotor.puyo15th.field.overlay.AnimationSet;
import jp.calvotor.puyo15th.field.overlay.ChainAnimation;
import jp.calvotor.puyo15th.field.overlay.FieldView;
import jp.calvotor.puyo15th.j.task.TaskProgress;
import jp.calvotor.puyo15th.net.response.RankingMessages;
import jp.calvotor.puyo15th.rulesave.RuleSaveData;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;
import jp.calvotor.puyo15th.sprite2.NumberDisplay;
import jp.calvotor.puyo15th.sprite2.SpriteList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadows.ShadowDialog;

import standin.GameServer;

/**
 * The single-player menu's other modes as a member plays them from the launcher, with Play as the
 * host: endless.
 */
@RunWith(RobolectricTestRunner.class)
public class ModesJobsTest {
    private Play play = new Play();

    @After
    public void tearDown() throws Exception {
        play.close();
    }

    /** Taps touch area A until the scene on top is the given one (a row takes a tap to select and one to decide). */
    private void leaveBy(int a, String to) throws Exception {
        for (int i = 0; i < 12 && !to.equals(play.sceneIndex()); i++) {
            play.step("touch " + a);
            play.step("wait 10");
        }
        play.step("until " + to + " 300");
        assertEquals("scenes " + play.scenes, to, play.sceneIndex());
        help(24); // the screen's first-visit help, where it has one
        play.step("wait 10");
    }

    /** As a member from the launcher to the single-player menu's row, then that mode's menu. */
    private void toMode(int row, String scene) throws Exception {
        OnlineJobsTest.subscribe();
        play.toMenu();
        assertTrue("member", GameContext.gameStateB.isEnabled());
        help(60); // the first visit's help, then the menu's own
        help(60);
        leaveBy(0, "4");
        if (!scene.equals("4")) {
            leaveBy(row, scene);
        }
    }

    /** Endless puyo from the single-player menu: the character, then the handicap, to the match. */
    private void toEndlessPuyoMatch() throws Exception {
        toMode(1, "5");
        leaveBy(1, "10");
        leaveBy(0, "22");
        handicapToMatch();
    }

    /** The handicap's first choice over the match (a tap selects, a second decides), then the match. */
    private void handicapToMatch() throws Exception {
        help(60); // its help, again on each visit
        handicap(3, 0);
        play.step("until 15 3000");
        play.step("wait 100");
        assertEquals("scenes " + play.scenes, "15", play.sceneIndex());
    }

    /** The handicap screen's own state (game/flow/HandSelectScene): 3 while player 1 chooses, 6 while player 2 does. */
    private static int handicapState() throws Exception {
        Object scene = GameContext.sceneTable[22];
        Field f = scene.getClass().getDeclaredField("state");
        f.setAccessible(true);
        return f.getInt(scene);
    }

    /** Waits until the handicap screen takes a choice in STATE, then taps area A until it has taken it. */
    private void handicap(int state, int a) throws Exception {
        for (int i = 0; i < 600 && "22".equals(play.sceneIndex()) && handicapState() != state; i++) {
            play.step("wait 5");
        }
        for (int i = 0; i < 10 && "22".equals(play.sceneIndex()) && handicapState() == state; i++) {
            play.step("touch " + a); // a tap selects, a second decides
            play.step("wait 5");
        }
        assertTrue("scenes " + play.scenes + ", handicap state " + handicapState(), handicapState() != state);
    }

    /** The number a row of the endless modes shows (FieldView's AnimationSet, part P), or its second line's. */
    private static int row(int part, boolean second) throws Exception {
        Object rows = Play.field(FieldView.class, "effects").get(GameContext.animationPool);
        Object row = ((Object[]) Play.field(AnimationSet.class, "parts").get(rows))[part];
        return ((NumberDisplay) Play.field(ChainAnimation.class, second ? "subCounter" : "mainCounter").get(row)).getValue();
    }

    @Test
    public void endlessPuyoEndsWhenTheFieldFillsThenShowsItsResultAndGoesBackToTheMenu() throws Exception {
        toEndlessPuyoMatch();
        ScoreBoard run = GameContext.stages[0].matchState;
        run.setScore(10000); // a run's score, above the table's best
        run.levelCount = 3; // a 3-chain, as the match records a chain's end
        run.updateRecord(false);
        play.step("until 19 2000"); // untouched, the pairs fill the middle column
        assertEquals("scenes " + play.scenes + Play.fields(), "19", play.sceneIndex());
        play.step("until 30 600"); // the bonus counted and the record checked, the games service's sync
        play.step("until 19 600");
        // the longest chain's row shows it and, on its second line, its bonus, which the total takes
        int chain = run.getMaxLevel();
        assertTrue("longest chain " + chain, chain >= 3);
        assertEquals(chain, row(3, false));
        assertEquals(chain * chain * 2000, row(3, true));
        assertEquals(run.getScore(), row(4, false));
        assertTrue("the total " + run.getScore(), run.getScore() >= 10000 + chain * chain * 2000);
        assertTrue("the record: " + GameContext.ruleC.getSeconds(0), GameContext.ruleC.getSeconds(0) >= 10000);
        for (int i = 0; i < 10 && !"16".equals(play.sceneIndex()); i++) {
            play.step("touch 0"); // a tap goes on to the after-game menu
            play.step("wait 30");
        }
        assertEquals("scenes " + play.scenes, "16", play.sceneIndex());
        play.step("touch 2");
        play.step("wait 5");
        play.step("touch 2"); // the title
        play.step("until 2 300");
        play.step("touch 0"); // skips the opening
        play.step("wait 10");
        play.step("touch 0");
        play.step("until 3 300");
        assertEquals("scenes " + play.scenes, "3", play.sceneIndex());
        int record = GameContext.ruleC.getSeconds(0);
        play.close(); // the app is closed and started again: the record is kept
        play = new Play();
        play.toMenu();
        assertEquals(record, GameContext.ruleC.getSeconds(0));
    }

    @Test
    public void endlessBattleKeepsItsRecordUnderTheRuleItWasPlayedBy() throws Exception {
        toMode(1, "5");
        leaveBy(0, "20"); // its first row, endless battle
        leaveBy(4, "10"); // the first of its three rules, then the character
        leaveBy(0, "15");
        assertEquals(0, GameContext.slotStore.getRule());
        GameContext.stages[0].matchState.setScore(100000); // a run's score, above the rules' seeded bests
        play.step("until 19 6000"); // untouched, the field fills
        assertEquals("scenes " + play.scenes + Play.fields(), "19", play.sceneIndex());
        play.step("until 30 600"); // the bonus counted and the record checked, the games service's sync
        assertTrue("the first rule's record: " + GameContext.ruleB.getSeconds(0), GameContext.ruleB.getSeconds(0) >= 100000);
        assertTrue("the second rule's record: " + GameContext.ruleB.getSeconds(1), GameContext.ruleB.getSeconds(1) < 100000);
    }

    @Test
    public void endlessFeverStartsAtOnceItsSeedChainsToTheAskedLengthWhenItsKeyIsCompletedAndItsEndShowsTheResult() throws Exception {
        toMode(1, "5");
        leaveBy(2, "10");
        leaveBy(0, "22");
        help(60);
        handicap(3, 0);
        play.step("until 15 3000");
        PlayerData p = GameContext.stages[0];
        PuyoFieldManager f = p.chainController;
        for (int i = 0; i < 600 && !f.feverMode; i++) {
            play.step("wait 1");
        }
        assertTrue("fever", f.feverMode);
        assertEquals(0, p.turnCount); // before the first pair
        p.setFlag(64); // the seed's key group takes the next pair's colour, as for the player that draws it in mode 0
        for (int i = 0; i < 600 && f.getFieldState() != 4; i++) {
            play.step("wait 1");
        }
        int asked = f.dropChainLength;
        int key = GameContext.soundPlayer.selectPage(p.cursor.colorSource.colorCount, asked, f.dropPattern);
        int color = p.cursor.pieces[0].cells[0].fieldX;
        assertEquals("the seed's key cell" + Play.fields(), color, f.cells[key].getType());
        p.cursor.pieces[0].cells[1].fieldX = color; // so that the pair's other piece can't join a later step's group early
        play.step("key DPAD_LEFT"); // the pair onto the key group's column, then down
        play.step("wait 5");
        play.step("key DPAD_LEFT");
        play.step("wait 5");
        int chain = 0;
        for (int i = 0; i < 600 && f.getRound() == 0; i++) {
            play.step("key DPAD_DOWN");
            chain = Math.max(chain, p.matchState.levelCount);
        }
        assertEquals("a " + asked + "-chain's seed", Math.min(asked, 6), chain); // the pages' longest is 6
        assertEquals(1, f.getRound()); // the field is cleared for the next round, whose seed lands
        for (int i = 0; i < 600 && f.getFieldState() != 4; i++) {
            play.step("wait 1");
        }
        assertTrue(Play.fields(), placed() > 2);
        p.pendingNuisance = 30; // the fever's last second: its end ends the run, with the result
        play.step("until 19 600");
        assertEquals("scenes " + play.scenes, "19", play.sceneIndex());
    }

    @Test
    public void endlessPauseGoesOnThenRetriesFromTheHandicapThenChangesTheCharacter() throws Exception {
        toEndlessPuyoMatch();
        pauseAndPick(0); // go on
        assertEquals("scenes " + play.scenes, "15", play.sceneIndex());
        pauseAndPick(2); // retry: the match again, from its handicap
        play.step("until 22 600");
        assertEquals("scenes " + play.scenes, "22", play.sceneIndex());
        handicapToMatch();
        pauseAndPick(1); // change character
        assertEquals("scenes " + play.scenes, "10", play.sceneIndex());
    }

    /** Closes the screen's help dialog once it shows (at most N times 5 frames). */
    private void help(int n) throws Exception {
        for (int i = 0; i < n && !(ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()); i++) {
            play.step("wait 5");
        }
        play.step("ok");
    }

    /** Picks the pause menu's choice in touch area A (a tap selects, a second decides). */
    private void pauseAndPick(int a) throws Exception {
        play.step("back");
        play.step("until 16 100");
        assertEquals("scenes " + play.scenes, "16", play.sceneIndex());
        play.step("wait 30");
        for (int i = 0; i < 6 && "16".equals(play.sceneIndex()); i++) {
            play.step("touch " + a); // a tap selects, a second decides
            play.step("wait 10");
        }
        play.step("wait 100");
    }

    @Test
    public void freeBattlePauseGoesOnThenChangesTheCharacter() throws Exception {
        toMode(2, "20");
        leaveBy(0, "21"); // the first rule, to its edit
        toFreeBattleMatch();
        pauseAndPick(0); // continue
        assertEquals("scenes " + play.scenes, "15", play.sceneIndex());
        pauseAndPick(2); // change character (the rule and quit choices: the result's menu, below)
        assertEquals("scenes " + play.scenes, "10", play.sceneIndex());
    }

    @Test
    public void ruleEditShowsTheChosenCharacterOnItsRow() throws Exception {
        toMode(2, "20");
        leaveBy(0, "21");
        play.step("touch 19"); // the first rule's character row (its sixth): a tap picks it, a second steps it
        play.step("wait 10");
        play.step("touch 19");
        play.step("wait 10");
        int y = GameContext.puyoRenderer.layers[9].getY(); // the character's picture, on its row
        play.step("wait 10");
        assertEquals(y, GameContext.puyoRenderer.layers[9].getY());
        assertEquals("21", play.sceneIndex());
    }

    /** From the rule edit (21) with the rule kept, both characters and both handicaps, to the match. */
    private void toFreeBattleMatch() throws Exception {
        leaveBy(8, "10"); // its last entry keeps the rule and goes on to the characters
        charactersToMatch();
    }

    /** From the characters (10), both characters and both handicaps, to the match. */
    private void charactersToMatch() throws Exception {
        play.step("touch 0");
        play.step("wait 10");
        play.step("touch 0"); // player 1
        play.step("wait 30");
        leaveBy(0, "22"); // player 2, then the handicaps over the match
        handicap(3, 1);
        handicap(6, 6); // player 2 chooses once player 1's gauge has run
        play.step("until 15 3000");
        assertEquals("scenes " + play.scenes, "15", play.sceneIndex());
    }

    @Test
    public void freeBattleWithAnEditedRuleEndsInTheResultAndTheRuleIsKept() throws Exception {
        toMode(2, "20");
        leaveBy(0, "21");
        int before = GameContext.menuScene.getValueAt(0, 0);
        play.step("touch 9"); // the rule's first value: a tap picks it, a second steps it up
        play.step("wait 10");
        play.step("touch 9");
        play.step("wait 10");
        int edited = GameContext.menuScene.getValueAt(0, 0);
        assertTrue(before + " -> " + edited, edited != before);
        toFreeBattleMatch();
        assertEquals(edited, GameContext.stages[0].spawnState.clearCount); // the match plays by it
        for (int i = 0; i < 20 && placed() < 4; i++) {
            play.step("wait 50"); // untouched pairs land
        }
        int placed = placed();
        pauseAndPick(3); // retry: the match starts again
        assertEquals("scenes " + play.scenes, "15", play.sceneIndex());
        assertTrue(placed + " " + Play.fields(), placed() < placed);
        for (int i = 0; i < 400 && !"18".equals(play.sceneIndex()); i++) {
            play.step("key DPAD_DOWN"); // player 1 drops each pair at once: the CPU wins two games
            play.step("wait 10");
        }
        assertEquals("scenes " + play.scenes, "18", play.sceneIndex());
        for (int i = 0; i < 20 && !"16".equals(play.sceneIndex()); i++) {
            play.step("touch 0");
            play.step("wait 30");
        }
        play.step("wait 30");
        play.step("touch 1"); // the result's choices: change rule
        play.step("wait 5");
        play.step("touch 1");
        play.step("until 20 2000");
        help(60); // the screen's help
        leaveBy(0, "21");
        assertEquals(edited, GameContext.menuScene.getValueAt(0, 0));
        // the game's own saved rules, as the next start reads them
        RuleSaveData saved = new RuleSaveData();
        saved.load();
        PlayerState rule = new PlayerState();
        saved.readRule(rule, 0);
        assertEquals(edited, rule.getValueAt(0, 0));
    }

    /** The coloured pieces placed in player 1's field (rows 2-14, columns 1-6). */
    private static int placed() {
        int n = 0;
        for (int y = 2; y < 15; y++) {
            for (int x = 1; x < 7; x++) {
                int t = GameContext.stages[0].chainController.cells[(y << 3) + x].getType();
                n += t >= 1 && t <= 5 ? 1 : 0;
            }
        }
        return n;
    }

    /** The text of the dialog on top, or "" when none shows. */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (!(d instanceof AlertDialog) || !d.isShowing()) {
            return "";
        }
        CharSequence m = shadowOf((AlertDialog) d).getMessage();
        return String.valueOf(m != null && m.length() > 0 ? m : Play.message(shadowOf((AlertDialog) d).getView()));
    }

    @Test
    public void eventSendsTheMatchScoreAndShowsItsRankThenTheMenu() throws Exception {
        toMode(3, "4");
        play.step("touch 3");
        play.step("wait 10");
        play.step("touch 3");
        play.step("until 25 100");
        for (int i = 0; i < 6 && !"20".equals(play.sceneIndex()); i++) {
            play.step("wait 30");
            play.step("cancel"); // next: the event's message, ranking and summary pages
        }
        leaveBy(0, "10"); // the event's rule, then the character
        leaveBy(0, "15");
        for (int i = 0; i < 20 && GameContext.stages[0].matchState.getScore() == 0; i++) {
            play.step("key DPAD_DOWN"); // a dropped pair scores
            play.step("wait 10");
        }
        play.step("until 19 6000"); // the match is lost, then the result
        int score = GameContext.stages[0].matchState.getScore();
        String ask = RankingMessages.scoreNoticeMessage(score, true)[1];
        for (int i = 0; i < 40 && !dialogText().contains(ask); i++) {
            play.step("touch 0"); // past the new record
            play.step("wait 20");
        }
        assertTrue(dialogText() + " / " + score, score > 0 && dialogText().endsWith("\n" + score + "点\n"));
        play.step("ok"); // sends it
        for (int i = 0; i < 20 && !dialogText().startsWith(RankingMessages.connectSuccessMessage()[0]); i++) {
            play.step("wait 10");
        }
        play.step("ok");
        play.step("wait 5");
        // the high-score page: the server's rank among the scores sent, the first one
        assertTrue(dialogText(), dialogText().contains(RankingMessages.regionNames[0] + ":       1位/       1人中"));
        play.step("ok");
        for (int i = 0; i < 20 && !"16".equals(play.sceneIndex()); i++) {
            play.step("touch 0");
            play.step("wait 20");
        }
        play.step("wait 30");
        play.step("touch 2");
        play.step("wait 5");
        play.step("touch 2"); // quit
        play.step("until 2 300");
        assertEquals("scenes " + play.scenes, "2", play.sceneIndex());
    }

    @Test
    public void eventWithTheServerDownShowsTheConnectionErrorThenTheMenu() throws Exception {
        toMode(3, "4"); // row 3 is not left: its own scene (25) runs the server's start
        Field f = Play.class.getDeclaredField("server");
        f.setAccessible(true);
        ((GameServer) f.get(play)).stop();
        play.step("touch 3");
        play.step("wait 10");
        play.step("touch 3");
        play.step("until 25 100");
        play.step("wait 60");
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("error dialog", d.isShowing());
        // the flow's own connection error, without a retry
        assertEquals(String.join("\n", RankingMessages.connectErrorMessage(false)) + "\n",
                String.valueOf(shadowOf((AlertDialog) d).getMessage()));
        play.step("ok");
        play.step("until 4 100");
        assertEquals("scenes " + play.scenes, "25", play.scenes.get(play.scenes.size() - 2));
        assertEquals("scenes " + play.scenes, "4", play.sceneIndex());
    }

    @Test
    public void endlessPuzzleOpensATaskCountsItOnceMetAndEndsWhenTheTimeRunsOut() throws Exception {
        toMode(1, "5");
        leaveBy(3, "10");
        leaveBy(0, "22");
        handicapToMatch();
        WindowAnimator hud = GameContext.effectPool.hudPanel;
        SpriteList header = ((SpriteList[]) Play.field(WindowAnimator.class, "headers").get(hud))[0];
        EncodedSprite kind = ((EncodedSprite[]) Play.field(WindowAnimator.class, "blocks").get(hud))[5];
        for (int i = 0; i < 60 && !header.isEnabled(); i++) {
            play.step("wait 5"); // the task's window opens
        }
        TaskProgress task = GameContext.dataLoader.getTaskProgress();
        assertTrue("task window", header.isEnabled() && GameContext.dataLoader.isActive());
        assertEquals(new int[] {356, 355, 358, 357, 359, 361}[task.getMode()], kind.getCurrentIndex());
        Object time = Play.field(ClearEffect.class, "glow").get(GameContext.effectPool.scoreViews[0]);
        assertEquals((GameContext.stages[0].pendingNuisance + 29) / 30, Play.field(ValueCounter.class, "value").get(time));
        // the pair and the field make what meets it as the pair lands in column 3: a group of its
        // count, or a chain of its length (the pair and seven more, then 3 + 1 of a colour a link)
        FallingPair pair = GameContext.stages[0].cursor;
        for (int i = 0; i < 100 && !pair.controlling; i++) {
            play.step("wait 2");
        }
        Block[] cells = GameContext.stages[0].chainController.cells;
        int v = task.getValue(0), a = task.getMode() == 4 ? Math.max(1, task.getValue(1)) : 1;
        pair.pieces[0].cells[0].fieldX = pair.pieces[0].cells[1].fieldX = a;
        for (int k = 0; k < (task.getMode() % 2 == 0 && task.getMode() > 0 ? v - 2 : 7); k++) {
            cells[(14 - k << 3) + 4].setState(a);
        }
        for (int k = 1; task.getMode() < 2 && k < v; k++) {
            cells[(8 - k << 3) + 4].setState(a + k);
            for (int y = 15 - 3 * k; y < 18 - 3 * k; y++) {
                cells[(y << 3) + 5].setState(a + k);
            }
        }
        for (int i = 0; i < 100 && GameContext.dataLoader.getCounter() == 0; i++) {
            play.step("key DPAD_DOWN");
            play.step("wait 5");
        }
        assertEquals("solved" + Play.fields(), 1, GameContext.dataLoader.getCounter());
        assertEquals(1, row(1, false)); // the COUNT row
        int[] to = {1, 5, 2, 6, 4}; // the pairs kept off the middle column until the time is up
        for (int n = 0; n < 600 && "15".equals(play.sceneIndex()); n++) {
            int x = pair.pieces[0].cells[0].fieldY, c = to[placed() / 2 % 5];
            play.step(!pair.controlling || x == c ? "wait 10" : x < c ? "key DPAD_RIGHT" : "key DPAD_LEFT");
        }
        play.step("until 19 600");
        assertEquals("scenes " + play.scenes + Play.fields(), "19", play.sceneIndex());
        assertEquals(0, GameContext.dataLoader.getTimer());
        assertEquals(GameContext.dataLoader.getCounter(), row(1, false));
    }
}
