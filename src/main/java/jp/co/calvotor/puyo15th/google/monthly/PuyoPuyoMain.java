/*
 * Game activity that answers billing callbacks from two flags. member is set at start from the
 * START extra or a stored suspend-member flag, and may be raised on resume. cancelled is copied
 * from the cancel extra. startBilling hands over to GoogleSubscriptions with PURCHASE set and
 * finishes this screen, while stopBilling opens the market page. onPause stores the suspend state
 * in SubscriptionPreferences, and onDestroy clears it.
 */
package jp.co.calvotor.puyo15th.google.monthly;

import static jp.calvotor.puyo15th.debug.DebugLog.DEBUGGING;
import static jp.calvotor.puyo15th.debug.DebugLog.logTagged;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import jp.co.calvotor.puyo15th.google.billing.BillingCallbacks;
import jp.co.calvotor.puyo15th.google.billing.GamesServiceSignIn;
import jp.co.calvotor.puyo15th.google.billing.ResponseCodeProvider;

public class PuyoPuyoMain extends PuyoPuyo implements BillingCallbacks, ResponseCodeProvider {
	/** Answers the games-service sign-in (the stand-in in stubs/). */
	private final GamesServiceSignIn gamesSignIn = new GamesServiceSignIn();

	/**
	 * The response code comes directly from the games-service sign-in object.
	 */
	@Override
	public final int getResponseCode() {
		return gamesSignIn.getResponseCode();
	}

    private boolean member = false;
    private boolean cancelled = false;
	private static final Class gooleSubscriptions = GoogleSubscriptions.class;

	@Override
	public final boolean isReady() {
        return member;
    }

    /**
     * Returns the cancel extra captured in onCreate.
     */
    @Override
    public final boolean isSubscribed() {
        return cancelled;
    }

	@Override
	public final void startBilling() {
		Intent intent;
		intent = new Intent(getApplicationContext(), gooleSubscriptions);
		intent.putExtra("PURCHASE", true);

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public final void stopBilling() {
		// Opens this app's market page by a fixed package id, logging the URL when debugging.
		String urlString = "market://details?id=jp.co.calvotor.puyo15th.google.monthly";
        Intent intent;
        if (DEBUGGING) {
            logTagged(getClass().getSimpleName() + "#onClickRatingButton()", "URL=" + urlString);
        }
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
        startActivity(intent);
    }

	@Override
	public final void onComplete() {
        if (isFinishing()) {
        }
        super.onComplete();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // The member state is set before super.onCreate starts the game's loading, which reads it.
        boolean isAnd = getIntent().getBooleanExtra("START", true);
        boolean isSuspended = createGlView();
        // START defaults to true, so a launch without it starts as a member. Only START=false with
        // no stored suspend-member flag starts as a non-member.
        if (isAnd || isSuspended) {
            if (DEBUGGING) {
                logTagged(getClass().getSimpleName() + "#onCreate(Bundle)", "[会員]として起動：isAnd="
                        + isAnd + ", checkSuspendMem() returned " + isSuspended);
            }
            member = true;
            
        } else {
            if (DEBUGGING) {
                logTagged(getClass().getSimpleName() + "#onCreate(Bundle)", "[非会員]として起動：isAnd="
                        + isAnd + ", checkSuspendMem() returned " + isSuspended);
            }
            member = false;
        }

        cancelled = getIntent().getBooleanExtra("cancel", false);
		super.onCreate(savedInstanceState);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The suspend flags are cleared through SubscriptionPreferences once the activity is
		// destroyed.
		new SubscriptionPreferences(this).clearSuspendFlags();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Suspend is set to true and SuspendMember records the current member flag, for a later
		// start or resume to read.
		SubscriptionPreferences subPref = new SubscriptionPreferences(this);
		boolean isMember = isReady();
		subPref.preferences.edit().putBoolean("Suspend", true).apply();
		subPref.preferences.edit().putBoolean("SuspendMember", isMember).apply();

	}

	@Override
	public void onResume() {
		super.onResume();

		// On resume the stored flag can only raise member to true, never lower it.
		if (createGlView()) {
			member = true;
		}

		SharedPreferences preferences = getSharedPreferences(
				"puyo15pref", Context.MODE_PRIVATE);

		String status = preferences.getString("status", "");

		// A status of "member" in puyo15pref makes the user a member; the whole file is then
		// cleared, so this promotion is applied once.
		if ("member".equals(status)) {
            member = true;

            preferences.edit().clear().apply();
        }
	}

	private boolean createGlView() {
        return new SubscriptionPreferences(this).consumeSuspendMember();
    }
}
