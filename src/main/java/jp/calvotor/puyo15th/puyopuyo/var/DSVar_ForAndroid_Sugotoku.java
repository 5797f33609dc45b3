/*
 * Fills the shared static fields of SVar with the Android platform services, server-connection
 * objects, resource holders and scene table for this build. initialize casts its single IBase
 * argument to each Android type the services need and creates those services. It then builds the
 * app initial data, whose server URLs, gid and version serial feed the member-check and ranking
 * objects created after it. initializeGameScene fills a scene table indexed by scene number and
 * picks the root loader's start scene by whether debug scenes are enabled. initialize reads
 * SVar.pBase and SVar.pGameData as they stand and does not assign them, so whatever they hold at
 * that moment is what those objects receive.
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
import jp.calvotor.puyo15th.puyoex_main.data.DAppInitialData_ForSugotoku;
import jp.calvotor.puyo15th.puyoex_main.data.LimitManagementData_ForSingleOpen;
import jp.calvotor.puyo15th.puyoex_main.gameresource.menu3d.GRMenu3d;
import jp.calvotor.puyo15th.puyoex_main.gameresource.menu3d.animtables.ConstTableCreatorGameSelect_ByPoint;
import jp.calvotor.puyo15th.puyoex_main.gameresource.menu3d.animtables.ConstTableCreatorMainMenu_Sugotoku;
import jp.calvotor.puyo15th.puyoex_main.gameresource.menu3d.animtables.ConstTableCreator_Sugotoku;
import jp.calvotor.puyo15th.puyoex_main.gameresource.menu3d.factories.sugotoku.GRMenu3dFactories;
import jp.calvotor.puyo15th.puyoex_main.gameresource.sound.DGRSound4Android;
import jp.calvotor.puyo15th.puyoex_main.gameresource.text.GRMenuText;
import jp.calvotor.puyo15th.puyoex_main.gameresource.text.XUtilGRMenuText_ForSugotoku;
import jp.calvotor.puyo15th.puyoex_main.gameresource.title3d.title.AnimIdDistributorForTitle_Sugotoku;
import jp.calvotor.puyo15th.puyoex_main.gameresource.title3d.title.GRTitle3dTitle;
import jp.calvotor.puyo15th.puyoex_main.gamescene.achievement.dialog.GSAchievementDialog;
import jp.calvotor.puyo15th.puyoex_main.gamescene.achievement.list.GSAchievementList;
import jp.calvotor.puyo15th.puyoex_main.gamescene.connectmenu.GSConnectMenu;
import jp.calvotor.puyo15th.puyoex_main.gamescene.connectmenu.sugotoku.GSNewsSugotoku;
import jp.calvotor.puyo15th.puyoex_main.gamescene.connectmenu.sugotoku.GSOpenRuleCharSugotoku;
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
import jp.calvotor.puyo15th.puyoex_main.gamescene.hitopuyomenu.GSHitopuyoMenu;
import jp.calvotor.puyo15th.puyoex_main.gamescene.loadcommon.GSLoadCommon;
import jp.calvotor.puyo15th.puyoex_main.gamescene.mainmenu.GSMainMenu;
import jp.calvotor.puyo15th.puyoex_main.gamescene.mainmenu.XUtilGSMainMenu_ForSugotoku;
import jp.calvotor.puyo15th.puyoex_main.gamescene.mainmenu.sugotoku.GSAuthenticationSugotoku;
import jp.calvotor.puyo15th.puyoex_main.gamescene.mainmenu.sugotoku.GSCheckItemSugotoku;
import jp.calvotor.puyo15th.puyoex_main.gamescene.mainmenu.sugotoku.GSLoginBonusSugotoku;
import jp.calvotor.puyo15th.puyoex_main.gamescene.newranking.NRGSNewRankingInfo;
import jp.calvotor.puyo15th.puyoex_main.gamescene.option.GSOption;
import jp.calvotor.puyo15th.puyoex_main.gamescene.score.GSScore;
import jp.calvotor.puyo15th.puyoex_main.gamescene.score.XUtilGSScore_ForPuyoSega;
import jp.calvotor.puyo15th.puyoex_main.gamescene.segalogo.GSPuyoLogo;
import jp.calvotor.puyo15th.puyoex_main.gamescene.titel.GSTitle;
import jp.calvotor.puyo15th.puyoex_main.gamescene.titel.XUtilGSTitle_ForSugotoku;
import jp.calvotor.puyo15th.puyoex_main.gamescene.tokotonmenu.GSTokotonMenu;
import jp.calvotor.puyo15th.puyoex_main.gpgs.savedata.achievement.IncrementAchievementHistoryGPGS;
import jp.calvotor.puyo15th.puyoex_main.help.HelpManager;
import jp.calvotor.puyo15th.puyoex_main.help.XHelpMessage_ForSugotoku;
import jp.calvotor.puyo15th.puyoex_main.savedata.achievement.AchievementManager;
import jp.calvotor.puyo15th.puyoex_main.savedata.optiondata.OptionData;
import jp.calvotor.puyo15th.puyoex_main.system.NRSystemSoundSePlayer;
import jp.calvotor.puyo15th.puyosega.puyo15th.NRParamForNewRanking;
import jp.calvotor.puyo15th.puyosega.puyo15th.NRParamForOpenPackByDc;
import jp.calvotor.puyo15th.puyosega.puyo15th_d.NRUrlCreatorForAndroid;
import jp.calvotor.puyo15th.puyosega.puyo15th_ranking.RankingConnectNon;
import jp.calvotor.puyo15th.puyosega.puyo15th_sugotoku.LoginBonusConnectManager;
import jp.calvotor.puyo15th.puyosega.puyo15th_sugotoku.NRNewRankingSugotoku;
import jp.calvotor.puyo15th.puyosega.puyo15th_sugotoku.RuleCharOpenByPtSugotoku;
import jp.calvotor.puyo15th.puyosega.puyo15th_sugotoku.UrlCreatorForAndroidSugotoku;
import jp.calvotor.puyo15th.puyosega_android.DMemberCheckAndroidForPuyopuyo15th;
import jp.calvotor.puyo15th.puyosega_android.DMemberCheckParamAndroidForPuyopuyo15th;

/**
 * Holds no instance state; its whole work is done by the two package-private static methods, which
 * write into SVar.
 */
