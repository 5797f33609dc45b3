/*
 * Keeps the game's shared services, save records, renderers and scenes in static fields, so any
 * code can reach them without passing references around. initialize must run once before anything
 * reads these fields. It stores the host screen and builds the objects that need nothing else. It
 * then calls GameInitializer.initServices to create the storage slots, renderer factory and
 * loaders, and builds the scene objects on top of those. Next,
 * GameInitializer.initializeGameScene2 fills the scene table, and the table is wrapped in the
 * sequence controller. flushAll reads saved data back into the record objects, so it needs
 * initialize to have finished first.
 */
package jp.calvotor.puyo15th.app.context;

import jp.calvotor.puyo15th.scene.effect.EffectLayer;
import jp.calvotor.puyo15th.scene.effect.field.EffectField;
import jp.calvotor.puyo15th.resource.api.ResourceSource;
import jp.calvotor.puyo15th.resource.api.ResultHandler;
import jp.calvotor.puyo15th.api.GameScreen;
import jp.calvotor.puyo15th.api.ScreenLayout;
import jp.calvotor.puyo15th.contract.Completable;
import jp.calvotor.puyo15th.contract.ByteCodec;
import jp.calvotor.puyo15th.contract.MessageSink;
import jp.calvotor.puyo15th.contract.StreamLoader;
import jp.calvotor.puyo15th.contract.Suspendable;
import jp.calvotor.puyo15th.input2.HitMap;
import jp.calvotor.puyo15th.input2.IdentityKeyState;
import jp.calvotor.puyo15th.util.serial.Serializer;
import jp.calvotor.puyo15th.math.Rect;
import jp.calvotor.puyo15th.registry.RendererFactory;
import jp.calvotor.puyo15th.sequence.SequenceController;
import jp.calvotor.puyo15th.sequence.StageState;
import jp.calvotor.puyo15th.sequence.State;
import jp.calvotor.puyo15th.field.MainController;
import jp.calvotor.puyo15th.field.PlayerData;
import jp.calvotor.puyo15th.field.PlayerState;
import jp.calvotor.puyo15th.action.ActionManager;
import jp.calvotor.puyo15th.field.sprite.ActionTable;
import jp.calvotor.puyo15th.j.stage.StageDataLoader;
import jp.calvotor.puyo15th.j.task.PuyoTaskMode;
import jp.calvotor.puyo15th.menu.DebugMenu;
import jp.calvotor.puyo15th.dialog.DialogController;
import jp.calvotor.puyo15th.savedata.SaveData;
import jp.calvotor.puyo15th.puzzle.control.PairPlacer;
import jp.calvotor.puyo15th.chain.BoardState;
import jp.calvotor.puyo15th.savedata.flag.FlagSaveData;
import jp.calvotor.puyo15th.savedata.option.OptionItems;
import jp.calvotor.puyo15th.savedata.game.GameSaveData;
import jp.calvotor.puyo15th.ranking2.ChallengeRecords;
import jp.calvotor.puyo15th.ranking2.RankingSet;
import jp.calvotor.puyo15th.ranking2.ScoreRecords;
import jp.calvotor.puyo15th.ranking2.SecondaryRankingSet;
import jp.calvotor.puyo15th.ranking2.VsRecords;
import jp.calvotor.puyo15th.rulesave.RuleSaveData;
import jp.calvotor.puyo15th.game.flow.PuyoMainSequence;
import jp.calvotor.puyo15th.game.flow.PuyoSpawnSelector;
import jp.calvotor.puyo15th.k.e.stage.PuyoStage;
import jp.calvotor.puyo15th.game.field.FieldScene;
import jp.calvotor.puyo15th.game.stage.GameScene;
import jp.calvotor.puyo15th.timing.ScrollTimer;
import jp.calvotor.puyo15th.version.RuleSet;
import jp.calvotor.puyo15th.version.VersionInfo;
import jp.calvotor.puyo15th.savecode.SaveCode;
import jp.calvotor.puyo15th.gamestate.GameState;
import jp.calvotor.puyo15th.gamestate.OpponentTable;
import jp.calvotor.puyo15th.game.board.PuyoBoard;
import jp.calvotor.puyo15th.ui.bonus.menu.BonusMenuScreen;
import jp.calvotor.puyo15th.animation.frame.BattleScreen;
import jp.calvotor.puyo15th.scene.control.CharacterController;
import jp.calvotor.puyo15th.scene.cutin.CharacterCutinScene;
import jp.calvotor.puyo15th.animation.finish.FinishEffectScene;
import jp.calvotor.puyo15th.scene.pose.PoseSequence;
import jp.calvotor.puyo15th.playfield.pair.PuyoField;
import jp.calvotor.puyo15th.field.overlay.FieldView;
import jp.calvotor.puyo15th.ui.bonus.BonusGaugePage;
import jp.calvotor.puyo15th.ui.bonus.BonusPackPage;
import jp.calvotor.puyo15th.playfield.PlayField;
import jp.calvotor.puyo15th.stage.event.impl.ResultStageEventHandler;
import jp.calvotor.puyo15th.stage.result.ResultStageHandler;
import jp.calvotor.puyo15th.animation.score.ScoreDigitScene;
import jp.calvotor.puyo15th.stage.voice.VoiceResourceController;
import jp.calvotor.puyo15th.net.counter.IntValueHolder;
import jp.calvotor.puyo15th.net.contract.ConfigTag;
import jp.calvotor.puyo15th.net.contract.ProgressSource;
import jp.calvotor.puyo15th.f.loader.ResourceLoader;
import jp.calvotor.puyo15th.achievement.sync.AchievementSync;
import jp.calvotor.puyo15th.ui.Selectable;
import jp.calvotor.puyo15th.ui.TitleProvider;

