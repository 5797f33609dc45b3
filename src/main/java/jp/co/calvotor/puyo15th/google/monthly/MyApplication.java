/*
 * Stores the application context in a static field at startup so that static code can read the
 * debug-build flag resource.
 */
package jp.co.calvotor.puyo15th.google.monthly;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {
    private static Context appContext;

    public static boolean isDebugBuild() {
        // Reads appContext, which onCreate sets, so it works only after the application has been
        // created.
        return appContext.getResources().getBoolean(R.bool.is_debug);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MyApplication.appContext = getApplicationContext();
    }
}
