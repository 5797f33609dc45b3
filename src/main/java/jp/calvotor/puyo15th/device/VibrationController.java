/*
 * Drives the device vibrator for the Suspendable contract: pause vibrates for one second while
 * vibration is enabled, and setActive turns it on or off, cancelling any running vibration when
 * turned off.
 */
package jp.calvotor.puyo15th.device;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

import jp.calvotor.puyo15th.contract.Suspendable;

public final class VibrationController implements Suspendable {

    /**
     * Starts true, so pause vibrates until setActive(false) is called.
     */
    private boolean enabled = true;

    private Activity activity;

    public VibrationController( Activity activity) {
        this.activity = activity;
    }

    /**
     * Vibrate
     */
    @Override
    public final void pause() {
        if(enabled) {
            Vibrator vib = ((Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE));
            vib.vibrate(1000L);
        }
    }

    /**
     * Enables or disables vibration; disabling cancels a running one.
     */
    @Override
    public final void setActive(boolean active) {

        enabled = active;

        if(!enabled) {
            ((Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
        }
    }
}
