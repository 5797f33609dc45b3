/*
 * Builds the Android-specific singletons that the rest of the game reads through the static fields
 * of SVar, and fills the table of game scenes. initialize creates the platform services first:
 * save slots, vibration, HTTP, browser, renderer, resource listeners and sound. It then loads the
 * app's initial data and uses its server URLs and IDs to build the pack-open check, the URL
 * creator, and the open-pack and new-ranking clients. After that it builds the 3D menu, title and
 * text resources, plus the achievement, option and help managers, on top of those services.
 * initializeGameScene allocates the scene array, places each scene object at a fixed index and
 * chooses the start scene for the loading root.
 */
package jp.calvotor.puyo15th.puyopuyo.var;

import android.app.Activity;
import android.content.Context;

import jp.calvotor.puyo15th.base_d.android.DBaseForAndroid;
import jp.calvotor.puyo15th.base_if.IBase;
import jp.calvotor.puyo15th.base_if.IScreenDisplayInfo;
import jp.calvotor.puyo15th.core_d.android.DBrowserForAndroid;
import jp.calvotor.puyo15th.core_d.android.DHttpConnectionForAndroid;
import jp.calvotor.puyo15th.core_d.android.DSramForAndroidInternalStorage;
import jp.calvotor.puyo15th.core_d.android.DVibrationForAndroid;
import jp.calvotor.puyo15th.debug.DebugUtil;
import jp.calvotor.puyo15th.debug.scene.DebugGSAnimationTest;
import jp.calvotor.puyo15th.debug.scene.DebugGSHttpTest;
import jp.calvotor.puyo15th.debug.scene.DebugGSMenu;
import jp.calvotor.puyo15th.debug.scene.DebugGSSoundTest;
import jp.calvotor.puyo15th.debug.scene.DebugGSTouchTest;
import jp.calvotor.puyo15th.library_d.android.resource.DResourceDisposeListenerForAndroid;
import jp.calvotor.puyo15th.library_d.android.resource.DResourceLoadListenerForAndroid;
import jp.calvotor.puyo15th.locallibrary.gamescene.IGameScene;
import jp.calvotor.puyo15th.locallibrary.graphics.renderer.DRendererManagerForAndroid;
import jp.calvotor.puyo15th.puyoex_main.data.DAppInitialData_ForPuyoSega;
import jp.calvotor.puyo15th.puyoex_main.data.LimitManagementData_ForPackOpen;
import jp.calvotor.puyo15th.puyoex_main.gameresource.menu3d.GRMenu3d;
import jp.calvotor.puyo15th.puyoex_main.gameresource.menu3d.animtables.ConstTableCreatorGameSelect_ByPoint;
import jp.calvotor.puyo15th.puyoex_main.gameresource.menu3d.animtables.ConstTableCreatorMainMenu_PuyoSega;
import jp.calvotor.puyo15th.puyoex_main.gameresource.menu3d.animtables.ConstTableCreator_PuyoSega;
import jp.calvotor.puyo15th.puyoex_main.gameresource.menu3d.factories.puyosega.GRMenu3dFactories;
import jp.calvotor.puyo15th.puyoex_main.gameresource.sound.DGRSound4Android;
import jp.calvotor.puyo15th.puyoex_main.gameresource.text.GRMenuText;
import jp.calvotor.puyo15th.puyoex_main.gameresource.text.XUtilGRMenuText_ForPuyoSega;
import jp.calvotor.puyo15th.puyoex_main.gameresource.title3d.title.AnimIdDistributorForTitle_PuyoSega;
import jp.calvotor.puyo15th.puyoex_main.gameresource.title3d.title.GRTitle3dTitle;
import jp.calvotor.puyo15th.puyoex_main.gamescene.achievement.dialog.GSAchievementDialog;
import jp.calvotor.puyo15th.puyoex_main.gamescene.achievement.list.GSAchievementList;
import jp.calvotor.puyo15th.puyoex_main.gamescene.connectmenu.GSConnectMenu;
import jp.calvotor.puyo15th.puyoex_main.gamescene.connectmenu.GSNews;
import jp.calvotor.puyo15th.puyoex_main.gamescene.connectmenu.NRGSOpenPackByDc;
import jp.calvotor.puyo15th.puyoex_main.gamescene.game.GSGamePuyoGameMain;
import jp.calvotor.puyo15th.puyoex_main.gamescene.game.GSGamePuyoHandiSelect;
import jp.calvotor.puyo15th.puyoex_main.gamescene.game.GSGamePuyoPause;
import jp.calvotor.puyo15th.puyoex_main.gamescene.game.GSGamePuyoVSResult;
import jp.calvotor.puyo15th.puyoex_main.gamescene.game.GSGameSelectCharacter;
import jp.calvotor.puyo15th.puyoex_main.gamescene.game.GSGameSelectRule;
import jp.calvotor.puyo15th.puyoex_main.gamescene.game.free.GSGameFree02_RuleEdit;
import jp.calvotor.puyo15th.puyoex_main.gamescene.game.katinuki.GSGameKatinuki00_Continue;
import jp.calvotor.puyo15th.puyoex_main.gamescene.game.katinuki.GSGameKatinuki01_ManzaiDemo;
import jp.calvotor.puyo15th.puyoex_main.gamescene.game.katinuki.GSGameKatinuki02_Roulette;
import jp.calvotor.puyo15th.puyoex_main.gamescene.game.katinuki.GSGameKatinuki03_TotalRank;
import jp.calvotor.puyo15th.puyoex_main.gamescene.game.tokoton.GSGamePuyoTokoResult;
import jp.calvotor.puyo15th.puyoex_main.gamescene.game.trial.GSGamePuyoTrialWebTo;
import jp.calvotor.puyo15th.puyoex_main.gamescene.hitopuyomenu.GSHitopuyoMenu;
import jp.calvotor.puyo15th.puyoex_main.gamescene.loadcommon.GSLoadCommon;
import jp.calvotor.puyo15th.puyoex_main.gamescene.mainmenu.GSMainMenu;
import jp.calvotor.puyo15th.puyoex_main.gamescene.mainmenu.XUtilGSMainMenu_ForPuyoSega;
import jp.calvotor.puyo15th.puyoex_main.gamescene.newranking.NRGSNewRankingInfo;
import jp.calvotor.puyo15th.puyoex_main.gamescene.option.GSOption;
import jp.calvotor.puyo15th.puyoex_main.gamescene.reg.GSReg;
import jp.calvotor.puyo15th.puyoex_main.gamescene.score.GSScore;
import jp.calvotor.puyo15th.puyoex_main.gamescene.score.XUtilGSScore_ForPuyoSega;
import jp.calvotor.puyo15th.puyoex_main.gamescene.segalogo.GSPuyoLogo;
import jp.calvotor.puyo15th.puyoex_main.gamescene.titel.GSTitle;
import jp.calvotor.puyo15th.puyoex_main.gamescene.titel.XUtilGSTitle_ForPuyoSega;
import jp.calvotor.puyo15th.puyoex_main.gamescene.tokotonmenu.GSTokotonMenu;
import jp.calvotor.puyo15th.puyoex_main.gpgs.savedata.achievement.IncrementAchievementHistoryGPGS;
import jp.calvotor.puyo15th.puyoex_main.help.HelpManager;
import jp.calvotor.puyo15th.puyoex_main.help.XHelpMessage_ForPuyoSega;
import jp.calvotor.puyo15th.puyoex_main.savedata.achievement.AchievementManager;
import jp.calvotor.puyo15th.puyoex_main.savedata.optiondata.OptionData;
import jp.calvotor.puyo15th.puyoex_main.system.NRSystemSoundSePlayer;
import jp.calvotor.puyo15th.puyosega.puyo15th.NRDOpenPackByDcDefault;
import jp.calvotor.puyo15th.puyosega.puyo15th.NRNewRankingDefault;
import jp.calvotor.puyo15th.puyosega.puyo15th.NRParamForNewRanking;
import jp.calvotor.puyo15th.puyosega.puyo15th.NRParamForOpenPackByDc;
import jp.calvotor.puyo15th.puyosega.puyo15th_d.NRUrlCreatorForAndroid;
import jp.calvotor.puyo15th.puyosega.puyo15th_ranking.RankingConnectNon;
import jp.calvotor.puyo15th.puyosega_android.DMemberCheckAndroidForPuyopuyo15th;
import jp.calvotor.puyo15th.puyosega_android.DMemberCheckParamAndroidForPuyopuyo15th;

