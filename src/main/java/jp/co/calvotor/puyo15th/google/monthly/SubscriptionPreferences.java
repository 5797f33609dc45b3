/*
 * Thin wrapper over the app's default SharedPreferences that reads and writes the subscription
 * flags used by the screens. Each write uses apply, which updates memory at once and writes to
 * disk asynchronously, so a read right after a write in the same process sees the new value.
 */
package jp.co.calvotor.puyo15th.google.monthly;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class SubscriptionPreferences
{
    SharedPreferences preferences;

    SubscriptionPreferences(Context context)
    {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public final void markFirstStart()
    {
        preferences.edit().putBoolean("FirstStart", true).apply();
    }

    public final void setSubscriptionPurchase(int p)
    {
        preferences.edit().putInt("SubscriptionPurchase", p).apply();
    }

    public final boolean clearUserId()
    {
        try {
            preferences.edit().remove("UserId").apply();
        } catch (Exception e2) {
            return false;
        }

        return false;
    }

    /**
     * Two separate edits, each applied on its own; both keys end up false.
     */
    public final void clearSuspendFlags()
    {
        preferences.edit().putBoolean("Suspend", false).apply();
        preferences.edit().putBoolean("SuspendMember", false).apply();
    }

    /**
     * Read-then-clear: returns the stored SuspendMember flag, or false if absent, and resets it,
     * so a second call returns false until something sets it again.
     */
    public final boolean consumeSuspendMember()
    {
        boolean suspendMember = preferences.getBoolean("SuspendMember", false);
        preferences.edit().putBoolean("SuspendMember", false).apply();

        return suspendMember;
    }
}
