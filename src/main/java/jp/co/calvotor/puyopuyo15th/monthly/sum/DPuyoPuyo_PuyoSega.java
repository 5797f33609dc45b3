/*
 * Android activity for the PuyoSega build, built on APuyoPuyo_Activity. onCreate installs the
 * PuyoSega analytics backend, creates the MonthlySumPuyosega singleton from the dot-free version
 * name, updates the stored preference version, and publishes the singleton in SVar.pMemberCheck.
 * It then either starts the game at once in a debug scene or calls MonthlySumPuyosega.start().
 * Unlike the au activity, no push-notification state is kept or torn down.
 */
package jp.co.calvotor.puyopuyo15th.monthly.sum;

import android.os.Bundle;

import jp.co.calvotor.puyo15th_common.APuyoPuyo_Activity;
import jp.calvotor.puyo15th.debug.DebugUtil;
import jp.calvotor.puyo15th.puyopuyo.data.preference.PrefManager;
import jp.calvotor.puyo15th.puyopuyo.var.SVar;
import jp.calvotor.puyo15th.puyosega.puyo15th_analytics.AnalyticsCommon;
import jp.calvotor.puyo15th.puyosega.puyo15th_analytics.AnalyticsPuyoSega;
import jp.calvotor.puyo15th.puyosega_android.MonthlySumPuyosega;

/**
 * ぷよセガ版アクティビティ
 *
 */
public class DPuyoPuyo_PuyoSega extends APuyoPuyo_Activity{	


	
//初期化系///////////////////////////////////////
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		AnalyticsCommon.sInitialize(new AnalyticsPuyoSega());

		//MonthlySum初期化
		String verStr = getVerName();
		// "2.0.1" becomes "201"; every dot is removed.
		verStr = verStr.replaceAll("\\.", "");
		MonthlySumPuyosega.create(DPuyoPuyo_PuyoSega.this, "puyopuyo_15th", verStr, false);
		//プレファレンス更新
		PrefManager.updatePreferenceVersion(this);
		// Set after the preference update; shared code reads this field to find the member check.
		SVar.pMemberCheck = MonthlySumPuyosega.getInstance();
		//初期化&データ更新
		if(DebugUtil.isValidDebugScene()){
			// In a debug scene MonthlySumPuyosega.start() is skipped entirely.
			gameStart();
		}
		else{
			MonthlySumPuyosega.start();
		}
		

	}//end onCreate
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Release comes after the base class teardown.
		MonthlySumPuyosega.release();
	}//end onDestroy
}