public class DSVar_ForAndroid_Sugotoku {
	
	protected DSVar_ForAndroid_Sugotoku(){
		// 特にやること無し
	}

	/**
	 * The same pBase object is cast to IScreenDisplayInfo, Activity, DBaseForAndroid and Context,
	 * so it must implement or extend all four; a missing one fails with ClassCastException at that
	 * cast.
	 */
	static void initialize( IBase pBase ){
		
		//=============================================
		// システム依存処理
		//=============================================

		SVar.screenDisplayInfo	= (IScreenDisplayInfo)pBase;

		// プラットフォーム依存インスタンス
		{
		    // セーブコンポーネントのインスタンス生成
		    SVar.ppSram = new DSramForAndroidInternalStorage[ 12 ];
		    // Creates 12 internal-storage slots numbered 0 to 11, and each slot gets its own array
		    // index as its number, so ppSram[n] always addresses slot n.
		    for( int nNvramNo = 0; nNvramNo < SVar.ppSram.length; nNvramNo ++ ){
		    	SVar.ppSram[ nNvramNo ] = new DSramForAndroidInternalStorage(
					(Activity)pBase,
					nNvramNo
				);
			}
		
			// The vibration service and the browser keep a reference to the base activity, while
			// the HTTP connection is created without one and is later shared by the member-check,
			// open-pack and ranking parameter blocks.
			SVar.pVibration				= new DVibrationForAndroid( (DBaseForAndroid)pBase );
			SVar.pHttpConnection		= new DHttpConnectionForAndroid();
			SVar.pBrowser				= new DBrowserForAndroid((Activity)pBase);
			// The renderer manager draws through the base's GL 2D graphics object; the same
			// manager is later handed to the title, menu and menu-text resource holders.
			SVar.pRendererManager		= DRendererManagerForAndroid.createInstance(((DBaseForAndroid)pBase).getGlGraphics2D(), 1, 55);
			// The load listener gets the base plus a null and a zero argument, whereas the dispose
			// listener below takes no arguments at all.
			SVar.pResourceLoadListener	= new DResourceLoadListenerForAndroid( ((DBaseForAndroid)pBase), null, 0 );
			SVar.pResourceDisposeListener = new DResourceDisposeListenerForAndroid();
			// The sound object must exist before the next line, which registers its update
			// listener with the base so that the base drives the sound updates.
			SVar.pSound					= new DGRSound4Android( (Context)pBase );
			((DBaseForAndroid)pBase).setSoundUpdateListener( SVar.pSound.getSoundUpdateListener() );
		}
		
		//=============================================
		// アプリ初期データ
		//=============================================

		SVar.pAppInitialData =  new DAppInitialData_ForSugotoku();
		// This initialize call has to come before the getters below, because the member-check
		// parameters and the new-ranking URL creator read server URLs, the gid and the version
		// serial from this object.
		SVar.pAppInitialData.initialize();


		//=============================================
		// システム依存処理
		//=============================================
		// URL生成クラスの初期化
		UrlCreatorForAndroidSugotoku.sInitialize( 0 );
		// 会員判定の初期化
		DMemberCheckParamAndroidForPuyopuyo15th pMemParamTemp = new DMemberCheckParamAndroidForPuyopuyo15th(
			SVar.pBase,
			SVar.pHttpConnection, 60000L,
			SVar.pBrowser,
			SVar.pAppInitialData.getNRServerUrlCheckDc(),
			SVar.pAppInitialData.getNRServerUrlCheckExtraPackInfo(),
			SVar.pAppInitialData.getNRGid(),
			SVar.pAppInitialData.getAppVersionSerial(),
			5
		);
		// The member check is built from the parameter block above, which carries the shared HTTP
		// connection and browser, the value 60000L, two server URLs, the gid, the version serial
		// and a 5. The member check's second constructor argument is null.
		SVar.pOpenLevel	= new DMemberCheckAndroidForPuyopuyo15th(
			pMemParamTemp,
			null
		);

		//-------------------------------------------
		// ニューランキング
		//-------------------------------------------
		
		//  ニューランキング用にNRUrlCreatorを生成
		NRUrlCreatorForAndroid.sInitialize(
			SVar.pAppInitialData.getNRServerUrlOpenPack(),
			SVar.pAppInitialData.getNRServerUrlCheckDc(),
			SVar.pAppInitialData.getNRServerUrlGetEveneInfo(),
			SVar.pAppInitialData.getNRServerUrlSendScore(),
			SVar.pAppInitialData.getNRGid()
		);

		{
			// The parameter block shares the HTTP connection, 60000L value and browser with the
			// member check, and its last three arguments are null.
			NRParamForOpenPackByDc param = new NRParamForOpenPackByDc(
				SVar.pHttpConnection,
				60000L,
				SVar.pBrowser,
				null,
				null,
				null );
			// The object stored in mOpenPackByDc is a RuleCharOpenByPtSugotoku built from that
			// parameter block.
			SVar.mOpenPackByDc = new RuleCharOpenByPtSugotoku( param );
		}

		// 新スコア
		{
			// Unlike the open-pack block, this one also receives SVar.pGameData, taken as it
			// stands when this line runs.
			NRParamForNewRanking paramForNewRanking = new NRParamForNewRanking(
				SVar.pHttpConnection,
				60000L,
				SVar.pBrowser,
				null,
				null,
				SVar.pGameData,
				null
				);
			// The new-ranking object gets the parameter block and the system sound-effect player
			// singleton.
			SVar.mNewRanking = new NRNewRankingSugotoku(
				paramForNewRanking
				,  NRSystemSoundSePlayer.getInstance() );
		}
		
		// ランキング
		SVar.mRanking = new RankingConnectNon();
		
		//-------------------------------------------
		// ログインボーナス
		//-------------------------------------------
		
		// ログインボーナス接続マネージャの生成
		SVar.mLoginBonusConnectMgr = new LoginBonusConnectManager();

		//=============================================
		// 制限管理データ
		//=============================================

		SVar.pLimitManagementData = new LimitManagementData_ForSingleOpen(false);
		
		//=============================================
		// リソース
		//=============================================

		SVar.pGRtTitle3dTitle =
			new GRTitle3dTitle(
				SVar.pRendererManager,
				SVar.pResourceDisposeListener,
				new AnimIdDistributorForTitle_Sugotoku()
			)
		;
		// The 3D menu holder is built with the shared renderer and dispose listener plus one
		// factory set and three constant-table creators: the general table, the main-menu table
		// and the point-based game-select table.
		SVar.pGRMenu3d = new GRMenu3d(
			SVar.pRendererManager,
			SVar.pResourceDisposeListener,
			new GRMenu3dFactories(),
			new ConstTableCreator_Sugotoku(),
			new ConstTableCreatorMainMenu_Sugotoku(),
			new ConstTableCreatorGameSelect_ByPoint()
		);
		// Menu text uses the same renderer and dispose listener as the 3D holders above, with this
		// build's menu-text helper.
		SVar.pGRMenuText = new GRMenuText(
			SVar.pRendererManager,
			SVar.pResourceDisposeListener,
			new XUtilGRMenuText_ForSugotoku()
		);

		// 実績マネージャー
		SVar.mAchievementManager = new AchievementManager(1, 7, true);

		// 加算実績履歴管理
		SVar.mIncrementAchievementHistoryGPGS = new IncrementAchievementHistoryGPGS();
		// オプションデータ
		SVar.pOptionData = new OptionData();
		// ヘルプ
		SVar.mHelpManager = new HelpManager(new XHelpMessage_ForSugotoku());
	}
	