/**
 * Holds only static setup methods, so the class keeps no state of its own and writes everything
 * into SVar.
 */
public class DSVar_ForAndroid_PuyoSega {

    /**
     * 初期化します.
     */
    static void initialize(IBase pBase) {
        // The same pBase object is cast to IScreenDisplayInfo, Activity, DBaseForAndroid and
        // Context in this method, so it must implement all of them or a ClassCastException is
        // thrown partway through setup.
        SVar.screenDisplayInfo = (IScreenDisplayInfo)pBase;

        // Twelve save slots are created, one per index; for example i = 0 gives slot 0 and i = 11
        // gives the last slot, so slot numbers match array positions.
        SVar.ppSram = new DSramForAndroidInternalStorage[12];
        for (int i = 0; i < SVar.ppSram.length; i++) SVar.ppSram[i] = new DSramForAndroidInternalStorage((Activity)pBase , i);
        SVar.pVibration = new DVibrationForAndroid((DBaseForAndroid)pBase);
        SVar.pHttpConnection = new DHttpConnectionForAndroid();
        SVar.pBrowser = new DBrowserForAndroid((Activity)pBase);
        // This renderer manager is shared by the title, menu and menu-text resources built near
        // the end of the method, so it has to exist before they are created.
        SVar.pRendererManager = DRendererManagerForAndroid.createInstance(((DBaseForAndroid)pBase).getGlGraphics2D(), 1, 55);
        SVar.pResourceLoadListener = new DResourceLoadListenerForAndroid((DBaseForAndroid)pBase, null, 0);
        // This dispose listener is also passed to all three of those graphic resources.
        SVar.pResourceDisposeListener = new DResourceDisposeListenerForAndroid();

        // After the sound object is created, its update listener is registered on the base so the
        // base can drive sound updates.
        SVar.pSound = new DGRSound4Android((Context)pBase);
        ((DBaseForAndroid)pBase).setSoundUpdateListener(SVar.pSound.getSoundUpdateListener());

        SVar.pAppInitialData = new DAppInitialData_ForPuyoSega();
        // initialize() runs before any of the getters below, because the member check, the URL
        // creator and both network clients read server URLs, the GID and the version serial from
        // this object.
        SVar.pAppInitialData.initialize();

        //パックオープンレベル
        {
            // 通信タイムアウトは60000ms
            DMemberCheckParamAndroidForPuyopuyo15th pMemParamTemp = new DMemberCheckParamAndroidForPuyopuyo15th(
                    SVar.pBase,
                    SVar.pHttpConnection,
                    60000L,
                    SVar.pBrowser,
                    SVar.pAppInitialData.getNRServerUrlCheckDc(),
                    SVar.pAppInitialData.getNRServerUrlCheckExtraPackInfo(),
                    SVar.pAppInitialData.getNRGid(),
                    SVar.pAppInitialData.getAppVersionSerial(),
                    5 );

            // The check takes its base from SVar.pBase rather than from the pBase argument, and
            // reuses the HTTP connection and browser created above with a 60000 ms timeout.
            SVar.pOpenLevel = new DMemberCheckAndroidForPuyopuyo15th(
                    pMemParamTemp, 
                    null );//パックオープンレベルチェックを生成。
        }

        // Sets up the shared URL creator from the app data before the two blocks below, which pass
        // NRUrlCreatorForAndroid.getInstance() into their parameter objects.
        NRUrlCreatorForAndroid.sInitialize(
                SVar.pAppInitialData.getNRServerUrlOpenPack()       ,
                SVar.pAppInitialData.getNRServerUrlCheckDc()        ,
                SVar.pAppInitialData.getNRServerUrlGetEveneInfo()   ,
                SVar.pAppInitialData.getNRServerUrlSendScore()      ,
                SVar.pAppInitialData.getNRGid() );


        // パック展開用ＤＣチェック初期化
        {
            // Reuses the single HTTP connection and browser and the same 60000 ms timeout as the
            // member check, so all of these clients share one connection object.
            NRParamForOpenPackByDc param = new NRParamForOpenPackByDc(
                    SVar.pHttpConnection, 60000L, SVar.pBrowser, null, null, NRUrlCreatorForAndroid.getInstance() );
            SVar.mOpenPackByDc = new NRDOpenPackByDcDefault(param);
        }

        // 新ランキング用初期化
        {
            // SVar.pGameData is read at this point and is not assigned in this method, so the
            // ranking parameters get whatever that field already holds when initialize runs.
            NRParamForNewRanking param = new NRParamForNewRanking(
                    SVar.pHttpConnection, 60000L, SVar.pBrowser,
                    null, null, SVar.pGameData, NRUrlCreatorForAndroid.getInstance() );
            // The ranking client also gets the shared system sound-effect player.
            SVar.mNewRanking = new NRNewRankingDefault( param, NRSystemSoundSePlayer.getInstance() );
        }

        // The older ranking slot is filled with RankingConnectNon, while new ranking traffic goes
        // through mNewRanking above.
        SVar.mRanking = new RankingConnectNon();

        SVar.pLimitManagementData = new LimitManagementData_ForPackOpen();
        
        //タイトルシーン, メインメニューシーン, メニューテキスト
        SVar.pGRtTitle3dTitle = new GRTitle3dTitle( SVar.pRendererManager, SVar.pResourceDisposeListener, new AnimIdDistributorForTitle_PuyoSega() );
        // The menu resource combines the factories with three constant-table creators: a shared
        // one, one for the main menu and one for game selection.
        SVar.pGRMenu3d = new GRMenu3d( SVar.pRendererManager, SVar.pResourceDisposeListener, new GRMenu3dFactories(), 
                                new ConstTableCreator_PuyoSega(), new ConstTableCreatorMainMenu_PuyoSega(), new ConstTableCreatorGameSelect_ByPoint() );
        
        SVar.pGRMenuText = new GRMenuText( SVar.pRendererManager, SVar.pResourceDisposeListener, new XUtilGRMenuText_ForPuyoSega());
        
        // 実績関係のインスタンス生成
        SVar.mAchievementManager = new AchievementManager(0, 7, true);
        // Created next to the achievement manager, so both achievement objects are ready before
        // any scene is built.
        SVar.mIncrementAchievementHistoryGPGS = new IncrementAchievementHistoryGPGS();
        
        //オプション
        SVar.pOptionData = new OptionData();
        
        // ヘルプ関連のインスタンスを生成
        SVar.mHelpManager = new HelpManager(new XHelpMessage_ForPuyoSega());
    }

