/*
 * Builds the platform-backed services and the scene table that GameContext.initialize relies on,
 * and writes every result straight into GameContext's static fields. initServices runs first. It
 * casts the host screen to the Android and engine types it needs, then creates the storage slots,
 * renderer factory, loaders, version info and network request objects. It also reads
 * GameContext.profile, which initialize sets beforehand. initializeGameScene2 runs after
 * initialize has created gameStateA and gameStateB; it reads the subscription status from the
 * host, stores it in those two objects and fills sceneTable by index. Both methods are
 * package-private, so only classes in this package can call them.
 */
package jp.calvotor.puyo15th.app.context;

import android.app.Activity;
import android.content.Context;

import jp.co.calvotor.puyo15th.google.billing.BillingCallbacks;
import jp.calvotor.puyo15th.api.GameScreen;
import jp.calvotor.puyo15th.api.ScreenLayout;
import jp.calvotor.puyo15th.base_d.android.DBaseForAndroid;
import jp.calvotor.puyo15th.ui.message.ConnectionMessageScreen;
import jp.calvotor.puyo15th.ui.message.RetryRequestConfig;
import jp.calvotor.puyo15th.contract.MessageSink;
import jp.calvotor.puyo15th.contract.StreamLoader;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.debug.DebugUtil;
import jp.calvotor.puyo15th.registry.CommandRendererFactory;
import jp.calvotor.puyo15th.sequence.State;
import jp.calvotor.puyo15th.dialog.DialogController;
import jp.calvotor.puyo15th.dialog.HelpTextTable;
import jp.calvotor.puyo15th.savedata.SaveData;
import jp.calvotor.puyo15th.ranking.ScoreSender;
import jp.calvotor.puyo15th.achievement.sync.AchievementSync;
import jp.calvotor.puyo15th.achievement.sync.AchievementSyncTask;
import jp.calvotor.puyo15th.signin.GoogleSignInTask;
import jp.calvotor.puyo15th.signin2.SignInState;
import jp.calvotor.puyo15th.savedata.option.OptionData;
import jp.calvotor.puyo15th.savedata.game.GameSaveData;
import jp.calvotor.puyo15th.difficulty.DifficultySelect;
import jp.calvotor.puyo15th.game.flow.GamePuyoMainScene;
import jp.calvotor.puyo15th.game.flow.HandSelectScene;
import jp.calvotor.puyo15th.game.flow.ResultScene;
import jp.calvotor.puyo15th.game.flow.VsResultScene;
import jp.calvotor.puyo15th.game.flow.VsRoundScene;
import jp.calvotor.puyo15th.game.flow.VsSlotSelectScene;
import jp.calvotor.puyo15th.result.endless.EndlessResultScene;
import jp.calvotor.puyo15th.katinuki.stage.KatinukiContinueScene;
import jp.calvotor.puyo15th.katinuki.stage.KatinukiStageScene;
import jp.calvotor.puyo15th.katinuki.stage.RouletteFinishScene;
import jp.calvotor.puyo15th.katinuki.stage.RouletteScene;
import jp.calvotor.puyo15th.game.scene.puyo.PuyoPlacementScene;
import jp.calvotor.puyo15th.trial.phase.TrialSequence;
import jp.calvotor.puyo15th.k.e.stage.LoadingScene;
import jp.calvotor.puyo15th.online.login.DefaultLoginHost;
import jp.calvotor.puyo15th.online.login.LoginFlow;
import jp.calvotor.puyo15th.k.e.menu.MenuScene;
import jp.calvotor.puyo15th.k.e.menu.SubscriptionHandler;
import jp.calvotor.puyo15th.game.scene.menu.unlock.DateCheckScene;
import jp.calvotor.puyo15th.scene.rating.RatingScene;
import jp.calvotor.puyo15th.scene.play.PlayScene;
import jp.calvotor.puyo15th.scene.playback.PlaybackScene;
import jp.calvotor.puyo15th.scene.ready.ReadyScene;
import jp.calvotor.puyo15th.charselect.CharSelectSequence;
import jp.calvotor.puyo15th.charselect.state.CharSelectState;
import jp.calvotor.puyo15th.game.stage.StageFlow;
import jp.calvotor.puyo15th.scene.start.DefaultStartSceneListener;
import jp.calvotor.puyo15th.scene.start.StartScene;
import jp.calvotor.puyo15th.puzzle.sound.SoundEffectPlayer;
import jp.calvotor.puyo15th.version.DefaultRuleSet;
import jp.calvotor.puyo15th.version.MonthlyVersionInfo;
import jp.calvotor.puyo15th.version.VersionInfo;
import jp.calvotor.puyo15th.ui.bonus.menu.BonusMenuScreen;
import jp.calvotor.puyo15th.ui.bonus.menu.ButtonIndexMap;
import jp.calvotor.puyo15th.ui.bonus.BonusGaugePage;
import jp.calvotor.puyo15th.ui.bonus.DefaultFrameTable;
import jp.calvotor.puyo15th.playfield.PlayField;
import jp.calvotor.puyo15th.scene.game.playfield.parts.factory.ComponentFactory;
import jp.calvotor.puyo15th.sprite.anim.data.FieldTableSource;
import jp.calvotor.puyo15th.sprite.anim.data.DefaultSequenceSource;
import jp.calvotor.puyo15th.sprite.anim.data.ShapeTableSource;
import jp.calvotor.puyo15th.stage.voice.VoiceResourceControllerImpl;
import jp.calvotor.puyo15th.net.response.RankingContext;
import jp.calvotor.puyo15th.net.response.ServerRequestFlow;
import jp.calvotor.puyo15th.net.time.TimeUrlProvider;
import jp.calvotor.puyo15th.net.subscription.SubscriptionUrlBuilder;
import jp.calvotor.puyo15th.device.DeviceSubscriberId;
import jp.calvotor.puyo15th.device.FileStorage;
import jp.calvotor.puyo15th.device.HttpClient;
import jp.calvotor.puyo15th.device.UrlOpener;
import jp.calvotor.puyo15th.device.VibrationController;
import jp.calvotor.puyo15th.resource.android.ResourceReleaser;
import jp.calvotor.puyo15th.resource.android.ZipResourceLoader;

