/*
 * Holds an int version parsed from the activity's version string; loadVersion must run before
 * getVersion returns anything but 0.
 */
package jp.calvotor.puyo15th.version;

import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.app.context.GameContext;

public abstract class VersionInfo {
    private int version;

    public final void loadVersion() {
        String buildInfo = GameContext.baseActivity.getVersionString();
        // Takes characters 4 to 8 and drops the dots. A string shorter than 9 characters throws
        // StringIndexOutOfBoundsException, and any remaining non-digit throws
        // NumberFormatException.
        this.version = Integer.valueOf(buildInfo.substring(4, 9).replaceAll("\\.", "")).intValue();
        boolean z = DebugLog.enabled;
    }

    public final int getVersion() {
        return this.version;
    }

    public abstract int getReleaseLevel();

    public abstract String getSiteUrl();
}