    static void initializeGameScene(IBase pBase) {
        // The array has 41 slots, but only 32 are filled below. Indices 17, 26 to 29 and 32 to 35
        // stay null, so any scene switch to those numbers finds no scene.
        SVar.ppGameScene = new IGameScene[41];
        
        // The loading scene is the root and is kept outside the array, so its only link to the
        // table is the start index set next.
        SVar.gameSceneRoot = new GSLoadCommon();
        // 36: デバッグメニュー, 0: 登録シーン
        if( DebugUtil.isValidDebugScene() ){
            // In a debug build the game starts at index 36, which is the debug menu assigned
            // below.
            SVar.gameSceneRoot.setStartScene( 36 );
        }else{
            // Otherwise it starts at index 0, the registration scene.
            SVar.gameSceneRoot.setStartScene( 0 );
        }
        
        SVar.ppGameScene[0]		= new GSReg();
        SVar.ppGameScene[1]		= new GSPuyoLogo();
        SVar.ppGameScene[2]		= new GSTitle( new XUtilGSTitle_ForPuyoSega() );
        SVar.ppGameScene[3]		= new GSMainMenu( new XUtilGSMainMenu_ForPuyoSega() );
        SVar.ppGameScene[4]		= new GSHitopuyoMenu();
        SVar.ppGameScene[5]		= new GSTokotonMenu();
        SVar.ppGameScene[6]		= new GSOption();
        SVar.ppGameScene[8]		= new GSConnectMenu();
        SVar.ppGameScene[9]		= new GSNews();
        // Index 7 is assigned after 8 and 9. Each index is written only once, so the order of
        // these lines does not change the result.
        SVar.ppGameScene[7]		= new GSScore( new XUtilGSScore_ForPuyoSega() );
        
        SVar.ppGameScene[10]	= new GSGameSelectCharacter();
        SVar.ppGameScene[11]	= new GSGameKatinuki00_Continue();
        SVar.ppGameScene[12]	= new GSGameKatinuki01_ManzaiDemo();
        SVar.ppGameScene[13]	= new GSGameKatinuki02_Roulette();
        SVar.ppGameScene[14]	= new GSGameKatinuki03_TotalRank();
        SVar.ppGameScene[15] = new GSGamePuyoGameMain();
        SVar.ppGameScene[16] = new GSGamePuyoPause();
        SVar.ppGameScene[18] = new GSGamePuyoVSResult();
        
        SVar.ppGameScene[20] = new GSGameSelectRule();
        SVar.ppGameScene[21] = new GSGameFree02_RuleEdit();
        // Index 19 is likewise set after 20 and 21, and the order of these lines still does not
        // matter.
        SVar.ppGameScene[19] = new GSGamePuyoTokoResult();
        SVar.ppGameScene[22] = new GSGamePuyoHandiSelect();
        SVar.ppGameScene[23] = new GSGamePuyoTrialWebTo();
        
        // The network scenes at 24 and 25 sit apart from the gameplay scenes numbered 10 to 23.
        SVar.ppGameScene[24] = new NRGSOpenPackByDc();
        SVar.ppGameScene[25]    = new NRGSNewRankingInfo();

        // The achievement dialog and the achievement list are the only scenes from 26 to 35.
        SVar.ppGameScene[30]    = new GSAchievementDialog();
        SVar.ppGameScene[31]    = new GSAchievementList();
        
        // Debug scenes fill indices 36 to 40, the end of the table. They are created even when
        // debug is off, and then only the start index differs.
        SVar.ppGameScene[36]	= new DebugGSMenu();
        SVar.ppGameScene[37]	= new DebugGSTouchTest();
        SVar.ppGameScene[38]	= new DebugGSSoundTest();
        SVar.ppGameScene[39]	= new DebugGSAnimationTest();
        SVar.ppGameScene[40]	= new DebugGSHttpTest();
    }

    /**
     * Protected and empty, so nothing is initialized when an instance is created, and all the
     * setup work is done by the static methods.
     */
    protected DSVar_ForAndroid_PuyoSega() {}
}
