package jp.co.calvotor.puyo15th.google.monthly;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.base_d.android.DBaseForAndroid;
import jp.calvotor.puyo15th.base_d.android.GameRenderer;
import jp.calvotor.puyo15th.base_d.android.GlScreen;
import jp.calvotor.puyo15th.base_d.android.TextureQueue;
import jp.calvotor.puyo15th.base_d.android.TouchRegion;
import jp.calvotor.puyo15th.field.PlayerData;
import jp.calvotor.puyo15th.field.PositionData;
import jp.calvotor.puyo15th.math.container.ObjectStack;
import jp.calvotor.puyo15th.regdata.RegData;
import jp.calvotor.puyo15th.sequence.SequenceController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.GameServer;
import standin.NewsFeedServer;

/**
 * The start command (README): runs the app as a device would, from the launcher, and drives it by
 * the steps given in the system property "play":
 *
 * <pre>mvn -q test -Dtest=Play -Dplay="until imageButton3; click imageButton3; until 2; touch 0; wait 10; touch 0; until 3"</pre>
 *
 * Steps, separated by ';':
 * <ul>
 * <li>{@code wait N}: N frames (while the game is not on screen: N passes of the main looper);
 * <li>{@code until S [N]}: frames until scene S (table index or class name) is on top, or until
 * the view with id S is shown, at most N (3000); {@code until settled}: until the scene stack has
 * no change of scene, pause or reload under way;
 * <li>{@code tap X Y}: a tap at X,Y of the game's 640x480 screen;
 * <li>{@code touch A}: a tap in the middle of the scene's touch area A (waits for it to be set);
 * <li>{@code drag X Y X2 Y2}: a finger down at X,Y, moved to X2,Y2 and lifted there (a swipe);
 * <li>{@code key K}: a key, by code or name (DPAD_LEFT, ENTER, ...); {@code back}: the back key;
 * <li>{@code click ID}: a click on the view with that id on a screen of the launcher;
 * <li>{@code ok}, {@code cancel}, {@code neutral}: a button of the dialog on top;
 * <li>{@code pause}, {@code resume}: the app is sent to the background and back.
 * </ul>
 * It starts the stand-ins of the news feed and of the game's server on loopback and points the
 * settings at them. After each step it prints the screen: the activity, the scene on top of the
 * scene stack, its touch areas, in a match both fields, and the dialog on top. Here this class is the host: it follows the activities that
 * are started, and does what the GL thread of a device does (surface created, surface changed,
 * then one drawn frame each time the game asks for one). Nothing else of the game is replaced.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
    private static final int SURFACE_W = 800;
    private static final int SURFACE_H = 480;
    private static final long STALL_MS = 20000;

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<? extends Activity> top;
    private PuyoPuyoMain game;
    private GameRenderer renderer;
    private GlThread gl;
    private NewsFeedServer feed;
    private GameServer server;
    /** Each scene that came on top, in order (table index, "stage" for loading). */
    final List<String> scenes = new ArrayList<String>();
    /** The addresses of the pages the app opened outside itself, in order. */
    final List<String> opened = new ArrayList<String>();

    @Test
    public void play() throws Exception {
        launch();
        try {
            show("start");
            for (String step : System.getProperty("play", "wait 1").split(";")) {
                step = step.trim();
                if (step.length() > 0) {
                    step(step);
                    show(step);
                }
            }
        } finally {
            close();
        }
    }

    /** Starts the stand-ins on loopback, points the settings at them and opens the launcher. */
    void launch() throws Exception {
        feed = new NewsFeedServer("n1", "", "");
        System.setProperty(NewsFeedServer.PROPERTY, feed.url());
        server = new GameServer();
        System.setProperty(GameServer.PROPERTY, server.url());
        // as a device's player, the media player knows each clip the game opens: the silent clips last 0.1 s
        ShadowMediaPlayer.setMediaInfoProvider(clip -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // a new process: no saved data of an earlier run stays in memory (each run's storage is new)
        field(RegData.class, "instance").set(null, null);
        top = Robolectric.buildActivity(GoogleSubscriptions.class).setup();
    }

    /** From the launcher past the news screen, the logo and the title to the main menu, as a user goes. */
    void toMenu() throws Exception {
        launch();
        for (String step : new String[] {"until imageButton3", "click imageButton3", "until 2 600", "touch 0",
                "wait 10", "touch 0", "until 3 300", "wait 30"}) {
            step(step);
        }
    }

    void close() throws Exception {
        if (game != null) {
            // the game loop ends after its frame, as when the activity is destroyed
            field(DBaseForAndroid.class, "destroyed").setBoolean(game, true);
        }
        if (gl != null) {
            gl.finish();
        }
        if (feed != null) {
            feed.stop();
        }
        if (server != null) {
            server.stop();
        }
        System.clearProperty(NewsFeedServer.PROPERTY);
        System.clearProperty(GameServer.PROPERTY);
    }

    void step(String step) throws Exception {
        run(step.trim().split("\\s+"));
        note();
    }

    /**
     * Notes the scene on top when it changes. The loading stage is noted only first: a change of
     * scene shows it for a moment between the two.
     */
    private void note() throws Exception {
        String now = sceneIndex();
        if (!now.equals("-") && (scenes.isEmpty() || !now.equals("stage") && !scenes.get(scenes.size() - 1).equals(now))) {
            scenes.add(now);
        }
    }

    private void run(String[] s) throws Exception {
        String verb = s[0].toLowerCase();
        if (verb.equals("wait")) {
            frames(Integer.parseInt(s[1]));
        } else if (verb.equals("until")) {
            int max = s.length > 2 ? Integer.parseInt(s[2]) : 3000;
            for (int i = 0; i < max && !s[1].equals(sceneIndex()) && !s[1].equals(sceneName()) && !shown(s[1])
                    && !(s[1].equals("settled") && settled()); i++) {
                if (!frames(1)) {
                    break;
                }
            }
        } else if (verb.equals("tap")) {
            tap(Integer.parseInt(s[1]), Integer.parseInt(s[2]));
        } else if (verb.equals("drag")) {
            tap(Integer.parseInt(s[1]), Integer.parseInt(s[2]), Integer.parseInt(s[3]), Integer.parseInt(s[4]));
        } else if (verb.equals("touch")) {
            int[] r = null;
            for (int i = 0; i < 300 && (r = touchArea(Integer.parseInt(s[1]))) == null; i++) {
                if (!frames(1)) {
                    break;
                }
            }
            if (r == null) {
                System.out.println("no touch area " + s[1]);
            } else {
                tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
            }
        } else if (verb.equals("key")) {
            key(s[1].matches("\\d+") ? Integer.parseInt(s[1]) : KeyEvent.keyCodeFromString("KEYCODE_" + s[1].toUpperCase()));
        } else if (verb.equals("back")) {
            key(KeyEvent.KEYCODE_BACK);
        } else if (verb.equals("click")) {
            int id = app.getResources().getIdentifier(s[1], "id", app.getPackageName());
            View v = id == 0 ? null : top.get().findViewById(id);
            if (v == null) {
                System.out.println("no view " + s[1] + " on this screen");
            } else {
                v.performClick();
            }
            frames(2);
        } else if (verb.equals("ok") || verb.equals("cancel") || verb.equals("neutral")) {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d instanceof AlertDialog && d.isShowing()) {
                int which = verb.equals("ok") ? AlertDialog.BUTTON_POSITIVE
                        : verb.equals("cancel") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
                Button b = ((AlertDialog) d).getButton(which);
                if (b != null) {
                    b.performClick();
                }
            } else {
                System.out.println("no dialog");
            }
            frames(2);
        } else if (verb.equals("pause")) {
            top.pause().stop();
            idle(20);
        } else if (verb.equals("resume")) {
            top.restart().resume();
            idle(20);
            if (gl != null && top.get() == game) {
                gl.surfaceLost();
            }
            frames(2);
        } else {
            System.out.println("unknown step: " + s[0]);
        }
    }

    /** Whether the screen on top shows the view with that id. */
    private boolean shown(String id) {
        int res = app.getResources().getIdentifier(id, "id", app.getPackageName());
        View v = res == 0 ? null : top.get().findViewById(res);
        return v != null && v.isShown();
    }

    /** Runs what the main looper holds and starts the activities asked for. */
    private void idle(int times) throws Exception {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            follow();
            note();
            Thread.sleep(5);
        }
    }

    /** Starts each activity that was asked for, as the system does, and puts the last one on top. */
    private void follow() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() == null) {
                if (!answerPurchase()) {
                    System.out.println("opens " + intent.getAction() + " " + intent.getData() + " (outside the app)");
                    opened.add(String.valueOf(intent.getData()));
                }
                continue;
            }
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (top != null) {
                // as on a device, what onPause posts runs before the activity is stopped
                top.pause();
                shadowOf(Looper.getMainLooper()).idle();
                top.stop();
                if (top.get().isFinishing()) {
                    top.destroy();
                }
            }
            top = Robolectric.buildActivity(cls, intent).setup();
            if (top.get() instanceof PuyoPuyoMain) {
                startGame((PuyoPuyoMain) top.get());
            }
        }
    }

    private ShadowActivity.IntentSenderRequest answered;

    /**
     * The store's purchase screen, which the activity on top opened for a result through the store's
     * intent sender: the user leaves it without paying, and it gives back "cancelled", as a store does.
     */
    private boolean answerPurchase() {
        ShadowActivity.IntentSenderRequest request = shadowOf(top.get()).getLastIntentSenderRequest();
        if (request == null || request == answered) {
            return false;
        }
        answered = request;
        System.out.println("the store's purchase screen (request " + request.requestCode + "): the user does not pay");
        top.pause();
        shadowOf(top.get()).callOnActivityResult(request.requestCode, Activity.RESULT_CANCELED,
                new Intent().putExtra("RESPONSE_CODE", 1)); // the store's "user cancelled"
        top.resume();
        return true;
    }

    /** Waits until the game has initialised, then gives it its GL surface. */
    private void startGame(PuyoPuyoMain activity) throws Exception {
        if (gl != null) {
            gl.finish();
        }
        game = activity;
        Method active = DBaseForAndroid.class.getDeclaredMethod("isActive");
        active.setAccessible(true);
        long end = System.currentTimeMillis() + STALL_MS;
        while (!(Boolean) active.invoke(activity) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        Object view = field(DBaseForAndroid.class, "glView").get(activity);
        renderer = (GameRenderer) field(view.getClass(), "renderer").get(view);
        gl = new GlThread(view);
        gl.start();
    }

    /**
     * N frames of the game; while the game is not on screen, N passes of the main looper. False when
     * the game draws no frame for a while or leaves the screen.
     */
    private boolean frames(int n) throws Exception {
        if (gl == null || top.get() != game) {
            idle(n);
            return true;
        }
        long target = gl.frames() + n;
        long last = gl.frames();
        long since = System.currentTimeMillis();
        while (gl.frames() < target) {
            idle(1);
            if (gl.frames() != last) {
                last = gl.frames();
                since = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - since > STALL_MS) {
                System.out.println("no frame for " + STALL_MS / 1000 + " s");
                return false;
            }
            if (top.get() != game) {
                idle(n);
                return false;
            }
        }
        return true;
    }

    /** Whether the scene stack has no change of scene, pause or reload under way. */
    private boolean settled() throws Exception {
        if (game == null || GameContext.sceneLoader == null) {
            return false;
        }
        Method busy = SequenceController.class.getDeclaredMethod("isActive");
        busy.setAccessible(true);
        return !(Boolean) busy.invoke(GameContext.sceneLoader);
    }

    private void tap(int x, int y) throws Exception {
        tap(x, y, x, y);
    }

    /** A finger down at X,Y that moves to X2,Y2 (if elsewhere) and is lifted there a frame or two later. */
    private void tap(int x, int y, int x2, int y2) throws Exception {
        if (top.get() != game) {
            System.out.println("tap: the game is not on screen; use click ID");
            return;
        }
        GlScreen screen = game.getRenderer();
        float rx = screen.toScreenX(x) * screen.getMinScale() + screen.getOffsetX();
        float ry = screen.toScreenY(y) * screen.getMinScale() + screen.getOffsetY();
        float rx2 = screen.toScreenX(x2) * screen.getMinScale() + screen.getOffsetX();
        float ry2 = screen.toScreenY(y2) * screen.getMinScale() + screen.getOffsetY();
        View view = (View) field(DBaseForAndroid.class, "glView").get(game);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, rx, ry, 0));
        if (x2 != x || y2 != y) {
            // a quick swipe: the game reads one that is lifted within four of its frames as a flick
            view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, rx2, ry2, 0));
        }
        frames(x2 != x || y2 != y ? 1 : 2);
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, rx2, ry2, 0));
        frames(2);
    }

    /** A finger put down at X,Y of the game's 640x480 screen and kept there. */
    void hold(int x, int y) throws Exception {
        GlScreen screen = game.getRenderer();
        View view = (View) field(DBaseForAndroid.class, "glView").get(game);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
                screen.toScreenX(x) * screen.getMinScale() + screen.getOffsetX(),
                screen.toScreenY(y) * screen.getMinScale() + screen.getOffsetY(), 0));
        frames(2);
    }

    private void key(int code) throws Exception {
        if (top.get() == game) {
            View view = (View) field(DBaseForAndroid.class, "glView").get(game);
            view.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
            frames(2);
            view.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
        } else {
            top.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            top.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        frames(2);
    }

    // ---------------------------------------------------------------- what the screen shows

    private void show(String step) throws Exception {
        StringBuilder out = new StringBuilder();
        out.append("== ").append(step);
        if (gl != null) {
            out.append("  (frame ").append(gl.frames()).append(')');
        }
        out.append("\nactivity: ").append(top.get().getClass().getSimpleName());
        if (top.get().isFinishing()) {
            out.append(" (finishing)");
        }
        if (top.get() == game) {
            out.append("\nscene: ").append(sceneIndex()).append(' ').append(sceneName());
            out.append("\nstack: ").append(stack());
            out.append("\ntouch areas: ").append(touchAreas());
            out.append("\ndrawn: ").append(gl.lastWords()).append(" command words in the last frame");
            if (topState() == GameContext.sceneTable[15]) {
                out.append(fields());
            }
            Object thread = field(DBaseForAndroid.class, "gameThread").get(game);
            if (thread == null || !((Thread) thread).isAlive()) {
                out.append("\nthe game's thread is not running");
            }
        } else {
            out.append("\nviews: ");
            views(top.get().getWindow().getDecorView(), out);
        }
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            out.append("\ndialog: ").append(dialog(d));
        }
        System.out.println(out);
    }

    /**
     * Both fields from the game's field state, rows 2-14 and columns 1-6: colours R G B Y P,
     * nuisance o, other kinds #, empty '.'; the pair under control in small letters.
     */
    static String fields() {
        StringBuilder s = new StringBuilder("\nfields (score");
        for (PlayerData p : GameContext.stages) {
            s.append(' ').append(p.matchState.getScore());
        }
        s.append("):");
        for (int y = 2; y < 15; y++) {
            s.append('\n');
            for (PlayerData p : GameContext.stages) {
                char[] row = new char[6];
                for (int x = 1; x < 7; x++) {
                    int t = p.chainController.cells[(y << 3) + x].getType();
                    row[x - 1] = t == 0 ? '.' : t <= 5 ? "RGBYP".charAt(t - 1) : t == 6 ? 'o' : '#';
                }
                for (int i = 0; p.cursor.controlling && i < p.cursor.pieces[0].mode >> 4; i++) {
                    PositionData c = p.cursor.pieces[0].cells[i];
                    if (c.speedX == y && c.fieldY > 0 && c.fieldY < 7 && c.fieldX > 0 && c.fieldX <= 5) {
                        row[c.fieldY - 1] = "rgbyp".charAt(c.fieldX - 1);
                    }
                }
                s.append(row).append("   ");
            }
        }
        return s.toString();
    }

    private static String dialog(Dialog d) {
        StringBuilder s = new StringBuilder();
        if (d instanceof ProgressDialog) {
            s.append("progress");
        }
        CharSequence title = shadowOf(d).getTitle();
        if (title != null && title.length() > 0) {
            s.append(" \"").append(title).append('"');
        }
        if (d instanceof AlertDialog) {
            CharSequence m = shadowOf((AlertDialog) d).getMessage();
            if (m == null || m.length() == 0) {
                m = message(shadowOf((AlertDialog) d).getView());
            }
            if (m != null) {
                s.append(" \"").append(m).append('"');
            }
            int[] which = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
            String[] names = {"ok", "cancel", "neutral"};
            for (int i = 0; i < 3; i++) {
                Button b = ((AlertDialog) d).getButton(which[i]);
                if (b != null && b.getVisibility() == View.VISIBLE && b.getText().length() > 0) {
                    s.append(" [").append(names[i]).append(": ").append(b.getText()).append(']');
                }
            }
        }
        return s.toString();
    }

    /** The text of a dialog's own message view (a scrolling one holds a TextView), or null. */
    static CharSequence message(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            CharSequence m = message(((ViewGroup) v).getChildAt(i));
            if (m != null) {
                return m;
            }
        }
        return null;
    }

    private void views(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v.getId() > 0 && (v.getId() >>> 24) == 0x7f) {
            String name;
            try {
                name = app.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                name = "#" + v.getId();
            }
            out.append(name).append('(').append(v.getClass().getSimpleName());
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                out.append(" \"").append(((TextView) v).getText()).append('"');
            }
            if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
                out.append(" image");
            }
            out.append(") ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                views(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private Object[] stackStates() throws Exception {
        SequenceController c = GameContext.sceneLoader;
        if (c == null || game == null) {
            return new Object[0];
        }
        ObjectStack stack = (ObjectStack) field(SequenceController.class, "stack").get(c);
        Object[] states = new Object[stack.size()];
        for (int i = 0; i < states.length; i++) {
            states[i] = stack.get(i);
        }
        return states;
    }

    private String stack() throws Exception {
        StringBuilder s = new StringBuilder();
        for (Object o : stackStates()) {
            s.append(s.length() > 0 ? " > " : "").append(o.getClass().getSimpleName());
        }
        return s.toString();
    }

    private Object topState() throws Exception {
        Object[] states = stackStates();
        return states.length == 0 ? null : states[states.length - 1];
    }

    String sceneName() throws Exception {
        Object t = topState();
        return t == null ? "-" : t.getClass().getSimpleName();
    }

    /** The scene's index in the scene table; "stage" for the loading stage at the bottom. */
    String sceneIndex() throws Exception {
        Object t = topState();
        if (t == null) {
            return "-";
        }
        if (t == GameContext.eventQueue) {
            return "stage";
        }
        for (int i = 0; GameContext.sceneTable != null && i < GameContext.sceneTable.length; i++) {
            if (GameContext.sceneTable[i] == t) {
                return String.valueOf(i);
            }
        }
        return "?";
    }

    /** The touch areas the scene has registered: id at x,y size w x h, in game coordinates. */
    private String touchAreas() throws Exception {
        if (GameContext.dataStore == null || game == null) {
            return "";
        }
        Map<?, ?> entries = (HashMap<?, ?>) field(GameContext.dataStore.getClass(), "entries").get(GameContext.dataStore);
        StringBuilder s = new StringBuilder();
        for (Map.Entry<?, ?> e : new TreeMap<Object, Object>(entries).entrySet()) {
            Object r = e.getValue();
            Class<?> rc = TouchRegion.class;
            s.append(e.getKey()).append('@').append(field(rc, "left").get(r)).append(',').append(field(rc, "top").get(r))
                    .append(' ').append(field(rc, "width").get(r)).append('x').append(field(rc, "height").get(r)).append("  ");
        }
        return s.toString();
    }

    /** Touch area id as {x, y, w, h}, or null when the scene has not set it. */
    private int[] touchArea(int id) throws Exception {
        if (GameContext.dataStore == null || game == null) {
            return null;
        }
        Object r = ((HashMap<?, ?>) field(GameContext.dataStore.getClass(), "entries").get(GameContext.dataStore)).get(id);
        if (r == null) {
            return null;
        }
        Class<?> rc = TouchRegion.class;
        return new int[] {field(rc, "left").getInt(r), field(rc, "top").getInt(r), field(rc, "width").getInt(r),
                field(rc, "height").getInt(r)};
    }

    static Field field(Class<?> c, String name) throws NoSuchFieldException {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * The device's GL thread: creates the surface, then draws a frame each time the game asks for
     * one (GLSurfaceView.requestRender, which the game calls once the frame's list is saved; the
     * renderer's busy flag is set before that). Textures waiting to be uploaded are uploaded at
     * once, as the game's own frames would, only sooner. A lost surface is created again.
     */
    private final class GlThread extends Thread {
        private volatile boolean running = true;
        private volatile boolean lost = true;
        private long frames;
        private int lastWords;
        private final Field screen;
        private final Field queue;
        /** GLSurfaceView's own GL thread, which holds the request (it never gets a surface here). */
        private final Object glThread;
        private final Field request;
        private final Object lock;

        GlThread(Object view) throws Exception {
            super("GLThread (Play)");
            setDaemon(true);
            screen = field(GameRenderer.class, "gameManager");
            queue = field(GameRenderer.class, "textureQueue");
            glThread = field(view.getClass(), "mGLThread").get(view);
            request = field(glThread.getClass(), "mRequestRender");
            lock = field(view.getClass(), "sGLThreadManager").get(null);
        }

        synchronized long frames() {
            return frames;
        }

        synchronized int lastWords() {
            return lastWords;
        }

        void surfaceLost() {
            lost = true;
        }

        void finish() throws InterruptedException {
            running = false;
            join(2000);
        }

        @Override
        public void run() {
            try {
                while (running) {
                    if (lost) {
                        lost = false;
                        renderer.onSurfaceCreated(null, null);
                        renderer.onSurfaceChanged(null, SURFACE_W, SURFACE_H);
                    }
                    boolean asked;
                    synchronized (lock) {
                        asked = request.getBoolean(glThread);
                        request.setBoolean(glThread, false);
                    }
                    if (asked) {
                        int words = countWords();
                        renderer.onDrawFrame(null);
                        synchronized (this) {
                            frames++;
                            lastWords = words;
                        }
                    } else if (((TextureQueue) queue.get(renderer)).isPending()) {
                        synchronized (renderer) {
                            ((TextureQueue) queue.get(renderer)).loadTextures(((GlScreen) screen.get(renderer)).getRenderTarget());
                        }
                    } else {
                        Thread.sleep(1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /** The words of the command list that the next frame draws. */
        private int countWords() throws Exception {
            Object glScreen = screen.get(renderer);
            synchronized (glScreen) {
                int saved = field(GlScreen.class, "savedList").getInt(glScreen);
                if (saved < 0) {
                    return 0;
                }
                int[] list = ((int[][]) field(GlScreen.class, "drawLists").get(glScreen))[saved];
                int n = 0;
                while (n < list.length && list[n] != 0) {
                    n++;
                }
                return n;
            }
        }
    }
}
