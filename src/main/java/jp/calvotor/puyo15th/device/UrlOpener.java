/*
 * Opens a URL string by sending an Android VIEW intent from the held activity, then sleeps 100 ms.
 */
package jp.calvotor.puyo15th.device;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import jp.calvotor.puyo15th.contract.MessageSink;

public final class UrlOpener implements MessageSink {

    public UrlOpener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void write(String url) {
        // Any failure, whether a bad URI, no handling activity or an interrupted sleep, is
        // silently ignored.
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            activity.startActivity(intent);
            Thread.sleep(100);
        } catch (Exception e) {
        }
    }

    Activity activity;
}