public class GameInitializer {
    /**
     * The class holds no state; all of its work is done in the static methods.
     */
    protected GameInitializer() {
    }

    /**
     * base must be a ScreenLayout, an Activity, a Context and a DBaseForAndroid at once; a host
     * that lacks any of these fails here with a ClassCastException.
     */
    static void initServices(GameScreen base) {
        GameContext.gameHost = (ScreenLayout) base;
        GameContext.dataBuffers = new FileStorage[12];
        // Each FileStorage gets its own index from 0 to 11, and GameContext.flushAll later reads
        // slots 2 to 6 from this array.
        for (int i = 0; i < GameContext.dataBuffers.length; i++) {
            GameContext.dataBuffers[i] = new FileStorage((Activity) base, i);
        }
        DBaseForAndroid b = (DBaseForAndroid) base;
        GameContext.notifier = new VibrationController(b);
        GameContext.configStore = new HttpClient();
        GameContext.saveStore = new UrlOpener((Activity) base);
        GameContext.sessionData = new DeviceSubscriberId((Context) base);
        // assetStore and graphicsLoader are passed into many renderers and scenes built after this
        // point, here and in GameContext.initialize, so both must be set before those constructors
        // run.
        GameContext.assetStore = CommandRendererFactory.create(b.getRenderer());
        GameContext.audioEngine = new ZipResourceLoader(b);
        GameContext.graphicsLoader = new ResourceReleaser();
        GameContext.resourceLoader = new VoiceResourceControllerImpl((Context) base);
        // The same loader object is later passed to GameContext's SequenceController, so lifecycle
        // events and scene sequencing share it.
        b.setLifecycleListener(GameContext.resourceLoader.getResourceLoader());
        GameContext.soundManager = new MonthlyVersionInfo();
        // loadVersion has to run before getVersion is read for the retry configuration below.
        GameContext.soundManager.loadVersion();
        // resetInstance comes before the TimeUrlProvider.getInstance call that builds
        // DateCheckScene in initializeGameScene2.
        TimeUrlProvider.resetInstance();
        GameScreen baseActivity = GameContext.baseActivity;
        StreamLoader streamLoader = GameContext.configStore;
        MessageSink messageSink = GameContext.saveStore;
        VersionInfo versionInfo = GameContext.soundManager;
        VersionInfo versionInfo2 = GameContext.soundManager;
        VersionInfo versionInfo3 = GameContext.soundManager;
        // The dccheck path comes before the flagcheck path here, while
        // SubscriptionUrlBuilder.configure takes the two in the opposite order, so check each
        // parameter order when editing either call.
        RetryRequestConfig retryRequestConfig = new RetryRequestConfig(baseActivity, streamLoader, messageSink, "./puyopuyo_15th.dccheck", "./puyopuyo_15th.flagcheck", "puyopuyo_15th", GameContext.soundManager.getVersion());
        GameContext.rankingStore = new ConnectionMessageScreen(retryRequestConfig);
        VersionInfo versionInfo4 = GameContext.soundManager;
        VersionInfo versionInfo5 = GameContext.soundManager;
        VersionInfo versionInfo6 = GameContext.soundManager;
        VersionInfo versionInfo7 = GameContext.soundManager;
        VersionInfo versionInfo8 = GameContext.soundManager;
        // configure is called before getInstance2 below reads the builder for the ranking context.
        SubscriptionUrlBuilder.configure("./puyopuyo_15th.flagcheck", "./puyopuyo_15th.dccheck", "./puyopuyo_15th.event_ranking", "./puyopuyo_15th.ranking_master", "puyopuyo_15th");
        StreamLoader streamLoader2 = GameContext.configStore;
        MessageSink messageSink2 = GameContext.saveStore;
        GameSaveData gameSaveData = GameContext.profile;
        SubscriptionUrlBuilder instance = SubscriptionUrlBuilder.getInstance2();
        // Uses GameContext.profile, which GameContext.initialize assigns just before it calls this
        // method; calling initServices on its own would pass null here.
        GameContext.rankingTable = new ServerRequestFlow(new RankingContext(streamLoader2, messageSink2, gameSaveData, instance), SoundEffectPlayer.getInstance());
        GameContext.eventRanking = new ScoreSender();
        // All four RuleSet fields share this one DefaultRuleSet.
        GameContext.ruleState = GameContext.progress = GameContext.saveDataTable = GameContext.saveSlots = new DefaultRuleSet();
        GameContext.iconRenderer = new BonusMenuScreen(GameContext.assetStore, GameContext.graphicsLoader, new ButtonIndexMap());
        GameContext.puyoRenderer = new PlayField(GameContext.assetStore, GameContext.graphicsLoader, new ComponentFactory(), new ShapeTableSource(), new FieldTableSource(), new DefaultSequenceSource());
        GameContext.bgRenderer = new BonusGaugePage(new DefaultFrameTable());
        // One AchievementSync serves as both tableRenderer and achievementSync, so flushAll's
        // loadOrReset and applyRecords calls act on this object.
        GameContext.tableRenderer = GameContext.achievementSync = new AchievementSync();
        GameContext.debugMenu = new SaveData();
        GameContext.statsStore = new OptionData();
        GameContext.purchaseManager = new DialogController(new HelpTextTable());
    }

