package jp.co.calvotor.puyo15th.google.monthly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.field.FallingPair;
import jp.calvotor.puyo15th.field.PlayerData;
import jp.calvotor.puyo15th.ranking2.ChallengeRecords;
import jp.calvotor.puyo15th.sprite2.SpriteList;
import jp.calvotor.puyo15th.util.serial.Serializer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The match jobs as a non-member plays them from the launcher, with Play as the host.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchJobsTest {
    private final Play play = new Play();

    @After
    public void tearDown() throws Exception {
        play.close();
    }

    private void toSinglePlayerMenu() throws Exception {
        play.toMenu();
        play.step("cancel"); // the first visit's help
        play.step("wait 10");
        leaveBy("touch 0", "4");
    }

    /** Repeats the step until the scene on top is the given one (a row takes a tap to select and one to decide). */
    private void leaveBy(String step, String to) throws Exception {
        for (int i = 0; i < 12 && !to.equals(play.sceneIndex()); i++) {
            play.step(step);
            play.step("wait 20");
        }
        play.step("until " + to + " 300");
        assertEquals("scenes " + play.scenes, to, play.sceneIndex());
    }

    private void toWinStreakMatch() throws Exception {
        toSinglePlayerMenu();
        winStreakMatch();
    }

    private void winStreakMatch() throws Exception {
        leaveBy("touch 0", "10"); // win streak
        play.step("wait 20");
        leaveBy("touch 0", "13"); // the first character, then the stage intro
        play.step("wait 100");
        leaveBy("touch 0", "15"); // stops the roulette, then goes on
    }

    /** The options' control type (line 2) set to type, keys 0, flick 1, touch 2, then a win-streak match. */
    private void winStreakMatchWithControlType(int type) throws Exception {
        play.toMenu();
        play.step("cancel");
        leaveBy("touch 3", "6"); // options
        play.step("wait 30");
        play.step("ok");
        play.step("touch 15"); // control type: the cursor moves there
        for (int i = 0; i < type; i++) {
            play.step("touch 15"); // the next type: keys -> flick -> touch
        }
        assertEquals(type, GameContext.statsStore.getItem(2));
        play.step("touch 9");
        leaveBy("touch 9", "3");
        play.step("wait 10");
        leaveBy("touch 0", "4");
        winStreakMatch();
    }

    /** The player's pair (player 1) once it is under control. */
    private FallingPair playersPair() throws Exception {
        FallingPair pair = GameContext.stages[0].cursor;
        for (int i = 0; i < 100 && !pair.controlling; i++) {
            play.step("wait 2");
        }
        assertTrue("the pair comes under control", pair.controlling);
        return pair;
    }

    /** Steps until the player's field falls away (state 5), the CPU having won. */
    private void untilThePlayersFieldFalls() throws Exception {
        for (int i = 0; i < 400 && GameContext.spriteBanks[0].getState() != 5; i++) {
            play.step("wait 10");
        }
        assertEquals("the player's field falls away", 5, GameContext.spriteBanks[0].getState());
    }

    /** The touch selector's mark over the tapped cell. */
    private static SpriteList touchMark() throws Exception {
        Field selector = GameContext.messageBox.getClass().getDeclaredField("selector");
        selector.setAccessible(true);
        Object cells = selector.get(GameContext.messageBox);
        Field counter = cells.getClass().getDeclaredField("counter");
        counter.setAccessible(true);
        return (SpriteList) counter.get(cells);
    }

    /** The column whose top cell has the given colour, else the first empty one, else column 1. */
    private static int columnFor(PlayerData player, int colour) {
        int empty = 0;
        for (int x = 1; x < 7; x++) {
            int y = 2;
            while (y < 15 && player.chainController.cells[(y << 3) + x].getType() == 0) {
                y++;
            }
            int top = y < 15 ? player.chainController.cells[(y << 3) + x].getType() : 0;
            if (top == colour && y > 4) {
                return x;
            }
            empty = top == 0 && empty == 0 ? x : empty;
        }
        return empty > 0 ? empty : 1;
    }

    @Test
    public void flickControlsMoveTurnAndDropThePairAndItsGroupsVanish() throws Exception {
        winStreakMatchWithControlType(1); // flick
        FallingPair pair = playersPair();
        assertEquals(3, pair.pieces[0].cells[0].fieldY);
        play.step("drag 200 200 160 200"); // a swipe to the left: one column
        assertEquals(2, pair.pieces[0].cells[0].fieldY);
        play.step("touch 0"); // a tap on the left half turns the pair
        play.step("wait 10");
        int turned = pair.rotation;
        assertTrue("rotation " + turned, turned == 1 || turned == 3);
        int[] columns = new int[2];
        int[] colours = new int[2];
        for (int i = 0; i < 2; i++) {
            columns[i] = pair.pieces[0].cells[i].fieldY;
            colours[i] = pair.pieces[0].cells[i].fieldX;
        }
        assertTrue("side by side", columns[0] != columns[1]);
        play.step("drag 200 100 200 180"); // a flick down drops it
        play.step("wait 10");
        for (int i = 0; i < 2; i++) {
            int y = 0;
            while (y < 15 && GameContext.stages[0].chainController.cells[(y << 3) + columns[i]].getType() == 0) {
                y++;
            }
            assertEquals("column " + columns[i] + Play.fields(), colours[i],
                    GameContext.stages[0].chainController.cells[(y << 3) + columns[i]].getType());
        }
        // the player stacks each pair on its lower colour until a group of four vanishes
        PlayerData player = GameContext.stages[0];
        for (int n = 0; n < 24 && player.matchState.totalVanish == 0 && "15".equals(play.sceneIndex()); n++) {
            pair = playersPair();
            int column = columnFor(player, pair.pieces[0].cells[0].fieldX);
            for (int i = 0; i < 6 && pair.controlling && pair.pieces[0].cells[0].fieldY != column; i++) {
                play.step(pair.pieces[0].cells[0].fieldY < column ? "drag 200 200 240 200" : "drag 200 200 160 200");
            }
            play.step("drag 200 100 200 180");
            play.step("wait 10");
        }
        play.step("wait 30");
        assertTrue("a group vanished" + Play.fields(), player.matchState.totalVanish >= 4);
        // ten points a piece, by the chain's rate
        assertTrue("and scored" + Play.fields(), player.matchState.totalScore >= 40);
    }

    @Test
    public void touchControlsSendThePairTowardsTheTappedCell() throws Exception {
        winStreakMatchWithControlType(2); // touch
        FallingPair pair = playersPair();
        int column = pair.pieces[0].cells[0].fieldY;
        play.step("tap 390 345"); // the first cell of the touch selector, left of the pair
        play.step("wait 10");
        assertTrue("column " + pair.pieces[0].cells[0].fieldY + Play.fields(), pair.pieces[0].cells[0].fieldY < column);
        play.hold(390, 345); // a finger kept on that cell
        assertTrue("the held cell is marked", touchMark().isEnabled());
        untilThePlayersFieldFalls();
        assertFalse("the mark goes with the player's field", touchMark().isEnabled());
    }

    @Test
    public void aMemberWhoLosesContinuesTheSameStageAndEndsTheRunWithTheTotalRank() throws Exception {
        OnlineJobsTest.subscribe();
        toWinStreakMatch();
        int opponent = GameContext.slotStore.getCharacterId(1);
        play.step("until 18 4000"); // the CPU wins the untouched match
        play.step("until 11 800");
        assertEquals("scenes " + play.scenes, "11", play.sceneIndex());
        List<String> seen = play.scenes;
        assertTrue("achievements synced after the result: " + seen, seen.indexOf("30") > seen.indexOf("18"));
        for (int i = 0; i < 12 && GameContext.menuState.getCursorIndex() != 1; i++) {
            play.step("touch 1"); // the cursor on "give up"
            play.step("wait 20");
        }
        assertEquals(1, GameContext.menuState.getCursorIndex());
        leaveBy("touch 0", "13"); // back on "continue", then continue: the roulette of the same stage
        assertEquals(0, GameContext.slotTable.index);
        assertEquals(opponent, GameContext.slotStore.getCharacterId(1));
        assertEquals("the continue is counted", 1, GameContext.slotTable.turns);
        play.step("wait 100");
        leaveBy("touch 0", "15");
        playersPair(); // the round has begun
        // the test stands in for six won rounds, and fills the CPU's column 3 up to its top
        GameContext.slotTable.index = 6;
        for (int y = 3; y < 15; y++) {
            GameContext.stages[1].chainController.cells[(y << 3) + 3].setState(6);
        }
        play.step("until 18 2000"); // the player wins the last round
        play.step("until 12 1000");
        leaveBy("touch 0", "14"); // the closing stage intro, then the total rank
        play.step("until 30 600");
        play.step("until 14 600");
        leaveBy("touch 0", "2");
        leaveBy("touch 0", "3");
        seen = play.scenes.subList(play.scenes.lastIndexOf("13"), play.scenes.lastIndexOf("2") + 1);
        assertEquals(Arrays.asList("13", "15", "18", "30", "18", "15", "12", "14", "30", "14", "2"), seen);
        // the run's rank is kept in the saved records
        ChallengeRecords saved = new ChallengeRecords();
        Serializer.readFromBuffer(saved, GameContext.dataBuffers[2].read());
        assertEquals(GameContext.slotTable.getSum(), saved.getRank(GameContext.slotStore.getCharacterId(0)));
    }

    @Test
    public void pauseMenuGoesOnThenQuitsToTheTrialDialog() throws Exception {
        toWinStreakMatch();
        play.step("wait 100");
        play.step("back"); // pauses
        assertEquals("scenes " + play.scenes, "16", play.sceneIndex());
        play.step("wait 60");
        assertEquals("the menu waits for a choice", "16", play.sceneIndex());
        leaveBy("touch 0", "15"); // go on: the menu pops back to the match
        assertEquals("15", play.sceneIndex());
        play.step("wait 30");
        play.step("back");
        assertEquals("16", play.sceneIndex());
        play.step("wait 30");
        leaveBy("touch 1", "23"); // quit: a non-member is shown the trial dialog
    }

    @Test
    public void winStreakRunsCharacterRouletteMatchResultThenTheTrialDialog() throws Exception {
        toWinStreakMatch();
        play.step("until 18 4000"); // the CPU wins the untouched match
        assertEquals("scenes " + play.scenes, "18", play.sceneIndex());
        play.step("until 23 600"); // a non-member gets the trial dialog after the game
        assertEquals("scenes " + play.scenes, "23", play.sceneIndex());
        play.step("wait 60");
        leaveBy("touch 1", "2"); // close: back to the title
        List<String> seen = play.scenes;
        assertTrue("in order: " + seen, seen.indexOf("4") < seen.indexOf("10") && seen.indexOf("10") < seen.indexOf("13")
                && seen.indexOf("13") < seen.indexOf("15") && seen.indexOf("15") < seen.indexOf("18"));
    }
}