public final class GameContext {
    public static ScreenLayout gameHost;
    public static GameScreen baseActivity;
    public static Completable activityRef;
    /**
     * Both names start as the same IdentityKeyState made in initialize; reassigning one later does
     * not change the other, and the same holds for every alias group below.
     */
    public static IdentityKeyState fileStore, keyState;
    public static HitMap dataStore;
    public static SequenceController sceneLoader;
    public static ResourceLoader fontManager;
    public static PairPlacer stringPool;
    public static ScrollTimer uiLayout;
    /**
     * Two ActionManager instances, at indices 0 and 1, created near the end of initialize.
     */
    public static ActionManager[] bitmapSets;
    /**
     * Twelve FileStorage slots created in GameInitializer.initServices, each given its own index;
     * flushAll reads slots 2 to 6, one per record object.
     */
    public static ByteCodec[] dataBuffers;
    public static SaveCode gameStateA;
    public static FlagSaveData gameStateB;
    public static OptionItems statsStore;
    public static GameSaveData profile;
    public static ChallengeRecords ruleA;
    /**
     * Each pair on these four lines starts as one instance made in initialize, so firstModeRecords
     * and ruleB, for example, are the same object that flushAll fills from slot 3.
     */
    public static ScoreRecords ruleB, firstModeRecords;
    public static VsRecords ruleC, secondModeRecords;
    public static RankingSet ruleD, thirdModeRecords;
    public static SecondaryRankingSet ruleE, fourthModeRecords;
    public static RuleSaveData tickManager;
    /**
     * Set in initServices to the same AchievementSync object as achievementSync, so flushAll's
     * loadOrReset and applyRecords calls act on that object.
     */
    public static BoardState tableRenderer;
    public static AchievementSync achievementSync;
    public static SaveData debugMenu;
    /**
     * All four names point at the one DefaultRuleSet created in initServices.
     */
    public static RuleSet saveSlots, saveDataTable, progress, ruleState;
    public static GameState slotStore, gameState;
    /**
     * The three names share the one OpponentTable created in initialize.
     */
    public static OpponentTable slotTable, opponentTable, selectMenu;
    /**
     * Two entries, constructed with index 0 and index 1.
     */
    public static PlayerData[] stages;
    public static PlayerState menuScene;
    public static PuyoMainSequence ruleSet;
    /**
     * The three names share the one MainController created in initialize.
     */
    public static MainController saveData, mainController, mainStage;
    public static ActionTable settings, EffectTable;
    public static PuyoSpawnSelector menuState;
    public static PuyoTaskMode dataLoader;
    public static EffectLayer textureCacheA;
    public static EffectLayer textureCacheB;
    public static StageDataLoader soundPlayer;
    public static FieldView animationPool;
    public static BattleScreen effectPool;
    /**
     * Both arrays hold two entries, and the loop in initialize passes index 0 or 1 into each
     * entry's constructor.
     */
    public static CharacterCutinScene[] particleEffects;
    public static CharacterController[] spriteBanks;
    public static PoseSequence bitmapFonts;
    public static PuyoField dialogs;
    public static FinishEffectScene scoreViews;
    public static ResultStageEventHandler resultBoard;
    public static ResultStageHandler demoScreen;
    public static BonusMenuScreen iconRenderer;
    public static PlayField puyoRenderer;
    public static ScoreDigitScene hudRenderer;
    public static BonusGaugePage bgRenderer;
    public static PuyoBoard cursorRenderer;
    public static BonusPackPage buttonPanel;
    public static jp.calvotor.puyo15th.game.SequenceController inputDevice, loadingScreen;
    public static EffectField messageBox;
    public static PuyoStage networkClient;
    public static FieldScene pieceSetA;
    public static GameScene pieceSetB;
    /**
     * 41 slots filled by GameInitializer.initializeGameScene2 and then handed to sceneLoader;
     * slots that are never assigned stay null.
     */
    public static State[] sceneTable;
    /**
     * A LoadingScene that initializeGameScene2 prepares before sceneLoader is built from it.
     */
    public static StageState eventQueue;
    public static jp.calvotor.puyo15th.registry.Graphics timerTask;
    public static DebugMenu transitionManager;
    public static VoiceResourceController resourceLoader;
    public static Suspendable notifier;
    public static RendererFactory assetStore;
    public static ResourceSource audioEngine;
    public static ResultHandler graphicsLoader;
    public static StreamLoader configStore;
    public static MessageSink saveStore;
    public static VersionInfo soundManager;
    public static TitleProvider sessionData;
    public static Selectable rankingStore;
    /**
     * The only field given a value when the class loads; every other reference stays null until
     * initialize runs.
     */
    public static Rect sharedLock = new Rect();
    public static ConfigTag scoreBoard;
    public static ProgressSource rankingTable;
    public static IntValueHolder eventRanking;
    public static DialogController purchaseManager;
    /**
     * Set to true as the last step of initialize, so it stays false if any earlier construction
     * step throws.
     */
    public static boolean initialized;

