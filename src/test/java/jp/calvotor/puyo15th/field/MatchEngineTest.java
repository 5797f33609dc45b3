/*
 * Runs pieces of a two-player match on the game's own objects. setUp fills the static GameContext
 * fields as the game wires them and builds the battle screen from asset tables loaded on the test
 * thread. startMatch sets mode, rule and characters and hands each CharacterController its views.
 * It then loads voices, starts MainController, sets up both players' views and calls
 * MainController.resetAll. Tests either place cells with setCellKind, join them with link and step
 * the chain search by hand, or run whole frames with frame to let MainController, the screen and
 * the CPU act.
 */
package jp.calvotor.puyo15th.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import jp.calvotor.puyo15th.action.ActionManager;
import jp.calvotor.puyo15th.resource.android.ZipResourceLoader;
import jp.co.calvotor.puyo15th.google.monthly.PuyoPuyoMain;
import jp.calvotor.puyo15th.animation.frame.BattleScreen;
import jp.calvotor.puyo15th.common.util.ByteUtils;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.contract.Suspendable;
import jp.calvotor.puyo15th.f.loader.ResourceLoader;
import jp.calvotor.puyo15th.field.overlay.FieldView;
import jp.calvotor.puyo15th.field.sprite.ActionTable;
import jp.calvotor.puyo15th.gamestate.GameState;
import jp.calvotor.puyo15th.input2.HitMap;
import jp.calvotor.puyo15th.input2.IdentityKeyState;
import jp.calvotor.puyo15th.gamestate.OpponentTable;
import jp.calvotor.puyo15th.j.stage.StageDataLoader;
import jp.calvotor.puyo15th.j.task.PuyoTaskMode;
import jp.calvotor.puyo15th.registry.CommandRendererFactory;
import jp.calvotor.puyo15th.resource.android.ResourceReleaser;
import jp.calvotor.puyo15th.savecode.SaveCode;
import jp.calvotor.puyo15th.savedata.SaveData;
import jp.calvotor.puyo15th.savedata.option.OptionData;
import jp.calvotor.puyo15th.scene.control.CharacterController;
import jp.calvotor.puyo15th.scene.cutin.CharacterCutinScene;
import jp.calvotor.puyo15th.scene.effect.field.EffectField;
import jp.calvotor.puyo15th.stage.voice.VoiceResourceControllerImpl;
import jp.calvotor.puyo15th.version.DefaultRuleSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A match as MainController runs it: both players' PlayerData, the field in PuyoFieldManager, the
 * falling pair, the chain search and its scoring, nuisance, top-out, the CPU and the fever gauge.
 * The objects are the ones GameContext.initialize builds for a match; no GL or activity is needed.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchEngineTest {

    private PlayerData p0;
    private PlayerData p1;

    @Before
    public void setUp() {
        // GameContext fields are static, so this runs before each test and replaces them, keeping
        // one test's objects out of the next.
        GameContext.assetStore = CommandRendererFactory.create(null);
        GameContext.graphicsLoader = new ResourceReleaser();
        GameContext.resourceLoader = new VoiceResourceControllerImpl(RuntimeEnvironment.getApplication());
        // The sound effect table, as the loading scene requests it.
        GameContext.resourceLoader.applyEffectAt(null, 2, 0);
        GameContext.notifier = new Suspendable() {
            public void pause() { }
            public void setActive(boolean active) { }
        };
        GameContext.timerTask = GameContext.assetStore.createRenderer();
        // The battle screen's animation tables come from the game's own asset files, read by the
        // program's loader through an activity's assets.
        PuyoPuyoMain activity = Robolectric.buildActivity(PuyoPuyoMain.class).get();
        // One IdentityKeyState serves as both keyState and fileStore; the chained assignments
        // below likewise share one object between several fields.
        GameContext.keyState = GameContext.fileStore = new IdentityKeyState(activity);
        GameContext.dataStore = new HitMap(activity);
        GameContext.audioEngine = new ZipResourceLoader(activity);
        GameContext.fontManager = new ResourceLoader(GameContext.audioEngine);
        GameContext.saveSlots = new DefaultRuleSet();
        GameContext.statsStore = new OptionData();
        GameContext.debugMenu = new SaveData();
        GameContext.soundPlayer = new StageDataLoader(GameContext.graphicsLoader);
        GameContext.animationPool = new FieldView(GameContext.assetStore, GameContext.graphicsLoader);
        GameContext.effectPool = new BattleScreen(GameContext.assetStore, GameContext.graphicsLoader);
        GameContext.particleEffects = new CharacterCutinScene[2];
        GameContext.spriteBanks = new CharacterController[2];
        GameContext.bitmapSets = new ActionManager[2];
        for (int i = 0; i < 2; i++) {
            GameContext.particleEffects[i] = new CharacterCutinScene(GameContext.assetStore, GameContext.graphicsLoader, i);
            GameContext.spriteBanks[i] = new CharacterController(i);
            GameContext.bitmapSets[i] = new ActionManager();
        }
        GameContext.messageBox = new EffectField(GameContext.assetStore, GameContext.graphicsLoader);
        // The screen queues its tables on fontManager; calling run directly performs the load on
        // this thread, so the tables are loaded when loadLayer(0) runs.
        GameContext.effectPool.applyEffectAt(GameContext.fontManager, 0, 0);
        GameContext.fontManager.run();
        GameContext.effectPool.loadLayer(0);
        GameContext.gameState = GameContext.slotStore = new GameState();
        GameContext.selectMenu = GameContext.opponentTable = GameContext.slotTable = new OpponentTable();
        GameContext.stages = new PlayerData[] { new PlayerData(0), new PlayerData(1) };
        GameContext.menuScene = new PlayerState();
        GameContext.mainStage = GameContext.mainController = GameContext.saveData = new MainController();
        GameContext.EffectTable = GameContext.settings = new ActionTable();
        GameContext.settings.init();
        GameContext.dataLoader = new PuyoTaskMode();
        GameContext.gameStateA = new SaveCode();
        // p0 and p1 alias the two PlayerData in stages, which the match objects also reach through
        // GameContext.
        p0 = GameContext.stages[0];
        p1 = GameContext.stages[1];
    }

    /** Player 0 plays by input, player 1 is the CPU. */
    private void startMatch(int mode, int rule) {
        GameState gs = GameContext.slotStore;
        gs.setMode(mode);
        gs.setRule(rule);
        gs.setCharacterId(0, 0);
        gs.setCharacterId(1, 1);
        for (int i = 0; i < 2; i++) {
            // As PuyoMainSequence.refreshPlayerField hands each character its poses.
            GameContext.spriteBanks[i].init(GameContext.effectPool.nextPuyoViews[i],
                    GameContext.particleEffects[i].getPoseHandler(), GameContext.effectPool.garbageViews[i],
                    GameContext.effectPool.stageModel);
        }
        // Both characters' voices, as PuyoMainSequence requests them.
        GameContext.resourceLoader.load(GameContext.fontManager, 3, 0);
        GameContext.resourceLoader.load(GameContext.fontManager, 4, 1);
        GameContext.saveData.start(12345);
        for (int i = 0; i < 2; i++) {
            // The views PuyoMainSequence sets up for each player before the round.
            PlayerData p = GameContext.stages[i];
            GameContext.effectPool.showPlayerField(i, GameContext.spriteBanks[i].getViewport(), p.cursor, rule);
            GameContext.effectPool.updatePlayerView(i, GameContext.spriteBanks[i].getViewport(),
                    p.hasDisplayFlag(64), p.pendingNuisance / 30, rule != 7);
            if (!p.chainController.hasState(257)) {
                GameContext.effectPool.updateFrameDisplay(GameContext.spriteBanks[i].getViewport(), i,
                        p.hasDisplayFlag(4096), p.chainController.hasState(2), p.pendingNuisance / 30, rule);
            }
            GameContext.effectPool.enterPlayerState(i);
            GameContext.effectPool.updateBoardSprite(GameContext.spriteBanks[i].getViewport(), i, rule);
        }
        // The round begins, as PuyoMainSequence does once its intro has played.
        MainController.resetAll();
    }

    /** One frame of the match and of the screen that shows it. */
    private static void frame() {
        // Match logic first, then the screen, then each character, as one frame of the game.
        GameContext.saveData.update();
        GameContext.effectPool.update();
        for (int i = 0; i < 2; i++) {
            GameContext.spriteBanks[i].update();
        }
    }

    private static void put(PuyoFieldManager f, int x, int y, int kind) {
        f.setCellKind(x, y, kind);
    }

    private static void link(PuyoFieldManager f) {
        // A cell's index is y * 8 + x, so 24 to 119 covers rows 3 to 14 of all eight columns;
        // tests call this after placing cells and before prepareChainCheck.
        for (int pz = 24; pz < 120; pz++) {
            if (f.cells[pz].getState() != 0 && f.cells[pz].getState() != 7) {
                f.cells[pz].checkConnections();
            }
        }
    }

    private static int count(PuyoFieldManager f, int kind) {
        int n = 0;
        // Counts over all 128 cells, rows outside 3 to 14 included.
        for (int pz = 0; pz < 128; pz++) {
            if (f.cells[pz].getType() == kind) {
                n++;
            }
        }
        return n;
    }

    private static int cell(PuyoFieldManager f, int x, int y) {
        // For example, column 3 row 3, the spawn cell, is index 3 * 8 + 3 = 27.
        return f.cells[(y << 3) + x].getType();
    }

    /** Runs the cell actions until no cell is still animating, as MainController does each frame. */
    private static void settle(PlayerData p) {
        // Capped at 600 rounds, so a field that never goes idle ends the loop; the asserts that
        // follow then fail rather than the test hanging.
        for (int i = 0; i < 600 && !p.chainController.isIdle(); i++) {
            p.chainController.runCellActions();
            p.chainController.updateFallPositions();
        }
    }

    @Test
    public void pairSpawnsMovesRotatesAndLands() {
        startMatch(2, 0);
        FallingPair pair = p0.cursor;
        pair.startNewPair();
        PositionData[] cells = pair.pieces[0].cells;
        // A new pair's pivot starts on row 3.
        assertEquals(3, cells[0].fieldY);
        int pivot = cells[0].fieldX;
        int other = cells[1].fieldX;

        // Flag 2 held for one update moves the pivot from row 3 to row 4; clearState drops it
        // before the next update.
        p0.moveController.addFlags(2);
        pair.updatePiece();
        p0.moveController.clearState();
        assertEquals(4, cells[0].fieldY);

        for (int i = 0; i < 20; i++) {
            pair.updatePiece();
        }
        // Flag 32 for one update, then eight more updates, leaves rotation at 1.
        p0.moveController.addFlags(32);
        pair.updatePiece();
        p0.moveController.clearState();
        for (int i = 0; i < 8; i++) {
            pair.updatePiece();
        }
        assertEquals(1, pair.rotation);

        boolean landed = false;
        for (int i = 0; i < 2000 && !landed; i++) {
            // Flag 8 is set anew before each update, for up to 2000 updates, until updatePiece
            // reports the landing.
            p0.moveController.addFlags(8);
            landed = pair.updatePiece();
        }
        assertTrue(landed);
        settle(p0);
        // Rotated once clockwise, the second cell lies beside the pivot on the bottom row.
        PuyoFieldManager f = p0.chainController;
        assertEquals(pivot, cell(f, 4, 14));
        assertEquals(other, cell(f, 5, 14));
    }

    @Test
    public void aGroupOfTheMinimumSizeVanishesAndASmallerOneDoesNot() {
        startMatch(2, 0);
        PuyoFieldManager f = p0.chainController;
        int min = p0.spawnState.minChain;
        assertEquals(4, min);
        // Four kind-1 cells in column 1 rows 11-14 and three kind-2 cells in column 3 rows 12-14,
        // with column 2 empty between them so the groups never touch.
        for (int i = 0; i < min; i++) {
            put(f, 1, 14 - i, 1);
        }
        for (int i = 0; i < min - 1; i++) {
            put(f, 3, 14 - i, 2);
        }
        link(f);
        f.prepareChainCheck();
        assertTrue(f.beginErase());
        // pieceCount holds the number of cells this erase took: the four of kind 1.
        assertEquals(min, p0.matchState.pieceCount);
        settle(p0);
        assertEquals(0, count(f, 1));
        assertEquals(min - 1, count(f, 2));

        // Three alone do not vanish.
        f.prepareChainCheck();
        assertFalse(f.beginErase());
        assertEquals(min - 1, count(f, 2));
    }

    @Test
    public void aNuisanceCellTouchingTwoPoppedPuyosVanishesOnce() {
        startMatch(2, 0);
        PuyoFieldManager f = p0.chainController;
        // Red L: column 1 rows 12-14 and column 2 row 14. The nuisance at column 2 row 13 touches
        // two of them (left and below).
        put(f, 1, 14, 1);
        put(f, 1, 13, 1);
        put(f, 1, 12, 1);
        put(f, 2, 14, 1);
        put(f, 2, 13, 6);
        link(f);
        f.prepareChainCheck();
        assertTrue(f.beginErase());
        // The nuisance touches two popped cells, yet rowScores[5] reads 1, and both kinds are gone
        // once the field settles.
        assertEquals(1, p0.matchState.rowScores[5]);
        settle(p0);
        assertTrue(f.isIdle());
        assertEquals(0, count(f, 1) + count(f, 6));
    }

    @Test
    public void aTwoStepChainScoresAsTheTablesSay() {
        startMatch(2, 0);
        PuyoFieldManager f = p0.chainController;
        // Red: column 1 rows 12-14 and column 2 row 14. Green: column 1 row 11, column 2 rows
        // 12-13 and column 3 row 14, which join once the red group is gone and they fall.
        put(f, 1, 14, 1);
        put(f, 1, 13, 1);
        put(f, 1, 12, 1);
        put(f, 2, 14, 1);
        put(f, 1, 11, 2);
        put(f, 2, 13, 2);
        put(f, 2, 12, 2);
        put(f, 3, 14, 2);
        link(f);
        ScoreBoard sb = p0.matchState;
        FallState rules = p0.spawnState;
        int expected = 0;
        // Step 1 erases the red group. Then the green in column 1 falls to row 14 and column 2's
        // greens to rows 13-14, joining column 3 row 14 in a group of four for step 2.
        for (int step = 1; step <= 2; step++) {
            f.prepareChainCheck();
            assertTrue("step " + step, f.beginErase());
            assertEquals(step, sb.levelCount);
            assertEquals(4, sb.pieceCount);
            // Recomputes the step's score from the rule tables. The clamp keeps rate within 32 to
            // 31968, so a raw 0 becomes 32, and with speedPercent 0 it adds 40 * 32 >> 5 = 40.
            int rate = ((rules.rowCounts[3] + rules.columnHeights[sb.clearMask]) << 5)
                    + rules.levelTable[step - 1][0];
            rate = Math.max(32, Math.min(31968, rate)) * (100 + rules.speedPercent) / 100;
            expected += 40 * rate >> 5;
            // The expected value is taken before addPieceScore, and both happen before settle
            // clears the group.
            sb.addPieceScore();
            settle(p0);
            // dropPuyos and a second settle let the remaining cells fall, so the next
            // prepareChainCheck sees the new group.
            f.dropPuyos();
            settle(p0);
        }
        assertEquals(expected, sb.getScore());
        assertEquals(0, count(f, 1) + count(f, 2));
    }

    @Test
    public void nuisanceOffsetsTheSendersOwnFirstThenFallsOnTheOpponent() {
        startMatch(2, 0);
        // Player 0 has 5 nuisance pending and sends 8; applyAttack returns the full 8.
        p0.gridState.counts[0] = 5;
        p0.gridState.pendingGarbage = 8;
        assertEquals(8, p0.gridState.applyAttack());
        // Runs both garbage slots until neither is active, at most 600 rounds, so the sent
        // nuisance reaches its targets.
        for (int i = 0; i < 600 && (p0.garbageSlots[0].isActive() || p0.garbageSlots[1].isActive()); i++) {
            p0.garbageSlots[0].update();
            p0.garbageSlots[1].update();
        }
        // Five of the eight cancel player 0's own pending nuisance; three go to player 1.
        assertEquals(0, p0.gridState.total());
        assertEquals(3, p1.gridState.clampedCount(0));

        p1.gridState.prepare();
        // prepare fills clamped, whose first entry is dropped on player 1's field; settle lands it
        // as three kind-6 cells.
        p1.chainController.dropNuisance(p1.gridState.clamped[0]);
        settle(p1);
        assertEquals(3, count(p1.chainController, 6));
        assertEquals(0, p1.gridState.total());
    }

    @Test
    public void aFieldThatTopsOutLosesTheMatch() {
        startMatch(0, 0);
        PuyoFieldManager f = p0.chainController;
        // The spawn cell, column 3 row 3.
        put(f, 3, 3, 1);
        f.setFieldState(0);
        p0.chainController.waitFrames = 0;
        PlayerStateMachine.updateState(p0);
        assertTrue(MainController.isPlayerOut(0));
        // checkDefeat is given p1, the opponent, and returns true once player 0 is out.
        assertTrue(MainController.checkDefeat(p1));
        assertEquals(0x2, MainController.getLosingMask());
        assertFalse(MainController.isPlayerOut(1));
    }

    @Test
    public void theCpuPieceDoesNotSlideIntoAnOccupiedColumn() {
        startMatch(2, 0);
        FallingPair pair = p1.cursor;
        pair.startNewPair();
        PositionData[] cells = pair.pieces[0].cells;
        assertEquals(3, cells[0].fieldY);
        PuyoFieldManager f = p1.chainController;
        // Column 2, left of the spawn column 3, is filled with kind 6 from row 1 to row 14.
        for (int y = 1; y <= 14; y++) {
            put(f, 2, y, 6);
        }
        // A sideways press without a rotation request, into the filled column.
        p1.moveController.addFlags(1);
        pair.updatePiece();
        p1.moveController.clearState();
        // Only the pivot's row is asserted: it stays at spawn row 3 after the press.
        assertEquals(3, cells[0].fieldY);
    }

    @Test
    public void theCpuPlacesItsPair() {
        startMatch(2, 0);
        assertTrue(p1.levelEnabled);
        PuyoFieldManager f = p1.chainController;
        // Two colour cells make the CPU's field non-empty; before then counts colour kinds 1-5 in
        // rows 3-14.
        put(f, 1, 14, 3);
        put(f, 6, 14, 4);
        link(f);
        int before = 0;
        for (int pz = 24; pz < 120; pz++) {
            int t = f.cells[pz].getType();
            if (t >= 1 && t <= 5) {
                before++;
            }
        }
        int after = before;
        // Runs whole frames, at most 3000, until the count of colour cells whose getState2 is 0
        // reaches before + 2, the two cells of one pair.
        for (int i = 0; i < 3000 && after < before + 2; i++) {
            frame();
            after = 0;
            for (int pz = 24; pz < 120; pz++) {
                int t = f.cells[pz].getType();
                if (t >= 1 && t <= 5 && f.cells[pz].getState2() == 0) {
                    after++;
                }
            }
        }
        assertEquals(before + 2, after);
    }

    @Test
    public void theFeverGaugeFillsOnAnOffsetAndFeverStarts() {
        // Rule 2 outside the versus modes loads the fever setup.
        startMatch(0, 2);
        FeverState gauge = p0.speedParams;
        assertTrue(gauge.stepCount > 0);
        assertFalse(p0.hasDisplayFlag(64));
        // One step short of stepCount, so one more step fills the gauge.
        gauge.value = gauge.stepCount - 1;
        // 2 pending of its own against an attack of 3, so part of the attack is offset.
        p0.gridState.counts[0] = 2;
        p0.gridState.pendingGarbage = 3;
        p0.gridState.applyAttack();
        boolean filled = false;
        for (int i = 0; i < 3000 && !p0.chainController.feverMode; i++) {
            frame();
            // finished is collected across the loop, since it is checked on every frame rather
            // than only at the end.
            filled |= gauge.finished;
        }
        assertTrue(filled);
        assertTrue(p0.chainController.feverMode);
        assertEquals(gauge.stepCount, gauge.value);
    }

    @Test
    public void everySeedPageRecordIsSettledAndChainsToItsLengthFromItsKeyCell() throws Exception {
        startMatch(3, 2);
        PuyoFieldManager f = p0.chainController;
        StageDataLoader seeds = GameContext.soundPlayer;
        // pages is private, so it is read by reflection after each level's load.
        Field pages = StageDataLoader.class.getDeclaredField("pages");
        pages.setAccessible(true);
        for (int level = 0; level < 3; level++) {
            // The match's pages, as PuyoMainSequence asks for them.
            seeds.applyEffectAt(GameContext.fontManager, level, 0);
            GameContext.fontManager.run();
            seeds.ensurePagesLoaded();
            // Level 1 is endless fever's, which plays with 3 to 5 colours.
            for (int colors = level == 1 ? 3 : 1; colors <= 5; colors++) {
                // pages holds one page per colour count, indexed by colors - 1.
                byte[] page = ((byte[][]) pages.get(seeds))[colors - 1];
                p0.cursor.colorSource.colorCount = colors;
                // Each page starts with two little-endian shorts, the lowest and highest chain
                // length it holds.
                for (int n = ByteUtils.readUnsignedShortLE(page, 0); n <= ByteUtils.readUnsignedShortLE(page, 2); n++) {
                    String at = "level " + level + ", " + colors + " colours, " + n + "-chain";
                    // Field and levelCount are reset so each record is checked on its own.
                    f.resetAll();
                    p0.matchState.levelCount = 0;
                    seeds.load(p0, n, 1);
                    settle(p0);
                    for (int x = 1; x < 7; x++) {
                        for (int y = 3; y < 15; y++) {
                            int t = cell(f, x, y);
                            // Every cell's type is at most colors. A non-empty cell must lie below
                            // row 4 with a non-empty cell under it, so the loaded field is already
                            // settled.
                            assertTrue(at + ": " + t + " at " + x + "," + y, t <= colors
                                    && (t == 0 || y > 4 && cell(f, x, y + 1) != 0));
                        }
                    }
                    f.prepareChainCheck();
                    // Nothing may vanish before the key piece is added.
                    assertFalse(at, f.beginErase());
                    // The header's cell: a piece of its colour on its column completes the key group.
                    int key = seeds.selectPage(colors, n, 0);
                    // key is a cell index: key & 7 is its column, and a cell of the key cell's
                    // kind goes on that column's top free row.
                    put(f, key & 7, f.findTopFreeRow(key & 7), f.cells[key].getType());
                    link(f);
                    int steps = 0;
                    // Up to 20 erase steps; the loop stops at the first step where nothing
                    // vanishes, so steps ends as the chain length.
                    for (; steps < 20; steps++) {
                        f.prepareChainCheck();
                        if (!f.beginErase()) {
                            break;
                        }
                        settle(p0);
                        f.dropPuyos();
                        settle(p0);
                    }
                    assertEquals(at, n, steps);
                    assertEquals(at, n, p0.matchState.levelCount);
                }
            }
        }
    }
}