    /**
     * Must run after initServices and after GameContext.initialize has created gameStateA and
     * gameStateB, because the code below writes to those objects and builds scenes from
     * assetStore, graphicsLoader and TimeUrlProvider.
     */
    static void initializeGameScene2(GameScreen base) {
        // Both flags start as false and stay false for a host without BillingCallbacks, unless
        // debug mode forces isSubscribed2 to true.
        boolean isSubscribed = false;
        boolean isSubscribed2 = false;
        // 41 slots, indices 0 to 40. Indices 0, 17, 24 to 29 and 36 to 40 are never assigned and stay null.
        GameContext.sceneTable = new State[41];
        GameContext.eventQueue = new LoadingScene();
        DebugUtil.isEnabled();
        // eventQueue is prepared here, and GameContext later passes it, together with sceneTable,
        // into its SequenceController.
        GameContext.eventQueue.prepare();
        if (base instanceof BillingCallbacks) {
            BillingCallbacks iPuyo15thGoogleSubscriptionsInterface = (BillingCallbacks) base;
            // isSubscribed2 takes the isReady result and drives setActive and setEnabled, while
            // isSubscribed below feeds only setChecked.
            isSubscribed2 = iPuyo15thGoogleSubscriptionsInterface.isReady();
            if (DebugLog.enabled) {
                DebugLog.logTagged(GameInitializer.class.getSimpleName() + "#initializeGameScene(IBase)", new StringBuilder("Google月額版ゲームシーン初期化時の会員状態設定 = [").append(isSubscribed2 ? "会員" : "非会員").append("]").toString());
            }
            isSubscribed = iPuyo15thGoogleSubscriptionsInterface.isSubscribed();
        } else if (DebugLog.enabled) {
            DebugLog.logTagged(GameInitializer.class.getSimpleName() + "#initializeGameScene(IBase)", "Google月額版ゲームシーン初期化時の会員状態設定(エラー) : baseがIPuyo15thGoogleSubscriptionsListenerじゃない！");
        }
        // Debug mode overrides only isSubscribed2; isSubscribed keeps the value read from the
        // host, or false.
        if (DebugUtil.debugMode) {
            DebugLog.logTagged(GameInitializer.class.getSimpleName() + "#initializeGameScene(IBase)", "※デバッグ起動：会員状態 = [会員] を強制的に設定");
            isSubscribed2 = true;
        }
        GameContext.gameStateA.setActive(isSubscribed2);
        // The full version (every single-player mode) is the subscription in this build.
        GameContext.gameStateB.setEnabled(isSubscribed2);
        GameContext.gameStateA.setChecked(isSubscribed);
        GameContext.sceneTable[1] = new PlaybackScene();
        GameContext.sceneTable[2] = new StartScene(new DefaultStartSceneListener());
        GameContext.sceneTable[3] = new MenuScene(new SubscriptionHandler());
        GameContext.sceneTable[4] = new DifficultySelect();
        GameContext.sceneTable[25] = new jp.calvotor.puyo15th.difficulty.EventInfoScene();
        GameContext.sceneTable[5] = new ReadyScene();
        GameContext.sceneTable[6] = new PlayScene();
        GameContext.sceneTable[8] = new CharSelectSequence();
        GameContext.sceneTable[9] = new CharSelectState();
        GameContext.sceneTable[7] = new LoginFlow(new DefaultLoginHost());
        GameContext.sceneTable[10] = new VsRoundScene();
        GameContext.sceneTable[11] = new KatinukiContinueScene();
        GameContext.sceneTable[12] = new KatinukiStageScene();
        GameContext.sceneTable[13] = new RouletteScene();
        GameContext.sceneTable[14] = new RouletteFinishScene();
        GameContext.sceneTable[15] = new GamePuyoMainScene();
        GameContext.sceneTable[16] = new ResultScene();
        GameContext.sceneTable[18] = new VsResultScene();
        GameContext.sceneTable[20] = new VsSlotSelectScene();
        GameContext.sceneTable[21] = new PuyoPlacementScene();
        GameContext.sceneTable[19] = new EndlessResultScene();
        GameContext.sceneTable[22] = new HandSelectScene();
        GameContext.sceneTable[23] = new TrialSequence(GameContext.assetStore, GameContext.graphicsLoader);
        GameContext.sceneTable[30] = new AchievementSyncTask();
        GameContext.sceneTable[31] = new StageFlow();
        GameContext.sceneTable[32] = new DateCheckScene(TimeUrlProvider.getInstance());
        GameContext.sceneTable[33] = new RatingScene();
        GameContext.sceneTable[34] = new SignInState();
        // Takes the object stored at index 7, so LoginFlow must be assigned before this line; the
        // slots are filled out of numeric order, and this entry depends on that order.
        GameContext.sceneTable[35] = new GoogleSignInTask(GameContext.sceneTable[7]);
        // 36 to 40 are the debug pages, which this build does not hold; nothing selects them.
    }
}
