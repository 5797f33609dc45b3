/*
 * GCM intent service that passes registration ids to ServerUtilities and turns pushed messages
 * into status-bar notifications. The constructor registers CommonUtilities.SENDER_ID with the base
 * class. onMessage builds a notification from the "message" and "title" extras. onDeletedMessages
 * formats the gcm_deleted string with the count and posts it through generateNotification. Both
 * paths notify with id 0, so each new notification replaces the one shown before. Tapping either
 * notification opens the class returned by PuyoPuyoClassGetter.
 */
package jp.co.calvotor.puyopuyo15th.dummy_main_package;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gcm.GCMBaseIntentService;

import jp.co.calvotor.puyo15th.google.monthly.R;
import jp.co.calvotor.puyopuyo15th.pushnotify_utilities.CommonUtilities;
import jp.co.calvotor.puyopuyo15th.pushnotify_utilities.ServerUtilities;
import jp.co.calvotor.puyopuyo15th.util.PuyoPuyoClassGetter;
import jp.calvotor.puyo15th.debug.DebugCore;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

    /**
     * Suppresses the compiler warning that this TAG hides an inherited field of the same name.
     */
    @SuppressWarnings("hiding")
    private static final String TAG = "GCMIntentService";

    public GCMIntentService() {
        // The sender id passed here is the one GCM messages are accepted for.
        super(CommonUtilities.SENDER_ID);
        DebugCore.PRINT("GCMIntentService", "GCMIntentService constractor ");

    }

    /**
     * Method called on device registered
     **/
    @Override
    protected void onRegistered(Context context, String registrationId) {
        // Hands the new registration id to ServerUtilities; what is sent to the server is decided
        // there.
        ServerUtilities.register(context, registrationId);
    }

    /**
     * Method called on device un registred
     * */
    @Override
    protected void onUnregistered(Context context, String registrationId) {
        // Mirrors onRegistered, passing the dropped id to ServerUtilities.unregister.
        ServerUtilities.unregister(context, registrationId);
    }

    /**
     * Method called on Receiving a new message from GCM server
     * */
    @Override
    protected void onMessage(Context context, Intent intent) {

        // Text is read from the "message" and "title" extras. A missing key gives null, which
        // string concatenation later prints as "null".
        Bundle localBundle=intent.getExtras();
        String message = localBundle.getString("message");
        String localMessage = message;


        NotificationManager notificationManager =
        		(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        //アイコンの表示
        notification = new Notification(IC_STAT_GCM
                , localBundle.getString("title")
                , System.currentTimeMillis());
        // Sets the same IC_STAT_GCM drawable that was already passed to the constructor.
        notification.icon = IC_STAT_GCM;
        // 通知のフラグを指定する．この例ではNOTIFICATION_FLAG_AUTO_CANCELを指定している．
        // NOTIFICATION_FLAG_AUTO_CANCELはステータスバーからの選択時に通知を削除する．
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        //通知をクリックした時に起動するActivityを設定する
        Intent applicationIntent = new Intent(context, PuyoPuyoClassGetter.getPuyoPuyoClass());

        // NEW_TASK is needed because the activity is started from a service context. CLEAR_TOP
        // brings an existing instance forward and closes the activities above it.
        applicationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context
                , 0,applicationIntent,0);
        notification.setLatestEventInfo(context
        		, localBundle.getString("title")
        		, localMessage
        		, contentIntent);
        // Ticker reads title, colon, message; title "News" and message "Hi" give "News:Hi".
        notification.tickerText = localBundle.getString("title") + ":" + localMessage;

        // Notification id 0 is shared with generateNotification, so a pushed message and a
        // deletion notice overwrite each other.
        notificationManager.notify(0, notification);

    }

    /**
     * Method called on receiving a deleted message
     * */
    @Override
    protected void onDeletedMessages(Context context, int total) {
        // total fills the format argument of gcm_deleted, so 3 dropped messages put 3 into that
        // string.
        String message = getString(R.string.gcm_deleted, total);
        // notifies user
        generateNotification(context, message);
    }

    /**
     * Method called on Error
     * */
    @Override
    public void onError(Context context, String errorId) {
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // Defers to the base class, whose return value decides whether GCM retries.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Issues a notification to inform the user that server has sent a message.
     */
    private static void generateNotification(Context context, String message) {
        // The icon passed to the constructor is overwritten two lines below by a different
        // drawable.
        int icon = IC_STAT_GCM;
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(icon, message, when);
        notification.icon = com.facebook.android.R.drawable.com_facebook_button_blue_focused;
        // The title is looked up with a raw-resource id through getString.
        String title = context.getString(R.raw.zzzzzz_b006a);

        Intent notificationIntent = new Intent(context, PuyoPuyoClassGetter.getPuyoPuyoClass());

        // Same flags as in onMessage, for the same reason: the launch comes from a service.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent intent =
                PendingIntent.getActivity(context, 0, notificationIntent, 0);
        notification.setLatestEventInfo(context, title, message, intent);
        // The flag is set before notify, which is the point at which the notification is posted.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notificationManager.notify(0, notification);
    }



	/// 通知アイコン
	private static final int IC_STAT_GCM = R.drawable.com_facebook_button_blue;

}