	/**
	 * Allocates 41 slots so that scene numbers 1 to 40 index directly; slots 0, 17, 23, 29 and 32
	 * to 35 are never assigned here and stay null.
	 */
	static void initializeGameScene( IBase pBase ){
		
		//=============================================
		// ゲームシーン
		//=============================================

		SVar.ppGameScene				= new IGameScene[ 40 + 1 ];
		SVar.gameSceneRoot				= new GSLoadCommon();
		
		// With debug scenes enabled the loader starts at scene 36, the debug menu. Otherwise it
		// starts at scene 1, the logo scene, and only in that branch is pRegData set with true and
		// null.
		if( DebugUtil.isValidDebugScene() ){
			SVar.gameSceneRoot.setStartScene( 36 );
		}else{
			SVar.gameSceneRoot.setStartScene( 1 );
			SVar.pRegData.setData(true, null);
		}

		SVar.ppGameScene[  1 ] = new GSPuyoLogo();
		SVar.ppGameScene[  2 ] = new GSTitle(new XUtilGSTitle_ForSugotoku());
		SVar.ppGameScene[  3 ] = new GSMainMenu(new XUtilGSMainMenu_ForSugotoku());
		SVar.ppGameScene[  4 ] = new GSHitopuyoMenu();
		SVar.ppGameScene[  5 ] = new GSTokotonMenu();
		SVar.ppGameScene[  6 ] = new GSOption();
		SVar.ppGameScene[  8 ] = new GSConnectMenu();
		SVar.ppGameScene[  9 ] = new GSNewsSugotoku();

		// Slot 7 is assigned after 8 and 9, and slot 19 after 21 further down; each write fills
		// its own index, so the order of these lines does not change the table.
		SVar.ppGameScene[  7 ] = new GSScore(new XUtilGSScore_ForPuyoSega());
		
		SVar.ppGameScene[ 10 ] = new GSGameSelectCharacter();
		SVar.ppGameScene[ 11 ] = new GSGameKatinuki00_Continue();
		SVar.ppGameScene[ 12 ] = new GSGameKatinuki01_ManzaiDemo();
		SVar.ppGameScene[ 13 ] = new GSGameKatinuki02_Roulette();
		SVar.ppGameScene[ 14 ] = new GSGameKatinuki03_TotalRank();
		SVar.ppGameScene[ 15 ] = new GSGamePuyoGameMain();
		SVar.ppGameScene[ 16 ] = new GSGamePuyoPause();
		SVar.ppGameScene[ 18 ] = new GSGamePuyoVSResult();
		SVar.ppGameScene[ 20 ] = new GSGameSelectRule();
		SVar.ppGameScene[ 21 ] = new GSGameFree02_RuleEdit();
		SVar.ppGameScene[ 19 ] = new GSGamePuyoTokoResult();
		SVar.ppGameScene[ 22 ] = new GSGamePuyoHandiSelect();

		SVar.ppGameScene[ 24 ] = new GSOpenRuleCharSugotoku();
		SVar.ppGameScene[ 25 ] = new NRGSNewRankingInfo();
		SVar.ppGameScene[ 26 ] = new GSAuthenticationSugotoku();
		SVar.ppGameScene[ 27 ] = new GSLoginBonusSugotoku();
		SVar.ppGameScene[ 28 ] = new GSCheckItemSugotoku();

		SVar.ppGameScene[ 30 ] = new GSAchievementDialog();
		SVar.ppGameScene[ 31 ] = new GSAchievementList();

		// The debug scenes in slots 36 to 40 are registered in both branches, so they are in the
		// table even when the loader starts at scene 1.
		SVar.ppGameScene[ 36 ] = new DebugGSMenu();					// デバッグ用：メニュー
		SVar.ppGameScene[ 37 ] = new DebugGSTouchTest();			// デバッグ用：タッチパネルテスト
		SVar.ppGameScene[ 38 ] = new DebugGSSoundTest();			// デバッグ用：サウンドテスト
		SVar.ppGameScene[ 39 ] = new DebugGSAnimationTest();		// デバッグ用：アニメーションテスト
		SVar.ppGameScene[ 40 ] = new DebugGSHttpTest();				// デバッグ用：HTTP 通信テスト
	}
}