    /**
     * Restores saved state into the objects built by initialize; if it is called earlier, it fails
     * on null fields. profile, statsStore, tickManager and debugMenu load themselves, while
     * Serializer fills the five record objects ruleA to ruleE from storage slots 2 to 6, in that
     * order.
     */
    public static void flushAll() {
        profile.load();
        statsStore.load();
        // Each record is restored only when its storage slot holds data
        byte[] challengeData = GameContext.dataBuffers[2].read();
        if (challengeData != null && challengeData.length > 0) {
            Serializer.readFromBuffer(ruleA, challengeData);
        }
        byte[] scoreData = GameContext.dataBuffers[3].read();
        // For example, if slot 3 returns a zero-length array, ruleB keeps the state its
        // constructor gave it, and the following slots are still read.
        if (scoreData != null && scoreData.length > 0) {
            Serializer.readFromBuffer(ruleB, scoreData);
        }
        byte[] vsData = GameContext.dataBuffers[4].read();
        if (vsData != null && vsData.length > 0) {
            Serializer.readFromBuffer(ruleC, vsData);
        }
        byte[] rankingData = GameContext.dataBuffers[5].read();
        if (rankingData != null && rankingData.length > 0) {
            Serializer.readFromBuffer(ruleD, rankingData);
        }
        byte[] secondaryRankingData = GameContext.dataBuffers[6].read();
        if (secondaryRankingData != null && secondaryRankingData.length > 0) {
            Serializer.readFromBuffer(ruleE, secondaryRankingData);
        }
        tickManager.load();
        // Keep this after the slot 2 read and after loadOrReset, so that applyRecords gets both the
        // loaded table and the restored ruleA.
        tableRenderer.loadOrReset();
        tableRenderer.applyRecords(ruleA);
        debugMenu.load();
    }

