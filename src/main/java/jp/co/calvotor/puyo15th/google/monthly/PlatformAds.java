/*
 * Full-screen activity that shows a news ad before the title screen. onCreate reads the MEMBER and
 * START_KEY extras and starts run() on a worker thread. That thread steps through the step field
 * every 50 ms: show loading, send the news request, parse the JSON reply and record the entry in
 * preferences, start the image download, build the ad layout, then keep refreshing the image. View
 * work goes through AdHandler and uiHandler. The static instance lets listeners and launch methods
 * finish the live screen and clear running, which ends the loop.
 */
package jp.co.calvotor.puyo15th.google.monthly;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.net.Authenticator;

import org.json.JSONObject;

public class PlatformAds extends Activity implements MediaPlayer.OnCompletionListener, Runnable, GoogleConfig {

	/**
	 * Live activity, set in onCreate and set to null by each exit method after it finishes the
	 * activity.
	 */
	static PlatformAds instance = null;

	MediaPlayer player;

	/**
	 * Taken from the MEMBER extra. A value of 1 passes true to launchNextActivity and sends mem=2
	 * to the news server; any other value passes false and sends mem=1.
	 */
	int memberState = 0;
	Class subscriptionActivity = GoogleSubscriptions.class;

	private int screenWidth;
	private int screenHeight;

	SharedPreferences prefs;
	/**
	 * Extra name under which launchNextActivity passes the member flag, read from the START_KEY
	 * extra.
	 */
	private String startKey;

	/**
	 * State of the run() loop, from 70 to 76; onCreate sets it to 70, and onKeyDown handles back
	 * only in steps 75 and 76.
	 */
	private int step = 0;
	private Thread worker;
	/**
	 * Loop flag for run(): set true as the loop starts, and false by onDestroy and each exit
	 * method.
	 */
	boolean running = false;

	/**
	 * Both handlers are built while the activity is constructed, so they deliver on the thread
	 * that creates the activity.
	 */
	Handler uiHandler = new Handler();
	private Handler stateHandler = new AdHandler(this);

	protected byte[] newsData;
	protected PostRequestThread newsThread;
	/**
	 * Start time of the last request, passed to the next PostRequestThread.
	 */
	private long lastFetchTime;

	private int newsRet;

	private String newsId;
	String newsImageUrl;
	Bitmap newsImage;
	/**
	 * Set by markImageReady after a download, and cleared once step 76 has put newsImage on the
	 * button.
	 */
	boolean imageReady;
	String newsAction;
	String newsUrl;

	/**
	 * ビュー階層を再帰的にたどり、画像・テキスト・背景を解放する
	 */
	private static void recycleViews(View view) {
		// A null root, as findViewById returns for a layout that is not shown, is ignored, so
		// onDestroy can pass all three layouts.
		if (view == null)
			return;

		if (view instanceof ImageButton) {
			((ImageButton) view).setImageDrawable(null);
		} else if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		} else if (view instanceof TextView) {
			((TextView) view).setText(null);
		}
		view.setBackgroundDrawable(null);

