/*
 * Fills the shared static holder SVar with the Android au Smart Pass set of platform services,
 * server and ranking objects, graphics resources and game scenes. initialize builds everything
 * from one IBase, which it casts to Activity, Context, DBaseForAndroid and IScreenDisplayInfo, so
 * a base missing any of those types fails with a ClassCastException. Later steps in initialize
 * read SVar fields set by earlier ones, so the order of assignments matters. initializeGameScene
 * fills a scene table by fixed index and picks the root loader's start scene; one scene there
 * receives the URL creator that initialize prepares.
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
import jp.calvotor.puyo15th.puyoex_main.data.DAppInitialData_ForAuSmartPass;
import jp.calvotor.puyo15th.puyoex_main.data.LimitManagementData_ForSingleOpen;
import jp.calvotor.puyo15th.puyoex_main.gameresource.menu3d.GRMenu3d;
import jp.calvotor.puyo15th.puyoex_main.gameresource.menu3d.animtables.ConstTableCreatorGameSelect_ByTime;
import jp.calvotor.puyo15th.puyoex_main.gameresource.menu3d.animtables.ConstTableCreatorMainMenu_AuSmartPass;
import jp.calvotor.puyo15th.puyoex_main.gameresource.menu3d.animtables.ConstTableCreator_Sugotoku;
import jp.calvotor.puyo15th.puyoex_main.gameresource.menu3d.factories.ausmartpass.GRMenu3dFactories;
import jp.calvotor.puyo15th.puyoex_main.gameresource.sound.DGRSound4Android;
import jp.calvotor.puyo15th.puyoex_main.gameresource.text.GRMenuText;
import jp.calvotor.puyo15th.puyoex_main.gameresource.text.XUtilGRMenuText_ForPuyoSega;
import jp.calvotor.puyo15th.puyoex_main.gameresource.title3d.title.AnimIdDistributorForTitle_PuyoSega;
import jp.calvotor.puyo15th.puyoex_main.gameresource.title3d.title.GRTitle3dTitle;
import jp.calvotor.puyo15th.puyoex_main.gamescene.achievement.dialog.GSAchievementDialog;
import jp.calvotor.puyo15th.puyoex_main.gamescene.achievement.list.GSAchievementList;
import jp.calvotor.puyo15th.puyoex_main.gamescene.connectmenu.GSConnectMenu;
import jp.calvotor.puyo15th.puyoex_main.gamescene.connectmenu.ausmartpass.GSNewsAuSmartPass;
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
import jp.calvotor.puyo15th.puyoex_main.gamescene.mainmenu.XUtilGSMainMenu_ForAuSmartPass;
import jp.calvotor.puyo15th.puyoex_main.gamescene.mainmenu.ausmartpass.GSOpenCheck;
import jp.calvotor.puyo15th.puyoex_main.gamescene.option.GSOption;
import jp.calvotor.puyo15th.puyoex_main.gamescene.score.GSScore;
import jp.calvotor.puyo15th.puyoex_main.gamescene.score.XUtilGSScore_ForAuSmartPass;
import jp.calvotor.puyo15th.puyoex_main.gamescene.segalogo.GSPuyoLogo;
import jp.calvotor.puyo15th.puyoex_main.gamescene.titel.GSTitle;
import jp.calvotor.puyo15th.puyoex_main.gamescene.titel.XUtilGSTitle_ForAuSmartPass;
import jp.calvotor.puyo15th.puyoex_main.gamescene.tokotonmenu.GSTokotonMenu;
import jp.calvotor.puyo15th.puyoex_main.gpgs.savedata.achievement.IncrementAchievementHistoryGPGS;
import jp.calvotor.puyo15th.puyoex_main.help.HelpManager;
import jp.calvotor.puyo15th.puyoex_main.help.XHelpMessage_ForAuSmartPass;
import jp.calvotor.puyo15th.puyoex_main.savedata.achievement.AchievementManager;
import jp.calvotor.puyo15th.puyoex_main.savedata.optiondata.OptionData;
import jp.calvotor.puyo15th.puyoex_main.system.NRSystemSoundSePlayer;
import jp.calvotor.puyo15th.puyosega.puyo15th.NRNewRankingDefault;
import jp.calvotor.puyo15th.puyosega.puyo15th.NRParamForNewRanking;
import jp.calvotor.puyo15th.puyosega.puyo15th_ausmartpass.UrlCreatorForAndroidAuSmartPass;
import jp.calvotor.puyo15th.puyosega.puyo15th_d.NRUrlCreatorForAndroid;
import jp.calvotor.puyo15th.puyosega.puyo15th_ranking.RankingDefault;
import jp.calvotor.puyo15th.puyosega_android.DMemberCheckAndroidForPuyopuyo15th;
import jp.calvotor.puyo15th.puyosega_android.DMemberCheckParamAndroidForPuyopuyo15th;

/**
 * Holds no state of its own: both static methods write straight into SVar fields, so each call
 * replaces whatever those fields held before.
 */