    /**
     * Must be called once with the host screen before any other field is read.
     * GameInitializer.initServices later casts base to ScreenLayout, Activity, Context and
     * DBaseForAndroid, so base has to be all of those.
     */
    public static void initialize(GameScreen base) {
        baseActivity = base;
        activityRef = base;
        keyState = fileStore = new IdentityKeyState(base);
        dataStore = new HitMap(base);
        textureCacheA = new EffectLayer();
        textureCacheB = new EffectLayer();
        textureCacheA.reset8();
        textureCacheB.reset8();
        transitionManager = new DebugMenu();
        // Created before initServices because that method reads GameContext.profile to build the
        // ranking request context; creating it later would hand that context null.
        profile = new GameSaveData();
        // Fills assetStore, graphicsLoader, audioEngine, resourceLoader and the other services;
        // every constructor below that takes one of them depends on this call having run first.
        GameInitializer.initServices(base);
        fontManager = new ResourceLoader(GameContext.audioEngine);
        timerTask = GameContext.assetStore.createRenderer();
        soundPlayer = new StageDataLoader(GameContext.graphicsLoader);
        animationPool = new FieldView(GameContext.assetStore, GameContext.graphicsLoader);
        effectPool = new BattleScreen(GameContext.assetStore, GameContext.graphicsLoader);
        particleEffects = new CharacterCutinScene[2];
        spriteBanks = new CharacterController[2];
        // i runs over 0 and 1 and is passed into each constructor, giving one cutin scene and one
        // controller per index.
        for (int i = 0; i < 2; i++) {
            particleEffects[i] = new CharacterCutinScene(GameContext.assetStore, GameContext.graphicsLoader, i);
            spriteBanks[i] = new CharacterController(i);
        }
        bitmapFonts = new PoseSequence(GameContext.assetStore, GameContext.graphicsLoader);
        dialogs = new PuyoField(GameContext.assetStore, GameContext.graphicsLoader);
        scoreViews = new FinishEffectScene(GameContext.assetStore, GameContext.graphicsLoader);
        resultBoard = new ResultStageEventHandler(GameContext.assetStore, GameContext.graphicsLoader);
        demoScreen = new ResultStageHandler(GameContext.assetStore, GameContext.graphicsLoader);
        cursorRenderer = new PuyoBoard(GameContext.assetStore, GameContext.graphicsLoader);
        hudRenderer = new ScoreDigitScene(GameContext.assetStore, GameContext.graphicsLoader);
        buttonPanel = new BonusPackPage(GameContext.graphicsLoader);
        // Both names share the one game-package SequenceController, which is a different type from
        // the sceneLoader field's SequenceController.
        loadingScreen = inputDevice = new jp.calvotor.puyo15th.game.SequenceController();
        messageBox = new EffectField(GameContext.assetStore, GameContext.graphicsLoader);
        networkClient = new PuyoStage(GameContext.assetStore, GameContext.graphicsLoader);
        pieceSetA = new FieldScene(GameContext.assetStore, GameContext.graphicsLoader);
        pieceSetB = new GameScene(GameContext.assetStore, GameContext.graphicsLoader);
        // gameStateA and gameStateB have to exist before initializeGameScene2, which writes the
        // subscription flags into them.
        gameStateA = new SaveCode();
        gameStateB = new FlagSaveData();
        ruleA = new ChallengeRecords();
        firstModeRecords = ruleB = new ScoreRecords();
        secondModeRecords = ruleC = new VsRecords();
        thirdModeRecords = ruleD = new RankingSet();
        fourthModeRecords = ruleE = new SecondaryRankingSet();
        tickManager = new RuleSaveData();
        gameState = slotStore = new GameState();
        selectMenu = opponentTable = slotTable = new OpponentTable();
        stages = new PlayerData[2];
        stages[0] = new PlayerData(0);
        stages[1] = new PlayerData(1);
        menuScene = new PlayerState();
        stringPool = new PairPlacer();
        uiLayout = new ScrollTimer();
        mainStage = mainController = saveData = new MainController();
        EffectTable = settings = new ActionTable();
        // settings and EffectTable share this instance, so this init call prepares the table seen
        // through both names.
        settings.init();
        ruleSet = new PuyoMainSequence();
        menuState = new PuyoSpawnSelector();
        dataLoader = new PuyoTaskMode();
        bitmapSets = new ActionManager[2];
        bitmapSets[0] = new ActionManager();
        bitmapSets[1] = new ActionManager();
        // Fills sceneTable and eventQueue, which the next line needs; if this call came after it,
        // SequenceController would receive null for both.
        GameInitializer.initializeGameScene2(base);
        // The resource loader passed here is the same object that initServices registers as the
        // host's lifecycle listener.
        sceneLoader = new SequenceController(base, GameContext.resourceLoader.getResourceLoader(), eventQueue, sceneTable);
        GameContext.initialized = true;
    }
}
