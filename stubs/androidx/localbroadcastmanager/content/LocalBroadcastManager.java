/*
 * Stand-in for androidx.localbroadcastmanager.content.LocalBroadcastManager (AndroidX, served only as
 * an Android archive, which this Maven build does not unpack). Only the members that the app calls:
 * the app never registers a receiver with it, so unregistering has nothing to remove.
 */
package androidx.localbroadcastmanager.content;

import android.content.BroadcastReceiver;
import android.content.Context;

public final class LocalBroadcastManager {
    private static LocalBroadcastManager instance;

    private LocalBroadcastManager() {
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalBroadcastManager();
        }
        return instance;
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
    }
}