public class DSVar_ForAndroid_AuSmartPass {

	// インスタンス作成防止
	protected DSVar_ForAndroid_AuSmartPass(){}

	/**
	 * <B>内容</B>　変数の初期化<BR>
	 * @param pBase
	 */
	static void initialize( IBase pBase ){

		// 基本なのに指定忘れに注意！！！
		SVar.screenDisplayInfo = (IScreenDisplayInfo)pBase;

		// ここでは 0 ~ 配列長-1 まで割り当てることとする
		SVar.ppSram = new DSramForAndroidInternalStorage[12];
		// Builds 12 storage slots, each given the Activity and its own index from 0 to 11; the
		// array length is the only bound.
		for( int i=0; i<SVar.ppSram.length; i++ ){
			// 一応、番号を渡してみる
			SVar.ppSram[i] = new DSramForAndroidInternalStorage((Activity)pBase, i);
		}

		// The cast to DBaseForAndroid throws if the base is not one; the same cast is repeated for
		// the renderer, the load listener and the sound hookup below.
		SVar.pVibration = new DVibrationForAndroid((DBaseForAndroid)pBase);

		SVar.pHttpConnection = new DHttpConnectionForAndroid();

		SVar.pBrowser = new DBrowserForAndroid((Activity)pBase);

		// Built from the base's GL 2D graphics with 1 and 55 passed as fixed values; it must exist
		// before the title, menu and text resources further down, which each receive it.
		SVar.pRendererManager = DRendererManagerForAndroid.createInstance(
			((DBaseForAndroid)pBase).getGlGraphics2D(), 1, 
			55);	// 最大数が決め打ちではなくて設定によってかえるようにすべき

		// The load listener gets the base with null and 0; the dispose listener is the single
		// instance shared by the three graphics resources built later.
		SVar.pResourceLoadListener = new DResourceLoadListenerForAndroid((DBaseForAndroid)pBase, null, 0);
		SVar.pResourceDisposeListener = new DResourceDisposeListenerForAndroid();

		// The sound object's update listener is handed to the base right after creation, so the
		// base is wired to this sound instance rather than any earlier one.
		SVar.pSound = new DGRSound4Android((Context)pBase);
		((DBaseForAndroid)pBase).setSoundUpdateListener(SVar.pSound.getSoundUpdateListener());

		SVar.pAppInitialData = new DAppInitialData_ForAuSmartPass();

		// 最初の初期化は必須
		SVar.pAppInitialData.initialize();

		// Prepares the URL creator with 0; initializeGameScene later fetches it through
		// getInstance for the open-check scene.
		UrlCreatorForAndroidAuSmartPass.sInitialize(0);

		// Every server URL, the game id and the version serial come from pAppInitialData, so this
		// must follow its initialize call; 60000L is milliseconds, matching the 60 seconds in the
		// note. SVar.pBase is passed as it stands at this point, since this method does not assign
		// it.
		DMemberCheckParamAndroidForPuyopuyo15th pMemParamTemp = new DMemberCheckParamAndroidForPuyopuyo15th(
			SVar.pBase,
			SVar.pHttpConnection,
			60000L,	// 60秒
			SVar.pBrowser,
			SVar.pAppInitialData.getNRServerUrlCheckDc(),
			SVar.pAppInitialData.getNRServerUrlCheckExtraPackInfo(),
			SVar.pAppInitialData.getNRGid(),
			SVar.pAppInitialData.getAppVersionSerial(),
			5);
		// The member-check object built from the parameter set above is stored as the open level,
		// with null as its second argument.
		SVar.pOpenLevel = new DMemberCheckAndroidForPuyopuyo15th(pMemParamTemp, null);
		// Stores four server URLs and the game id for the ranking layer; the instance it sets up
		// is what NRUrlCreatorForAndroid.getInstance returns to the ranking parameters just below.
		NRUrlCreatorForAndroid.sInitialize(
				SVar.pAppInitialData.getNRServerUrlOpenPack(),
				SVar.pAppInitialData.getNRServerUrlCheckDc(),
				SVar.pAppInitialData.getNRServerUrlGetEveneInfo(),
				SVar.pAppInitialData.getNRServerUrlSendScore(),
				SVar.pAppInitialData.getNRGid());
		// Uses the same 60000L value as the member check, and passes SVar.pGameData as it stands
		// at this point, since this method does not assign it.
		NRParamForNewRanking paramForNewRanking = new NRParamForNewRanking(
				SVar.pHttpConnection,
				60000L,
				SVar.pBrowser,
				null,
				null,
				SVar.pGameData,
				NRUrlCreatorForAndroid.getInstance());
		// Combines the ranking parameters with the shared system sound-effect player singleton.
		SVar.mNewRanking =  new NRNewRankingDefault(paramForNewRanking, NRSystemSoundSePlayer.getInstance());
		SVar.mRanking = new RankingDefault();

		// ポイントはここの引数
		SVar.pLimitManagementData = new LimitManagementData_ForSingleOpen(true);

		// The title, menu and text resources all take the same renderer manager and dispose
		// listener, so the ordering above is required.
		SVar.pGRtTitle3dTitle	= new GRTitle3dTitle(
			SVar.pRendererManager,
			SVar.pResourceDisposeListener,
			new AnimIdDistributorForTitle_PuyoSega());
		// The three table creators passed here choose the variant's animation tables for the
		// common menu, the main menu and the game select.
		SVar.pGRMenu3d = new GRMenu3d(
				SVar.pRendererManager,
				SVar.pResourceDisposeListener,
				new GRMenu3dFactories(),
				new ConstTableCreator_Sugotoku(),
				new ConstTableCreatorMainMenu_AuSmartPass(),
				new ConstTableCreatorGameSelect_ByTime());
		SVar.pGRMenuText = new GRMenuText(
				SVar.pRendererManager,
				SVar.pResourceDisposeListener,
				new XUtilGRMenuText_ForPuyoSega());
		// Built with fixed arguments 2, 7 and true; the help manager below takes this variant's
		// message set.
		SVar.mAchievementManager = new AchievementManager(2, 7, true);
		SVar.mIncrementAchievementHistoryGPGS = new IncrementAchievementHistoryGPGS();
		SVar.pOptionData = new OptionData();
		SVar.mHelpManager = new HelpManager(new XHelpMessage_ForAuSmartPass());
	}

