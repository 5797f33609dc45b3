/*
 * Runs a startup activity that works out whether the user is a subscriber, then hands off to a
 * main activity and closes itself. onCreate reads the intent extras and stored preferences, picks
 * a starting state and starts a worker thread. That thread's run loop polls the shared state field
 * every 50 ms: it waits for the billing helper to bind and connect, starts a subscription query,
 * turns the result into memberType, runs a version check and finally calls launchMainActivity.
 * Purchase results, back-key presses and the static helpers run on the UI thread and steer the
 * loop by rewriting state. onCreateDialog builds the alert for each numeric dialog id, and
 * onDestroy unregisters the receiver, unbinds the service and strips drawables.
 */
package jp.co.calvotor.puyo15th.google.monthly;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSubscriptions extends Activity implements Runnable {

	/**
	 * Writes to the debug log under the tag "Google"; every caller here wraps it in a
	 * GoogleConfig.debugMode check.
	 */
	static void l(String message) {
		Log.d("Google", message);
	}

	// ANDROID_ID関連
	String androidIdString;
	/**
	 * The last four characters of ANDROID_ID read as hexadecimal, so 0 to 65535; stays 0 when the
	 * id is missing or has fewer than four characters.
	 */
	int androidIdNumber;

	/**
	 * 1 marks a subscriber and 0 a non-member; launchMainActivity sends it as the MEMBER extra and
	 * sets START only for 1.
	 */
	int memberType;

	/**
	 * The live instance, set in onCreate; launchMainActivity, onResume and cleanupState clear it,
	 * and the first two finish it first.
	 */
	static GoogleSubscriptions currentInstance;

	// メッセージハンドラ
	Handler mainHandler = new Handler();

	// エラーメッセージ関連
	private int errorCode;
	private int errorSubCode;
	private String errorDetail;

	// スレッド
	private Thread worker;

	// フラグ
	boolean running = false;
	boolean autoRetry = true;
	/**
	 * Reset in onCreate, set only by nintendolab_requestCancel, and forwarded to the main activity
	 * as the "cancel" extra.
	 */
	boolean cancelRequested = false;

	boolean checkPending;

	// 定期購読ヘルパー
	MonthlyBillingHelper billing;

	protected SubscriptionPreferences prefs;
	public static PreferenceChangeListener sharedHelper;

	long timeoutMillis = 10000L;

	// 購読状態
	int subscriptionStatus;

	boolean suspendPending = false;

	// 呼び出し元
	String caller;

	// バージョンチェッカー
	private VersionChecker versionChecker;

	/**
	 * Unregistered from LocalBroadcastManager in onDestroy.
	 */
	private final BroadcastReceiver purchaseReceiver = new EmptyReceiver(this);

	/**
	 * Receives message 10 in onCreate and again after request 5 returns result code -1.
	 */
	private Handler messageHandler = new LoadingScreenHandler(this);

	boolean started;

	// 遷移先のメインクラス
	Class platformAdsClass = PlatformAds.class;

	boolean loginStarted = false;

	// 現在のステート
	int state;

	public static final HashMap activityUrls;
	public static final ArrayList sortedActivityNames;
	public static final String[] schemaUrls;

	static {
		// Holds two entries despite the initial capacity of 9.
		activityUrls = new HashMap(9);
		activityUrls.put("AddActivity", "https://developers.google.com/+/plugins/snippet/examples/thing");
		activityUrls.put("BuyActivity", "https://developers.google.com/+/plugins/snippet/examples/a-book");
		// Keys in alphabetical order: AddActivity, then BuyActivity.
		sortedActivityNames = new ArrayList(activityUrls.keySet());
		Collections.sort(sortedActivityNames);
		Set keySet = activityUrls.keySet();
		// Built from the key set in HashMap iteration order, not from the sorted list, so its
		// order need not match sortedActivityNames.
		schemaUrls = (String[])keySet.toArray(new String[0]);
		int length = schemaUrls.length;

		for(int i = 0; i < length; ++i) {
			// Each key is prefixed in place, so AddActivity becomes the schema prefix string
			// followed by AddActivity.
			schemaUrls[i] = "http://schemas.google.com/" + schemaUrls[i];
		}
		// Cleared when the class loads; each onCreate installs a new PreferenceChangeListener.
		sharedHelper = null;
	}

	/*===========================================================================

	  定数

	===========================================================================*/

	// ステート：初期状態
	static final int STATE_SUBSCRIPTION_INIT = 0;
	// ステート：サービスへのバインド開始
	static final int STATE_SUBSCRIPTION_BIND_START = 1;

	// ステート：参加するを選択
	static final int STATE_SUBSCRIPTION_PURCHASE = 150;
	// ステート：参加するを処理中
	static final int STATE_SUBSCRIPTION_PURCHASE_WAIT = 155;

	/**
	 * Version-check state: run() checks the app version here and either launches the main activity
	 * or parks in 86. The back key, failed purchases and access$000 also lead here.
	 */
	static final int STATE_SUBSCRIPTION_SELECT_TURNING = 85;
	/**
	 * Idle state that run() has no case for; onKeyDown only logs in it.
	 */
	static final int STATE_SUBSCRIPTION_SELECT_WAIT = 86;

	// ステート：一時停止中
	static final int STATE_SUBSCRIPTION_SUSPENDED = 95;
	/**
	 * Set when request 9000 or 5 returns result code 0; run() has no case for it, so the loop just
	 * idles.
	 */
	static final int STATE_SUBSCRIPTION_LAUNCHED = 112;

	/*===========================================================================

	  Subscription：基本関数

	===========================================================================*/

	/**
	 * アプリ バージョンコード取得
	 * @return バージョンコード
	 */
	static private int getVersionCode(Context context) {
		// Stays 0 if the package lookup fails.
		int versionCode = 0;

		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			if (GoogleConfig.debugMode) {
				e.printStackTrace();
			}
		}

		return versionCode;
	}

	// メインアクティビティを起動して自身を閉じる
	private void launchMainActivity(int member) {
		memberType = member;
		// START is true only for member 1.
		boolean start = member == 1;
		Intent intent = new Intent(getApplicationContext(), platformAdsClass);
		intent.putExtra("MEMBER", member);
		intent.putExtra("START_KEY", "START");
		intent.putExtra("START", start);
		intent.putExtra("cancel", cancelRequested);
		intent.setFlags(335544320);
		startActivity(intent);

		// Clearing running ends the worker loop after its current 50 ms sleep.
		if (running) {
			running = false;
		}

		// Finishes the static instance and then clears it, so a second call does not finish it
		// again.
		if (currentInstance != null) {
			currentInstance.finish();
		}

		currentInstance = null;

	}

	/**
	 * Layoutを再帰的に検索し、drawableとbackgroundを解除して開放する。
	 * @param v 対象のViewオブジェクト。nullなら何もしない。
	 */
	private static void releaseViewDrawables(View v) {
		// Clears each view's image and background, then recurses depth-first into ViewGroup
		// children; a null view is skipped.
		if (v == null) return;

		if (v instanceof ImageButton) {
			((ImageButton)v).setImageDrawable(null);
		} else
		if (v instanceof ImageView) {
			((ImageView)v).setImageDrawable(null);
		}
		v.setBackgroundDrawable(null);
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup)v;
			int cnt = vg.getChildCount();
			for (int i = 0; i < cnt; ++i) {
				View child = vg.getChildAt(i);
				releaseViewDrawables(child);
			}
		}
	}

	private void requireConfig(Object configVar, String configName) {
		if (configVar == null) {
			// Stops onCreate with a message built from R.string.error_config and the setting name.
			throw new NullPointerException(getString(R.string.error_config, configName));
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consumes the back key's release; the press goes to onKeyDown, which also consumes it.
		if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true; //マスクします。
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Parks the state machine in 112 when request 9000 returns result code 0.
		if (requestCode == 9000 && resultCode == 0) {
			state = STATE_SUBSCRIPTION_LAUNCHED;
		}

		// Purchase result: null data or a non-OK result resets the stored purchase value to 0. An
		// OK result is accepted only if the signature verifies; after that the token is stored and
		// the user enters as a member.
		if (requestCode == 1001) {
			// Null data sends the flow back to the version check as a non-member.
			if(data == null){
				memberType = 0; //非会員扱い。
				state = STATE_SUBSCRIPTION_SELECT_TURNING;
				Toast.makeText(this, "エラーが発生しました。", Toast.LENGTH_SHORT).show();

				//prefs(shared pref)の購読値を0に戻す。
				prefs.setSubscriptionPurchase(0);
				return;
			}

			//取引データJSON文字列
			String purchaseDataString = data.getStringExtra("INAPP_PURCHASE_DATA");
			//署名データ
			String purchaseDataSig = data.getStringExtra("INAPP_DATA_SIGNATURE");

			//課金結果確認
			if (resultCode != Activity.RESULT_OK) {
				try {
					// Starts Dialog600Poster on its own thread and ignores any exception from
					// starting it.
					new Thread(new Dialog600Poster(this)).start();
				} catch (Exception e) {
				}
				prefs.setSubscriptionPurchase(0);
				return;

			} else {
				//署名データ検証 開発は1でリリースは0。
				boolean rc_result = MonthlyBillingHelper.verifyPurchase(ServerUrls.publicKeys[GoogleConfig.debugMode ? 1 : 0], purchaseDataString, purchaseDataSig);
				if ( rc_result ) {
					try {
						JSONObject JSONrsp = new JSONObject(purchaseDataString);
						String token = JSONrsp.getString("purchaseToken");

						//MonthlyBillingHelperにTOKENをセット
						billing.setPurchaseToken(token);

					} catch (JSONException e) {
						if (GoogleConfig.debugMode) { e.printStackTrace(); }
					}

					//prefs(shared pref)の購読値を1にする。
					prefs.setSubscriptionPurchase(1);
					subscriptionStatus = 1;
					memberType = 1;
					try {
						if (caller == null) {
							caller = "";
						}
						StringBuilder screenName;
						if (caller.equals("MORE1")) {
							screenName = new StringBuilder();
							screenName.append("029_purchase_after_");
							screenName.append("moregames");
						} else if (caller.equals("MORE2")) {
							screenName = new StringBuilder();
							screenName.append("029_purchase_after_");
							screenName.append("moregames2");
						} else if (caller.equals("SERVICE")) {
							screenName = new StringBuilder();
							screenName.append("029_purchase_after_");
							screenName.append("service");
						} else if (caller.equals("MENU")) {
							screenName = new StringBuilder();
							screenName.append("029_purchase_after_");
							screenName.append("menu");
						} else if (caller.equals("TRIAL")) {
							screenName = new StringBuilder();
							screenName.append("029_purchase_after_");
							screenName.append("subscription1");
						}
					} catch (Exception e) {
					}
					// memberType is 1 here, so the main activity gets START true and this activity
					// finishes.
					launchMainActivity(memberType);
				}else{
					//署名チェックNG
					memberType = 0;
					// Failed verification returns to the version check as a non-member.
					state = STATE_SUBSCRIPTION_SELECT_TURNING;

					Toast.makeText(this, "サーバ セキュリティー エラー", Toast.LENGTH_SHORT).show();

					//prefs(shared pref)の購読値を0に戻す。
					prefs.setSubscriptionPurchase(0);
				}
			}
		}

		if (requestCode == 2) {
			new PlaceholderTask(this).execute();
		}

		// Request 5 with result -1 re-sends message 10 and runs the task as request 2 does; with
		// result 0 it parks the state at 112.
		if (requestCode == 5 && resultCode == -1) {
			if (GoogleConfig.debugMode) { l("OK"); }

			messageHandler.sendEmptyMessage(10);
			new PlaceholderTask(this).execute();
		} else {
			if (requestCode == 5 && resultCode == 0) {
				state = STATE_SUBSCRIPTION_LAUNCHED;
			}

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first so that launchMainActivity and the static helpers can reach this instance.
		currentInstance = this;
		state = STATE_SUBSCRIPTION_INIT;
		started = false;
		cancelRequested = false;
		// 画面点灯維持・フルスクリーン・タイトルなし
		getWindow().addFlags(128);
		getWindow().addFlags(1024);
		requestWindowFeature(1);
		messageHandler.sendEmptyMessage(10);
		errorDetail = "";
		errorCode = 0;
		errorSubCode = 0;
		checkPending = false;

		Intent intent = this.getIntent();
		// PURCHASE selects state 150; LOGIN is only logged.
		boolean isPurchase = intent.getBooleanExtra("PURCHASE", false);
		boolean isLogin = intent.getBooleanExtra("LOGIN", false);
		caller = "";
		// CALLER may be absent, so null becomes an empty string.
		caller = intent.getStringExtra("CALLER");
		if(caller == null){
			caller = "";
		}
		if (GoogleConfig.debugMode) {
			l("extra PURCHASE" + isPurchase);
			l("extra LOGIN   " + isLogin);
		}

		// Must exist before the PURCHASE branch and the Suspend check, because both use it.
		prefs = new SubscriptionPreferences(this);

		//PURCHASE（参加する）処理
		if(isPurchase){
			// Purchase mode starts the loop at 150 instead of the bind wait; a stored Suspend flag
			// below overrides this with 95.
			state = STATE_SUBSCRIPTION_PURCHASE;
			prefs.clearSuspendFlags();
		}

		// 設定値をチェック。存在しないと例外送出。
		sharedHelper = new PreferenceChangeListener(this);
		// Both the URL and sender-id settings must be non-null, or creation stops with an
		// exception.
		requireConfig(ServerUrls.serverUrls, "SERVER_URL");
		requireConfig(ServerUrls.senderIds, "SENDER_ID");
		androidIdString = "";
		androidIdNumber = 0;

		try {
			androidIdString = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			// For an id ending in 1a2b, the suffix 1a2b parses to 6699. An id with fewer than four
			// characters makes substring throw, which leaves the number at 0.
			int idx = androidIdString.length() - 4; // 末尾4文字
			String temp_str = androidIdString.substring(idx);
			androidIdNumber = Integer.parseInt(temp_str, 16); // 16進数数値化
			if (GoogleConfig.debugMode) {
				l("ANDROID_ID=" + androidIdNumber);
			}
		} catch(Exception e) {
			if (GoogleConfig.debugMode) {
				e.printStackTrace();
			}
		}

		billing = new MonthlyBillingHelper(this);
		android.content.SharedPreferences pref = prefs.preferences;
		// -1 means no status has been stored yet.
		subscriptionStatus = pref.getInt("SubscriptionPurchase", -1); //定期購読ステータス

		//#SUSPEND解除
		boolean susFlg = pref.getBoolean("Suspend", false);
		// The flag is cleared at once, so a stored suspension takes effect on one launch only.
		pref.edit().putBoolean("Suspend", false).apply();
		if(susFlg){
			// onResume sees 95 and hands off to ServerUrls.mainClass with START false.
			state = STATE_SUBSCRIPTION_SUSPENDED;
		}

		// 自身のrun()を別スレッドで開始。
		worker = new Thread(this);
		// Started last, once state is final, so the first poll sees the chosen starting state.
		worker.start();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder;

		// Dialogs 200 and 300 read versionChecker, which run() creates in state 85, so they depend
		// on that check having run.
		if(id == 200) {
			builder = new AlertDialog.Builder(this);
			builder.setTitle("アプリバージョンアップ");
			builder.setCancelable(false);
			String errorMessage = versionChecker.getErrorMessage();
			builder.setMessage(errorMessage);
			builder.setPositiveButton("終了", new ExitDialogClickListener(this));
			builder.setNegativeButton("バージョンアップ", new MarketDialogClickListener(this));
		} else if (id == 300) {
			builder = new AlertDialog.Builder(this);
			builder.setTitle("バージョンチェックエラー");
			builder.setCancelable(false);
			String errorMessage = versionChecker.getErrorMessage();
			// An empty checker message falls back to a fixed error text.
			if(errorMessage.equals("")){
				errorMessage = "エラーが発生しました。" + "\n" + "アプリを終了します。";
			}
			builder.setMessage(errorMessage);
			builder.setPositiveButton("終了", new CloseSubscriptionListener(this));
		} else if (id == 500) {
			builder = new AlertDialog.Builder(this);
			builder.setTitle("サーバーエラー");
			builder.setCancelable(false);
			// Shows errorCode, errorSubCode and errorDetail, all of which onCreate resets.
			builder.setMessage("エラーが発生しました。\nしばらく時間を置いてから再度お試しください。\n何度も同じエラーが発生する場合は、エラーコードを添えてお問い合わせ下さい。\nエラーコード ： " + errorCode + " : " + errorSubCode + "\n\n" + errorDetail);
			builder.setPositiveButton("終了", new ExitSubscriptionListener(this));
		} else if(id == 600) {

			builder = new AlertDialog.Builder(this);
			builder.setTitle("購入キャンセル");
			builder.setCancelable(false);
			builder.setMessage("定期購入が中断されました。");
			builder.setPositiveButton("次へ", new ResetAndReloadListener(this));
		} else if(id == 700) {
			builder = new AlertDialog.Builder(this);
			builder.setTitle("アプリエラー");
			builder.setCancelable(false);
			String errorMessage = "エラーが発生しました。\n アプリケーションを終了します。";
			builder.setMessage(errorMessage);
			builder.setPositiveButton("終了", new ClosePromptListener(this));
		} else if(id == 800) {
			builder = new AlertDialog.Builder(this);
			builder.setTitle("情報");
			builder.setCancelable(false);
			builder.setMessage("起動には、「playストア」等の最新版が必要です。\n"+
					"このメッセージが何度も表示される場合は、バージョンをご確認ください。"+"\n\n"+
					"初回起動時に一度だけ表示された場合は問題ありません。");
			builder.setPositiveButton("次へ", new ResetSubscriptionListener(this));
		} else if(id == 1100) {
			builder = new AlertDialog.Builder(this);
			builder.setTitle("登録エラー");
			builder.setCancelable(false);
			builder.setMessage("購入したユーザーとは違うユーザーでログインしております。"+"\n"+
					"購入したユーザーIDを選択してログインしてください。"+"\n\n"+"エラーコード ： " + errorCode + " : " + errorSubCode + "\n\n" + errorDetail);
			builder.setPositiveButton("終了", new ResetAndCloseListener(this));
		} else if(id == 1000) {
			builder = new AlertDialog.Builder(this);
			builder.setTitle("アプリケーションエラー");
			builder.setCancelable(false);
			builder.setMessage("エラーが発生しました。\n起動に必要なGoogleアプリがインストールされていないか、設定が無効になっています。\n「Play ストア」\n「Google+」\n「Google設定」等\nのインストール状況や設定を確認してください。");
			builder.setPositiveButton("終了", new DismissPromptListener(this));
		} else {
			// Unknown ids return null.
			return null;
		}
		return builder.create();
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(purchaseReceiver);
		super.onDestroy();

		// Unbinds only when the billing helper holds a connection, and uses the helper's own
		// context to do it.
		if (billing.serviceConnection != null) {
			billing.context.unbindService(billing.serviceConnection);
		}

		View view = null;

		//解放処理
		view = findViewById(R.id.gsub2_loading);
		releaseViewDrawables(view);
		view = findViewById(R.id.gsub2_before_subscription);
		releaseViewDrawables(view);
		view = findViewById(R.id.gsub2_login_after_nonsubs);
		releaseViewDrawables(view);
		view = findViewById(R.id.gsub2_login_after_subs);
		releaseViewDrawables(view);
		view = findViewById(R.id.gsub2_login_after_this_subs);
		releaseViewDrawables(view);
		view = findViewById(R.id.gsub2_login_failure);
		releaseViewDrawables(view);
		view = findViewById(R.id.gsub2_login_nonsubs);
		releaseViewDrawables(view);
		view = findViewById(R.id.gsub2_login_subs);
		releaseViewDrawables(view);
		view = findViewById(R.id.gsub2_multiple_purchase);
		releaseViewDrawables(view);
		view = findViewById(R.id.gsub2_subscription_cancel);
		releaseViewDrawables(view);
		view = findViewById(R.id.gsub2_subscription_error);
		releaseViewDrawables(view);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In states 85 and 86 the back key only logs. In the listed states it resets to non-member
		// and reruns the version check. The back key is always consumed; other keys return false
		// without reaching super.
		if (keyCode == 4) {
			// back
			switch (state) {
				case STATE_SUBSCRIPTION_SELECT_TURNING:
					if (GoogleConfig.debugMode) {
						l("Backkey");
					}
					break;
				case STATE_SUBSCRIPTION_SELECT_WAIT:
					if (GoogleConfig.debugMode) {
						l("Backkey");
					}
					break;
				case 12:
				case 13:
				case 51:
				case 52:
				case 58:
				case 60:
				case 61:
					memberType = 0;
					state = STATE_SUBSCRIPTION_SELECT_TURNING;
					break;
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onResume(){
		super.onResume();

		// Only the suspended state acts on resume: it shows the loading layout, opens
		// ServerUrls.mainClass with START false, stops the worker and finishes this activity.
		if(state == STATE_SUBSCRIPTION_SUSPENDED){

			setContentView(R.layout.gsub2_loading);
			suspendPending = false;
			if(suspendPending){
				state = STATE_SUBSCRIPTION_INIT; // 初期化
				return;
			}
			Intent intent = new Intent(this.getApplicationContext(), ServerUrls.mainClass);
			intent.putExtra("START", false);
			intent.setFlags(335544320);
			startActivity(intent);
			if (running) {
				running = false; // スレッド停止
			}

			if (currentInstance != null) {
				currentInstance.finish(); // 復帰時は自身を閉じる
			}

			currentInstance = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void run() {
		// Each pass reads state once, acts on it, then sleeps 50 ms; states without a case (86,
		// 95, 112 and 155) just wait.
		running = true;
		while(running) {
			try {
				int substate = state;
				switch(substate) {
					case STATE_SUBSCRIPTION_INIT:
						// State 0 waits for the billing helper to report bound, and state 1 waits
						// for its connect attempt to end.
						if(billing.bound) {
							state = 1;
						}
						break;
					case STATE_SUBSCRIPTION_BIND_START:
						if(!billing.connecting) {
							state = 2;
						}
						break;
					case 2:

						// Both branches start the background query; FirstStart decides whether
						// state 3, which records the first start, or state 30 handles the result.
						if(!prefs.preferences.getBoolean("FirstStart", false)) {
							startBackgroundCheck();
							state = 3;
						} else {
							startBackgroundCheck();
							state = 30;
						}
						break;
					case 3:
						// Any other subscription state, such as the -1 set before a purchase,
						// keeps this state polling.
						if(billing.getSubscriptionState() == 1) {
							prefs.markFirstStart();
							memberType = 1;
							state = 85;
						} else if(billing.getSubscriptionState() == 0) {
							prefs.markFirstStart();
							// On first start a non-member also has 0 written as the stored
							// purchase value.
							prefs.setSubscriptionPurchase(0);
							memberType = 0;
							state = 85;
						}
						break;
					case 30:
						if(billing.getSubscriptionState() == 0) {
							memberType = 0;
							state = 85;
						}
						if(billing.getSubscriptionState() == 1) {
							memberType = 1;
							state = 85;
						}
						break;

					case STATE_SUBSCRIPTION_SELECT_TURNING:

						versionChecker = new VersionChecker(GoogleSubscriptions.getVersionCode(this));
						// 0 passes; 210 and any other non-zero value each start a different thread
						// and park in 86.
						int checkVerReturnValue = versionChecker.checkVersion(); //0=check ok
						if(checkVerReturnValue == 210) {
							try{
								new Thread(new DelayedShowDialogRunnable(this)).start();
							} catch (Exception e) {
							}

							state = STATE_SUBSCRIPTION_SELECT_WAIT;
							// Returning ends the worker thread itself, so no later pass reads
							// state.
							return;

						} else if(checkVerReturnValue != 0) {
							try{
								new Thread(new Dialog300Poster(this)).start();
							} catch (Exception e) {
							}


							state = STATE_SUBSCRIPTION_SELECT_WAIT;
							return;
						}

						if(checkVerReturnValue == 0) { // バージョン OK処理
							launchMainActivity(memberType);
						}
						break;

					case STATE_SUBSCRIPTION_PURCHASE: // 参加処理

						// Sets the billing helper's subscription state to -1, then starts
						// PurchaseStartRunnable on its own thread.
						billing.setSubscriptionState(-1);
						try {
							new Thread(new PurchaseStartRunnable(this)).start();
						} catch (Exception e) {
						}

						// 155 has no case, so the loop waits until a purchase result changes state
						// or launches the main activity.
						state = STATE_SUBSCRIPTION_PURCHASE_WAIT;
						break;

					default:
						break;
				}
			} catch(Exception e) {
				// An exception is printed and the loop keeps running.
				e.printStackTrace();
			}

			try {
				Thread.sleep(50);
			} catch(InterruptedException e) {}

		}
	}

	private void startBackgroundCheck() {
		try{
			// Runs QueryRunnable on a new thread; a failure to start is swallowed, which leaves
			// states 3 and 30 polling.
			new Thread(new QueryRunnable(this)).start();
		} catch(Exception e) {

		}
	}

	private void startFollowUpThread() {
		try{
			// Starts Dialog800Poster on a new thread and swallows any failure to start it.
			new Thread(new Dialog800Poster(this)).start();
		} catch(Exception e) {

		}
	}

	/*===========================================================================

	  ダイアログのリスナから呼ばれる処理

	===========================================================================*/

	// 参加処理待ちを抜け、バージョンチェックへ進む
	static void access$000(GoogleSubscriptions gs) {
		gs.state = STATE_SUBSCRIPTION_SELECT_TURNING;
	}

	// メインアクティビティを起動して自身を閉じる
	static void access$200(GoogleSubscriptions gs, int member) {
		gs.launchMainActivity(member);
	}

	// 非会員に戻す
	static void access$300(GoogleSubscriptions gs) {
		gs.memberType = 0;
	}

	// 「情報」ダイアログ（800）を表示する
	static void access$900(GoogleSubscriptions gs) {
		gs.startFollowUpThread();
	}

	// 購入キャンセルを起動先へ伝える
	static void nintendolab_requestCancel(GoogleSubscriptions gs) {
		gs.cancelRequested = true;
	}

	// 終了の通知（この版では受け取るものがない）
	static void sendSuicideBroadcast() {
	}

	// 終了後の後始末
	static void cleanupState() {
		// Clears the static reference without finishing the activity.
		currentInstance = null;
	}
}
