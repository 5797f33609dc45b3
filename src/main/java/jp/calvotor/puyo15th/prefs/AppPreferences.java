/*
 * Reads and writes a few app settings in the default SharedPreferences: a title count, a
 * needs-push flag, a first-help flag and a preference version number. Each setter goes through
 * putInt or putBoolean, which open an editor and commit the single key at once. Each getter goes
 * through getBoolean with a default for that key. Only the two flags are read back here; the title
 * count and version are only written.
 */
package jp.calvotor.puyo15th.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class AppPreferences {

    private static final String TITLECOUNT = "Puyo15th_titlecount";

    private static final String NEEDS_PUSH = "Puyo15th_NeedsPush";

    private static final String FIRST_HELP = "Puyo15th_FirstHelp";

    final static private String PREFERENCE_VERSION = "Puyo15th_PreferenceVersion";
    final static private int PREFERENCE_VERSION_VALUE = 2;

    /**
     * Values above 999999999 are capped, so 1000000000 is stored as 999999999. Negative values are
     * stored unchanged.
     */
    public static void setTitleCount(Context context, int titleCount) {
        final int max = 999999999;
        if (titleCount > max) {
            titleCount = max;
        }
        putInt(context, TITLECOUNT, titleCount);
    }

    /**
     * Always stores the constant 2, whatever version was stored before.
     */
    public static void setPreferenceVersion(Context context) {
        putInt(context, PREFERENCE_VERSION, PREFERENCE_VERSION_VALUE);
    }

    private static void putInt(Context context, String key, int value) {
        final SharedPreferences preference = PreferenceManager
                .getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = preference.edit();
        editor.putInt(key, value);
        // commit writes synchronously before returning, so a read right after this call sees the
        // new value.
        editor.commit();
    }

    private static void putBoolean(Context context, String key, boolean value) {
        final SharedPreferences preference = PreferenceManager
                .getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void setNeedsPush(Context context, boolean needsPush) {
        putBoolean(context, NEEDS_PUSH, needsPush);
    }

    public static boolean getNeedsPush(Context context) {
        // Reads false when the flag has never been set.
        return getBoolean(context, NEEDS_PUSH, false);
    }

    private static boolean getBoolean(Context context, String key,
            boolean defaultValue) {
        final SharedPreferences preference = PreferenceManager
                .getDefaultSharedPreferences(context);
        return preference.getBoolean(key, defaultValue);
    }

    /**
     * Once this is called, getFirstHelp returns false for the rest of the stored preferences'
     * life.
     */
    public static void clearFirstHelp(Context context) {
        putBoolean(context, FIRST_HELP, false);
    }

    /**
     * Defaults to true, so help counts as pending until clearFirstHelp stores false.
     */
    public static boolean getFirstHelp(Context context) {
        return getBoolean(context, FIRST_HELP, true);
    }
}
