/*
 * Checks that overlapping pause and resume requests reach the game's LifecycleListener in the
 * right order, and that the activity's task queue ends empty. Setup starts the game and waits for
 * it to become active. Each test calls onPause and onResume directly, then idles the main looper
 * so the tasks queued on the UI handler run.
 */
package jp.calvotor.puyo15th.base_d.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.calvotor.puyo15th.api.LifecycleListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pause and resume tasks of the activity, queued and run on its UI handler. */
@RunWith(RobolectricTestRunner.class)
public class DBaseForAndroidTest {
    /** The engine's activity with nothing added; the game's own activity extends it the same way. */
    public static class Host extends DBaseForAndroid {
        public Host() {
            super(2048, 2048, false, false, true);
        }
    }

    /** Records which lifecycle calls reach the game. */
    private static final class Calls implements LifecycleListener {
        /**
         * Synchronized so the list can be appended from whichever thread delivers the lifecycle
         * calls while the test thread reads it.
         */
        final List<String> names = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void start() {
            names.add("start");
        }

        @Override
        public void stop() {
            names.add("stop");
        }

        @Override
        public void restart() {
            names.add("restart");
        }

        @Override
        public void resume() {
            names.add("resume");
        }

        /**
         * Focus and onResume calls are not recorded, so the expected lists hold only the four
         * names.
         */
        @Override
        public void onFocusChanged(boolean hasFocus) {
        }

        @Override
        public void onResume() {
        }
    }

    private Host host;
    private Calls calls;

    @Before
    public void setUp() throws Exception {
        // Only onCreate runs, so the test's own onPause and onResume calls are the first to reach
        // those hooks.
        host = Robolectric.buildActivity(Host.class).create().get();
        host.setSurfaceSize(640, 480, 0);
        calls = new Calls();
        // Set before startGame so that "start" is the first name recorded.
        host.setGameLoop(calls);
        host.startGame();
        // The game becomes active asynchronously, so this polls for up to ten seconds before the
        // assertion fails.
        long end = System.currentTimeMillis() + 10000;
        while (!host.isActive() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertTrue(host.isActive());
    }

    @After
    public void tearDown() {
        host.destroyed = true;
    }

    private static void runUiTasks() {
        // Runs every task posted to the main looper, including those queued on the activity's UI
        // handler.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aResumeArrivingWhileThePauseRunsEndsThePause() {
        // Both calls come before any task runs, so the resume arrives while the pause is still
        // pending; the game then sees stop and restart but never resume.
        host.onPause();
        host.onResume();
        runUiTasks();

        assertEquals(Arrays.asList("start", "stop", "restart"), calls.names);
        assertFalse(host.isPausing());
        assertTrue(host.taskQueue.isEmpty());
        // The next frame starts with every input source cleared.
        assertTrue(host.resumePending);
    }

    @Test
    public void aPauseArrivingWhileTheResumeRunsPausesAgainAfterIt() {
        // Here the pause completes first; the resume and the second pause are then queued together
        // and run as restart followed by stop.
        host.onPause();
        runUiTasks();
        assertTrue(host.isPausing());
        host.onResume();
        host.onPause();
        runUiTasks();

        assertEquals(Arrays.asList("start", "stop", "restart", "stop"), calls.names);
        assertTrue(host.isPausing());
        assertTrue(host.taskQueue.isEmpty());
    }
}