	/**
	 * Allocates 41 slots, indices 0 to 40; slots never assigned below (0, 17, 24 to 29, 33 to 35)
	 * stay null.
	 */
	static void initializeGameScene( IBase pBase ){
		SVar.ppGameScene = new IGameScene[41];

		SVar.gameSceneRoot = new GSLoadCommon();
		// Start scene 36 is the slot holding DebugGSMenu and 1 is the slot holding GSPuyoLogo, so
		// the indices passed here must match the table below.
		if( DebugUtil.isValidDebugScene() == true ){
			// デバッグメニューから開始
			SVar.gameSceneRoot.setStartScene(36);
		}else{
			// ロゴから開始
			SVar.gameSceneRoot.setStartScene( 1 );
			// Registration data is set with true and null only on the normal logo start; the debug
			// start leaves it untouched.
			SVar.pRegData.setData(true, null);
		}

		SVar.ppGameScene[1] = new GSPuyoLogo();
		SVar.ppGameScene[2] = new GSTitle(new XUtilGSTitle_ForAuSmartPass());
		SVar.ppGameScene[3] = new GSMainMenu(new XUtilGSMainMenu_ForAuSmartPass());
		SVar.ppGameScene[4] = new GSHitopuyoMenu();
		SVar.ppGameScene[5] = new GSTokotonMenu();
		SVar.ppGameScene[6] = new GSOption();
		SVar.ppGameScene[8] = new GSConnectMenu();
		SVar.ppGameScene[9] = new GSNewsAuSmartPass();
		// Index 7 is assigned after 8 and 9; since every slot is set by explicit index, the order
		// of these lines does not change the table.
		SVar.ppGameScene[7] = new GSScore(new XUtilGSScore_ForAuSmartPass());
		SVar.ppGameScene[10] = new GSGameSelectCharacter();
		SVar.ppGameScene[11] = new GSGameKatinuki00_Continue();
		SVar.ppGameScene[12] = new GSGameKatinuki01_ManzaiDemo();
		SVar.ppGameScene[13] = new GSGameKatinuki02_Roulette();
		SVar.ppGameScene[14] = new GSGameKatinuki03_TotalRank();
		SVar.ppGameScene[15] = new GSGamePuyoGameMain();
		SVar.ppGameScene[16] = new GSGamePuyoPause();
		SVar.ppGameScene[18] = new GSGamePuyoVSResult();
		SVar.ppGameScene[20] = new GSGameSelectRule();
		SVar.ppGameScene[21] = new GSGameFree02_RuleEdit();

		SVar.ppGameScene[19] = new GSGamePuyoTokoResult();
		SVar.ppGameScene[22] = new GSGamePuyoHandiSelect();

		SVar.ppGameScene[23] = new GSGamePuyoTrialWebTo();

		SVar.ppGameScene[30] = new GSAchievementDialog();
		SVar.ppGameScene[31] = new GSAchievementList();

		// Receives -1 and the URL creator that initialize prepared with sInitialize(0), so
		// initialize must have run first.
		SVar.ppGameScene[32] = new GSOpenCheck(-1, UrlCreatorForAndroidAuSmartPass.getInstance());

		// The debug scenes in slots 36 to 40 are built whichever start scene was chosen above.
		SVar.ppGameScene[36] = new DebugGSMenu();
		SVar.ppGameScene[37] = new DebugGSTouchTest();
		SVar.ppGameScene[38] = new DebugGSSoundTest();
		SVar.ppGameScene[39] = new DebugGSAnimationTest();
		SVar.ppGameScene[40] = new DebugGSHttpTest();
	}
}