		// Recursing into each child clears a whole layout from one call on its root.
		if (view instanceof ViewGroup) {
			ViewGroup vgroup = (ViewGroup) view;
			int childCount = vgroup.getChildCount();
			for (int i = 0; i < childCount; ++i) {
				recycleViews(vgroup.getChildAt(i));
			}
		}
	}

	/**
	 * Starts the title activity with the member flag and the cancel extra passed through, adds one
	 * to the title launch count, then stops the loop and finishes this screen.
	 */
	void launchNextActivity(boolean isMember) {
		Intent intent = new Intent(getApplicationContext(),
				GoogleConfig.titleActivity);
		intent.putExtra(startKey, isMember);
		intent.putExtra("cancel", getIntent().getBooleanExtra("cancel", false));

		// getTitleCount returns -1 only when the read throws, and the count is then left as it is;
		// otherwise 0 becomes 1, 4 becomes 5.
		int tc = getTitleCount();
		if (tc >= 0) {
			tc++;
			prefs.edit().putInt("TitleCount", tc).commit();
		}
		// CLEAR_TOP removes any activities above an existing title activity in its task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(intent);

		// Finishing through the static instance and then nulling it means a later exit call skips
		// the finish.
		if (running)
			running = false;
		if (instance != null)
			instance.finish();
		instance = null;

	}

	/**
	 * Called from the download thread; step 76 sees the flag on its next pass.
	 */
	static boolean markImageReady(PlatformAds host) {
		host.imageReady = true;
		return true;
	}

	/**
	 * Returns the stored TitleCount, 0 if it was never written, or -1 if the read throws.
	 */
	private int getTitleCount() {
		int count = -1;
		try {
			count = prefs.getInt("TitleCount", 0);
		} catch (Exception ex) {
		}
		return count;
	}

	/**
	 * Handler for message 10. It picks the sponsor layout by orientation, posts the start of
	 * playback through a helper thread, starts the skip flipper and wires the skip button to
	 * SkipClickListener.
	 */
	static void showSponsor(final PlatformAds host) {

		int sponsorResid = 0;
		// Only landscape and portrait set a layout here; with any other orientation the current
		// content stays in place.
		switch (host.getResources().getConfiguration().orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			sponsorResid = R.layout.gsub2_sponsor;
			host.setContentView(sponsorResid);
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			sponsorResid = R.layout.gsub2_sponsor_portrait;
			host.setContentView(sponsorResid);
			break;
		}

		// PlaybackStartPoster posts player.start() to uiHandler, so player must be non-null and
		// prepared by the time that runs.
		try {
			(new Thread(new PlaybackStartPoster(host))).start();
		} catch (Exception e) {

		}

		ViewFlipper flipper = (ViewFlipper) host
				.findViewById(R.id.viewFlipper_skip);
		flipper.startFlipping();

		ImageButton btn = (ImageButton) host.findViewById(R.id.imageButton_skip);
		host.findViewById(R.id.imageView_sponsor);

		System.currentTimeMillis();
		btn.setOnClickListener(new SkipClickListener(host));

	}

	/**
	 * Opens the subscription activity with PURCHASE set, then stops the loop and finishes this
	 * screen like launchNextActivity, but leaves TitleCount unchanged.
	 */
	static void launchPurchase(PlatformAds host) {
		Intent intent = new Intent(host.getApplicationContext(),
				(Class<?>) host.subscriptionActivity);
		intent.putExtra("PURCHASE", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		host.startActivity(intent);

		if (host.running)
			host.running = false;
		if (instance != null)
			instance.finish();
		instance = null;
	}

	/**
	 * Handler for message 5. It sets the ad layout, attaches the link, close and skip listeners,
	 * and scales the news image to the screen height.
	 */
	public final void setupAdLayout() {

		int adRedId = R.layout.gsub_ad;
		setContentView(adRedId);

		ImageButton btn_image = (ImageButton) findViewById(R.id.imageButton1);
		ImageButton btn_skip = (ImageButton) findViewById(R.id.imageButton2);
		ImageButton btn_close = (ImageButton) findViewById(R.id.imageButton3);

		btn_image.setOnClickListener(new AdLinkClickListener(this));
		btn_close.setOnClickListener(new AdCloseClickListener(this));
		btn_skip.setOnClickListener(new AdNoopClickListener(this));

		getResources();
		// If no image has been downloaded yet, a 480 by 480 size is assumed.
		int resWidth = 480, resHeight = 480;
		if (newsImage != null) {
			btn_image.setImageBitmap(newsImage);
			resWidth = newsImage.getWidth();
			resHeight = newsImage.getHeight();
		}

		// The width scales by the same ratio as the height. For example, a 320x480 image on an
		// 800-pixel-high screen gives a ratio of 1.667 and a max width of 533.
		float ratioHeight = ((float) screenHeight) / ((float) resHeight);
		int maxWidth = (int) (resWidth * ratioHeight);
		// A zero height would make the ratio infinite, so bounds are set only for a positive
		// height.
		if (resHeight > 0) {
			btn_image.setMaxWidth(maxWidth);
			btn_image.setMaxHeight(screenHeight);
		}

		btn_image.setScaleType(ImageView.ScaleType.FIT_CENTER);

	}

	/**
	 * The release of back is consumed here; the press still goes on to onKeyDown, and other keys
	 * pass through.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		if (event.getAction() != KeyEvent.ACTION_UP) {

		} else {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * After playback ends, it waits three seconds on the calling thread, then leaves for the title
	 * screen with the member flag.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		try {
			Thread.sleep(3000);
		} catch (Exception e) {

		}
		if (memberState == 1) {
			launchNextActivity(true);
		} else {
			launchNextActivity(false);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;
		// Step 70 makes the worker's first pass show the loading layout.
		step = 70;

		final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The no-title feature must be requested before any content view is set; here the content
		// is set later, by AdHandler.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Display disp = wm.getDefaultDisplay();
		screenWidth = disp.getWidth();
		screenHeight = disp.getHeight();

		Intent intent = getIntent();
		memberState = intent.getIntExtra("MEMBER", 0);
		startKey = intent.getStringExtra("START_KEY");
		if (debugMode)
			Log.d("PF", "memberState" + memberState);

		// prefs must be set before the worker starts, because steps 73 and 74 read it.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		worker = new Thread(this);
		worker.start();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the worker loop, then frees the views of whichever layouts are found and recycles
		// the news bitmap.
		running = false;

		recycleViews(findViewById(R.id.gsub_ad));
		recycleViews(findViewById(R.id.gsub2_loading));
		recycleViews(findViewById(R.id.gsub2_sponsor));
		if (newsImage != null) {
			newsImage.recycle();
			newsImage = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is handled here only while the ad is shown; in earlier steps the default handling
		// applies.
		if (!(step == 75 || step == 76))
			return super.onKeyDown(keyCode, event);

		if (event.getAction() != KeyEvent.ACTION_DOWN) {

		} else {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// Back on the ad screen opens the subscription activity and closes this one, and
				// the event still goes to super.
				Intent intent = new Intent(this.getApplicationContext(),
						subscriptionActivity);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(intent);

				if (running)
					running = false;
				if (instance != null)
					instance.finish();
				instance = null;
				return super.onKeyDown(keyCode, event);

			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Stops and releases the player; setting it to null makes a second onStop skip the release.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

	@Override
	public void run() {
		running = true;
		String memStr;
		// Each pass handles one step, then sleeps 50 ms. A step that throws is caught, so the loop
		// runs until running is false.
		while (running) {
			try {
				switch (step) {
				// Step 70 shows the loading layout through message 0, and step 71 moves on to 72
				// after one pause.
				case 70:

					step = 71;
					stateHandler.sendEmptyMessage(0);
					break;

				case 71:

					step = 72;
					break;

				case 72:

					// For example, memberState 0 gives the body pcd=05&gcd=0001&mem=1.
					memStr = (memberState == 1) ? "2" : "1";
					String postParam = "pcd=05&gcd=0001&mem=" + memStr;

					String serverUrl = "http://feed.gameportal.example";
					if (GoogleConfig.debugMode)
						serverUrl = "http://feed-test.gameportal.example";
					// 設定 newsfeed.url があればその配信元へ（実行・テスト用）
					serverUrl = System.getProperty("newsfeed.url", serverUrl);
					// Any earlier reply is dropped before the new request.
					newsData = null;
					try {
						// This replaces the default Authenticator for the whole process, so the
						// request can answer auth prompts through ProxyAuthenticator.
						Authenticator.setDefault(new ProxyAuthenticator(this));
						newsThread = new PostRequestThread(serverUrl,
								"comm/news.php", postParam, lastFetchTime);
						newsThread.setPriority(Thread.MIN_PRIORITY);
						// The state starts at 0 here; step 73 waits until the thread reports 2.
						newsThread.state = 0;
						newsThread.start();
						lastFetchTime = System.currentTimeMillis();
					} catch (Exception e) {

					}
					step = 73;
					break;

				case 73:

					// Step 73 repeats on each pass until the request thread reports state 2.
					if (newsThread == null
							|| newsThread.state != 2)
						break;

					newsData = newsThread.getResponse();
					String response = null;
					try {
						response = new String(newsData);
					} catch (Exception e) {
						if (debugMode)
							e.printStackTrace();
					}

					JSONObject jsonObj;
					// A reply that is not JSON, or that lacks ret, news_id or news_img, throws and
					// goes to the error branch, which leaves for the title screen.
					try {
						jsonObj = new JSONObject(response);
						newsRet = jsonObj.getInt("ret");
						newsId = jsonObj.getString("news_id");
						newsImageUrl = jsonObj.getString("news_img");
						// url and act are optional: they start empty and stay empty when the key
						// is missing.
						newsAction = "";
						newsUrl = "";

						try {
							newsUrl = jsonObj.getString("url");
						} catch (Exception e) {
						}

						try {
							newsAction = jsonObj.getString("act");
						} catch (Exception e) {
						}

						// An entry is recorded only the first time its id is seen, detected by a
						// missing _news_time key (default -1). For id 42 the keys are 42_news_url,
						// 42_news_img, 42_news_time and 42_news_view.
						boolean hasKey = !(prefs.getLong(
								newsId + "_news_time", -1) == -1);
						if (!hasKey) {
							String newsId_ = newsId;
							long url = System.currentTimeMillis();
							prefs.edit().putString(newsId_ + "_news_url",
									newsUrl).commit();

							prefs.edit().putString(newsId_ + "_news_img",
									newsImageUrl).commit();

							prefs.edit().putLong(newsId_ + "_news_time", url)
									.commit();
							prefs.edit().putBoolean(newsId_ + "_news_view",
									true).commit();
						}

					} catch (Exception e) {
						if (debugMode) {
							Log.d("Google", "news server error");
						}

						// Leaving clears running, so the loop ends after this pass.
						if (memberState == 1) {
							launchNextActivity(true);
						} else {
							launchNextActivity(false);
						}

					}

					if (debugMode)
						Log.d("Google", getClass().getName() + "#"
								+ "closeConnection()");

					// The request thread is cancelled and joined before moving on, so it does not
					// outlive the fetch.
					if (newsThread != null) {
						newsThread.cancel();
						try {
							newsThread.join();
						} catch (Exception e) {
							if (debugMode)
								e.printStackTrace();
						}
						newsThread = null;
					}
					step = 74;
					break;

				case 74:

					// The ad shows only when the entry's _news_view flag is true; the default of
					// true also covers an id with no stored keys.
					boolean shouldShow = prefs.getBoolean(newsId
							+ "_news_view", true);
					if (shouldShow) {
						// Message 1 starts the image download. Step 75 may build the layout before
						// the download is done, in which case step 76 puts the image in later.
						stateHandler.sendEmptyMessage(1);
						step = 75;
						break;
					} else {
						if (memberState == 1) {
							launchNextActivity(true);
							break;
						} else {
							launchNextActivity(false);
							break;
						}
					}

				case 75:

					stateHandler.sendEmptyMessage(5);
					step = 76;
					break;

				// Posted on every pass until the loop ends. It puts a newly ready image on the
				// button and stops the skip flipper once its displayed child reaches 30.
				case 76:
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							if (newsImage != null && imageReady) {
								try {
									ImageButton imageButton = (ImageButton) findViewById(R.id.imageButton1);
									imageButton.setImageBitmap(newsImage);
									imageReady = false;
								} catch (Exception ex) {
								}
							}

							try {
								ViewFlipper flipper = (ViewFlipper) findViewById(R.id.viewFlipper_skip);
								int flipCount = (int) (flipper.getDisplayedChild());

								// At exactly child 30 the interval becomes 10 seconds, and
								// flipping stops for any index from 30 up.
								if (flipCount == 30) {
									flipper.setFlipInterval(10000);
								}
								if (flipCount >= 30) {
									flipper.stopFlipping();
								}
							} catch (Exception e) {

							}
						}
					});
					break;

				// Any other step value only sleeps until the loop ends.
				default:
					break;
				}
			} catch (Exception e) {
				if (debugMode)
					e.printStackTrace();
			}
			try {
				Thread.sleep(50);
			} catch (Exception e) {
			}
		}

	}
}
