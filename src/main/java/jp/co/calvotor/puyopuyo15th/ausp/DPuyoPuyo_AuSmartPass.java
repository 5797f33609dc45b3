/*
 * Android activity for the au SmartPass build, built on the shared APuyoPuyo_Activity. onCreate
 * installs the au analytics backend and creates the MonthlySumAu singleton, which it also stores
 * in SVar.pMemberCheck. It then either calls gameStart directly when DebugUtil reports a debug
 * scene, or calls MonthlySumAu.start(). gameStart sets up push notifications and raises
 * ispushnotifyInit, and onDestroy reads that flag to decide whether GCM teardown is needed.
 */
package jp.co.calvotor.puyopuyo15th.ausp;

import android.os.Bundle;

import com.google.android.gcm.GCMRegistrar;

import jp.co.calvotor.puyo15th_common.APuyoPuyo_Activity;
import jp.calvotor.puyo15th.debug.DebugUtil;
import jp.calvotor.puyo15th.puyopuyo.var.SVar;
import jp.calvotor.puyo15th.puyosega.puyo15th_analytics.AnalyticsAuSmartPass;
import jp.calvotor.puyo15th.puyosega.puyo15th_analytics.AnalyticsCommon;
import jp.calvotor.puyo15th.puyosega_android.MonthlySumAu;

import net.talveren.reward.sdk.GreeRewardFactory;

/**
 * Au SmartPass 版アクティビティ
 *
 */
public class DPuyoPuyo_AuSmartPass extends APuyoPuyo_Activity {

/*Member Variable*/
private boolean ispushnotifyInit;



//初期化系///////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Cleared before anything else, so that onDestroy skips unregistering the receiver if
		// gameStart never ran.
		ispushnotifyInit = false;

		AnalyticsCommon.sInitialize(new AnalyticsAuSmartPass());

		//MonthlySum初期化
		String verStr = getVerName();
		// Removes every dot from the version name, so "1.2.3" becomes "123" before it is handed to
		// MonthlySumAu.create.
		verStr = verStr.replaceAll("\\.", "");
		MonthlySumAu.create(DPuyoPuyo_AuSmartPass.this, "puyopuyo_15th", verStr, false);
		SVar.pMemberCheck = MonthlySumAu.getInstance();
		//初期化&データ更新
		if(DebugUtil.isValidDebugScene()){
			// In a debug scene the game starts at once and MonthlySumAu.start() is never called.
			gameStart();
		}
		else{
			MonthlySumAu.start();
		}

	}//end onCreate




	@Override
	public void onDestroy(){
		// GCM 使用終了
		if(ispushnotifyInit){
			// Runs only after gameStart has set up push notifications, so the receiver is known to
			// be registered.
			unregisterReceiver(getHandleMessageReceiver());
			try{
				// Any exception from GCMRegistrar.onDestroy is swallowed, so super.onDestroy and
				// MonthlySumAu.release still run.
				GCMRegistrar.onDestroy(this);
			}catch(Exception e){
		    }
		}

		super.onDestroy();
		MonthlySumAu.release();
	}//end onDestroy


	//ゲームスタート(継承)
	@Override
	public void gameStart(){
		super.gameStart();
		//プッシュ通知の初期化
		pushnotify_Init();
		// Set only after pushnotify_Init returns, so a throw from it leaves onDestroy skipping the
		// GCM teardown.
		ispushnotifyInit = true;

		//GREEインストールレポート
		GreeRewardFactory.getActionInstance(this).sendAction(5230, "install", 0, "puyopuyo15th://");
	}


}
