package jp.calvotor.puyo15th.sequence;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import java.lang.reflect.Field;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.base_d.android.DBaseForAndroid;
import jp.calvotor.puyo15th.math.container.ObjectStack;
import jp.co.calvotor.puyo15th.google.monthly.GoogleSubscriptions;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Host for the scene tests: starts the app at its launcher as Android does, follows the
 * activities it starts, and then plays the GL thread's part (surface calls, one onDrawFrame per
 * frame) while the game thread runs the scenes.
 */
public final class GameHost {
    private ActivityController<? extends Activity> game;
    private DBaseForAndroid activity;
    private View view;
    private Object renderer;

    private static Object field(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(GoogleSubscriptions.class).setup();
        for (int i = 0; i < 1000 && !(c.get() instanceof DBaseForAndroid); i++) {
            idle();
            Intent next = shadowOf(c.get()).getNextStartedActivity();
            if (next != null) {
                c = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
            }
        }
        game = c;
        activity = (DBaseForAndroid) c.get();
        for (int i = 0; i < 1000 && !GameContext.initialized; i++) {
            idle();
        }
        view = (View) field(activity, DBaseForAndroid.class, "glView");
        renderer = field(view, view.getClass(), "renderer");
        renderer.getClass().getMethod("onSurfaceCreated", javax.microedition.khronos.opengles.GL10.class,
                javax.microedition.khronos.egl.EGLConfig.class).invoke(renderer, null, null);
        renderer.getClass().getMethod("onSurfaceChanged", javax.microedition.khronos.opengles.GL10.class,
                int.class, int.class).invoke(renderer, null, 800, 480);
    }

    public void stop() {
        game.pause().stop().destroy();
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(3);
    }

    /** Lets the game run for n frames. */
    public void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            renderer.getClass().getMethod("onDrawFrame", javax.microedition.khronos.opengles.GL10.class).invoke(renderer, (Object) null);
            idle();
        }
    }

    /**
     * The stack from the bottom, as class names joined by '>'. It is read while the game thread
     * runs, so a read that meets a push or pop half done gives "".
     */
    public String stack() throws Exception {
        ObjectStack s = (ObjectStack) field(GameContext.sceneLoader, SequenceController.class, "stack");
        StringBuilder b = new StringBuilder();
        try {
            for (int i = 0; i < s.size(); i++) {
                b.append(i == 0 ? "" : ">").append(s.get(i).getClass().getSimpleName());
            }
        } catch (RuntimeException e) {
            return "";
        }
        return b.toString();
    }

}
