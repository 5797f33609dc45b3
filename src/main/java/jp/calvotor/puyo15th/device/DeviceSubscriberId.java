package jp.calvotor.puyo15th.device;

import android.content.Context;
import android.provider.Settings;

import jp.calvotor.puyo15th.ui.TitleProvider;

/**
 * The subscriber id sent with the records to the ranking server (GameContext.sessionData): this
 * build has no account id of its own, so it is the device's ANDROID_ID, or "" when there is none.
 */
public final class DeviceSubscriberId implements TitleProvider {

    private final Context context;

    public DeviceSubscriberId(Context context) {
        this.context = context;
    }

    @Override
    public final String getTitle() {
        String id = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }
}
