/*
 * Hosts a game inside an Android activity: onCreate builds a FrameLayout content view, startGame
 * adds a GameSurfaceView to it and starts a LoadTask, and run drives the frame loop on a separate
 * thread. Lifecycle changes (wait-init, pause, resume, orientation) go through a bounded queue of
 * Slot entries whose head is treated as the running task; executeTask posts a matching Runnable to
 * the UI Handler, and finishTask drops the head and posts the next one. The pausing, loading,
 * active and waiting flags are shared by the UI thread and the loop thread through methods
 * synchronized on the activity, and the loop steps the game only while it is neither pausing nor
 * loading. Screen size, scale, version text and the pad, key and touch input state are exposed
 * through the implemented interfaces. onCreate must run before startGame, and gameThread and
 * gameLoop must be set before run starts.
 */
package jp.calvotor.puyo15th.base_d.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.FrameLayout;

import java.util.Iterator;
import java.util.Timer;
import java.util.concurrent.LinkedBlockingQueue;

import jp.calvotor.puyo15th.api.FlagMapper;
import jp.calvotor.puyo15th.api.GameScreen;
import jp.calvotor.puyo15th.api.LifecycleListener;
import jp.calvotor.puyo15th.api.ScreenLayout;
import jp.calvotor.puyo15th.api.Sequence;
import jp.calvotor.puyo15th.api.SurfaceInfo;
import jp.calvotor.puyo15th.api.TouchCoordinateMapper;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.debug.DebugUtil;
import jp.calvotor.puyo15th.device.DialogManager;
import jp.calvotor.puyo15th.ui.DialogHost;

public abstract class DBaseForAndroid extends Activity implements Runnable, GameScreen, ScreenLayout, SurfaceInfo {
    /**
     * Task indexes stored in each Slot; executeTask and addTask both switch on these four values.
     */
    private static final int TASK_WAIT_INIT = 0;
    private static final int TASK_PAUSE = 1;
    private static final int TASK_RESUME = 2;
    private static final int TASK_CHANGE_ORIENTATION = 3;
    /**
     * Compared with the count of the last queued orientation Slot; an entry with this count stops
     * a new orientation request from being queued.
     */
    private static final int PARAM_TASK_CHANGE_ORIENTATION_NOP = 0;
    /**
     * Frame delay bounds in milliseconds used by run; onSetup later narrows them to 5 and 33.
     */
    private static final int MFD_IDLE_MAX = 60;
    private static final int MFD_IDLE_MIN = 10;
    /**
     * Set only by applyLayout, together with screenSizeSet.
     */
    boolean screenInfoSet;
    boolean screenSizeSet;
    private boolean scaleEnabled;
    private boolean loading;
    private boolean pausing;
    LoadTask loadTask;
    private boolean active;
    private int versionCode;
    private String versionName;
    /**
     * While true, the loop thread blocks on this activity's monitor; setWaiting(false) clears it
     * and wakes the loop.
     */
    private boolean waiting;
    LifecycleListener gameLoop;
    public int fps;
    public int frameCounter;
    public long lastFpsTime;
    private FrameLayout rootLayout;
    /**
     * Set by onDestroy; run checks it at the top of each frame and leaves the loop once it is
     * true.
     */
    boolean destroyed;
    /**
     * run synchronizes on this object and calls notifyAll on it every frame, so it must be
     * assigned before the thread starts running.
     */
    Thread gameThread;
    private int screenWidth;
    private int screenHeight;
    /**
     * Half the surface width and height, derived in setSurfaceSize and returned by getColorDepth
     * and getRefreshRate.
     */
    private int halfWidth;
    private int halfHeight;
    /**
     * The constructor stores -1 here, which getScreenOrientation treats as not yet set.
     */
    private int orientation;
    private float scaleX;
    private float scaleY;
    private Handler handler = new Handler();
    private Slot currentTask = null;
    private final BroadcastReceiver receiver = new DeviceReceiver(this);
    private Timer timer = new Timer();
    private int maxFrameDelay = MFD_IDLE_MAX;
    private int minFrameDelay = MFD_IDLE_MIN;
    /**
     * Set by onResumeStart and consumed by the next updateInputs call, which clears every input
     * source once.
     */
    boolean resumePending;
    private final int initialWidth;
    private final int initialHeight;
    private final boolean flagOne;
    private final boolean flagTwo;
    private final boolean flagThree;
    PadInputState stateManager;
    private KeyInputState resourceManager;
    private TouchTracker surfaceManager;
    private DialogHost dialogProvider;
    /**
     * Capacity 5; offer returns false and drops the entry when full. The head is the task
     * currently posted to the UI thread, and later entries wait for finishTask.
     */
    LinkedBlockingQueue<Slot> taskQueue;
    private boolean started;
    GameSurfaceView glView;
    private Sequence lifecycleListener;

    public DBaseForAndroid(int initialWidth, int initialHeight, boolean flagOne, boolean flagTwo, boolean flagThree) {
        this.setPausing(false);
        resumePending = false;
        this.setActive(false);
        this.initialWidth = initialWidth;
        this.initialHeight = initialHeight;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.flagThree = flagThree;
        stateManager = new PadInputState();
        resourceManager = new KeyInputState();
        surfaceManager = new TouchTracker(this);
        // Zero sizes and orientation -1 make the screen getters throw until real values are passed
        // in.
        setSurfaceSize(0, 0, -1);
        dialogProvider = null;
        // Recreated here for each instance, so every activity starts with an empty task queue.
        taskQueue = new LinkedBlockingQueue<Slot>(5);
        currentTask = null;
        started = false;
        glView = null;
        lifecycleListener = null;
        // Binds the DialogManager to this activity at construction, before onCreate runs.
        DialogManager.init(this);
    }

    /**
     * Needs rootLayout from onCreate. Any previous view is removed first so only one surface view
     * stays in the layout, and the debug fps counters restart at zero.
     */
    void recreateSurfaceView() {
        if (glView != null) {
            rootLayout.removeView(glView);
        }
        glView = new GameSurfaceView(this);
        rootLayout.addView(glView);
        // Gives focus to the new view so that it receives key events.
        glView.requestFocus();
        fps = 0;
        frameCounter = 0;
        lastFpsTime = 0;
    }

    /**
     * Runs on the loop thread each frame before the game step. Its result goes to
     * gameLoop.onFocusChanged: true while a dialog is visible or cancelable, or on the first frame
     * after a resume. Example: resumePending true resets pad, keys and touch pointers, then
     * updates them, and returns true whatever the dialog state is.
     */
    private synchronized boolean updateInputs() {
        boolean bl = resumePending;
        // Read and cleared under the same lock as onResumeStart, so a resume signal is consumed by
        // exactly one frame.
        resumePending = false;
        if (bl) {
            stateManager.reset();
            resourceManager.clearAll();
            surfaceManager.clearPointers();
        }
        // The update runs after any reset, so the frame sees fresh state rather than input held
        // from before the pause.
        stateManager.update();
        resourceManager.update();
        surfaceManager.updateAll();
        return dialogProvider != null && (dialogProvider.isVisible() || dialogProvider.isCancelable()) || bl;
    }

    private int getVersionCode() {
        // Stays -1 when the package lookup fails.
        int i = -1;
        try {
            i = getPackageManager().getPackageInfo(getPackageName(), 1).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            if (DebugLog.enabled) {
                DebugLog.logError(String.valueOf(DBaseForAndroid.class.getSimpleName()).concat("#getVersionCode"), e);
            }
        }
        return i;
    }

    private String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 1).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            if (DebugLog.enabled) {
                DebugLog.logError(String.valueOf(DBaseForAndroid.class.getSimpleName()).concat("#getVersionName"), e);
            }
            // An empty name on lookup failure, so getVersionString still builds its text.
            return "";
        }
    }

    /**
     * Only posts a task for the slot's index to the UI handler; it does not remove the slot from
     * the queue. finishTask removes it once the task is done. Unknown indexes do nothing.
     */
    private final void executeTask(final Slot info) {
        switch (info.getIndex()) {
        case TASK_WAIT_INIT:
            if (DebugLog.enabled) {
                DebugLog
                        .logTagged(String.valueOf(DBaseForAndroid.class
                                .getSimpleName())
                                + "#executeTask(TaskInfo)",
                                ": Handler post TaskWaitInitialize.");
            }
            final Handler handler = this.handler;
            // WaitInitTask, PauseTask, ResumeTask and OrientationTask are run later on the UI
            // thread by the handler; nothing here waits for them.
            final WaitInitTask waitInitTask = new WaitInitTask(this, (byte) 0);
            handler.post(waitInitTask);
            return;
        case TASK_PAUSE:
            if (DebugLog.enabled) {
                DebugLog.logTagged(String.valueOf(DBaseForAndroid.class
                        .getSimpleName())
                        + "#executeTask(TaskInfo)",
                        ": Handler post TaskPause.");
            }
            // Set before posting, so the loop thread stops stepping the game on its next frame
            // instead of after the UI thread runs the task.
            this.setPausing(true);
            final Handler handler2 = this.handler;
            final PauseTask pauseTask = new PauseTask(this, (byte) 0);
            handler2.post(pauseTask);
            return;
        case TASK_RESUME:
            if (DebugLog.enabled) {
                DebugLog
                        .logTagged(String.valueOf(DBaseForAndroid.class
                                .getSimpleName())
                                + "#executeTask(TaskInfo)",
                                ": Handler post TaskResume.");
            }
            final Handler handler3 = this.handler;
            final ResumeTask resumeTask = new ResumeTask(this, (byte) 0);
            handler3.post(resumeTask);
            return;
        case TASK_CHANGE_ORIENTATION:
            if (DebugLog.enabled) {
                DebugLog.logTagged(
                        String.valueOf(DBaseForAndroid.class.getSimpleName())
                                + "#executeTask(TaskInfo)",
                        ": Handler post TaskChangeDisplayOrientation("
                                + info.getCount() + ").");
            }
            final Handler handler4 = this.handler;
            // The slot's count is passed on to the orientation task.
            final OrientationTask orientationTask = new OrientationTask(
                    this, info.getCount());
            handler4.post(orientationTask);
            return;
        default:
            return;
        }
    }

    /**
     * These accessors synchronize on the activity because the UI thread writes the flags and the
     * loop thread reads them.
     */
    final synchronized void setPausing(final boolean b) {
        this.pausing = b;
    }

    final synchronized boolean isPausing() {
        return this.pausing;
    }

    final synchronized void setActive(final boolean b) {
        this.active = b;
    }

    private final synchronized boolean isLoading() {
        return this.loading;
    }

    /**
     * Called only from the synchronized addTask. Empty queue: rejected while pausing, otherwise
     * queued and run at once. Otherwise the decision depends on the last queued entry: after a
     * pause nothing is added; after a resume or wait-init a new orientation entry is appended;
     * after an orientation entry with count 0 nothing is added; after one with another count the
     * new entry is appended if that entry is the only one, or else replaces it.
     */
    private void addChangeDisplayOrientationTask() {
        final Slot peek = this.taskQueue.peek();
        if (peek == null) {
            if (this.isPausing()) {
                if (DebugLog.enabled) {
                    DebugLog.logTagged(
                            String.valueOf(DBaseForAndroid.class.getSimpleName())
                                    + "#addChangeDisplayOrientationTask",
                            ": OrienTask 登録拒否. (is Pausing, and There is no task in que.)");
                }
                return;
            }
            if (DebugLog.enabled) {
                DebugLog.logTagged(
                        String.valueOf(DBaseForAndroid.class.getSimpleName())
                                + "#addChangeDisplayOrientationTask",
                        ": OrienTask 新規登録＆実行. (is not Pausing, and There is no task in que.)");
            }
            final Slot taskInfo2 = new Slot(this, TASK_CHANGE_ORIENTATION);
            this.taskQueue.offer(taskInfo2);
            this.executeTask(taskInfo2);
            return;
        }

        // A snapshot of the queue in order; it is needed because the replace branch clears the
        // real queue and re-offers entries from this copy.
        final LinkedBlockingQueue<Slot> taskQueue = new LinkedBlockingQueue<Slot>(5);
        final Iterator<Slot> iterator = this.taskQueue.iterator();
        int tmp3 = 0;
        Slot newTaskInfo = null;
        int tmp1 = 0;
        while (iterator.hasNext()) {
            // tmp1 ends as the number of queued entries and newTaskInfo as the last one; the queue
            // is non-empty here, so newTaskInfo is not null.
            ++tmp1;
            newTaskInfo = iterator.next();
            taskQueue.offer(newTaskInfo);
        }

        final int index = newTaskInfo.getIndex();
        final int count = newTaskInfo.getCount();

        if (index == TASK_PAUSE) {
            if (DebugLog.enabled) {
                DebugLog.logTagged(
                        String.valueOf(DBaseForAndroid.class.getSimpleName())
                                + "#addChangeDisplayOrientationTask",
                        ": OrienTask 登録拒否. (The last task is PauseTask.)");
            }
            taskQueue.clear();
            return;
        }
        if (index == TASK_RESUME) {
            if (DebugLog.enabled) {
                DebugLog.logTagged(
                        String.valueOf(DBaseForAndroid.class.getSimpleName())
                                + "#addChangeDisplayOrientationTask",
                        ": OrienTask 新規登録. (The last task is ResumeTask.)");
            }
            this.taskQueue.offer(new Slot(this, TASK_CHANGE_ORIENTATION));
            return;
        }
        if (index == TASK_CHANGE_ORIENTATION) {
            if (count == PARAM_TASK_CHANGE_ORIENTATION_NOP) {
                if (DebugLog.enabled) {
                    DebugLog.logTagged(
                            String.valueOf(DBaseForAndroid.class.getSimpleName())
                                    + "#addChangeDisplayOrientationTask",
                            ": OrienTask 登録拒否. (The Last task is OrienTask(same direction).)");
                }
                return;
            }

            // A single entry is the running head, so it is left alone and the new request waits
            // behind it.
            if (tmp1 == 1) {
                if (DebugLog.enabled) {
                    DebugLog.logTagged(
                            String.valueOf(DBaseForAndroid.class.getSimpleName())
                                    + "#addChangeDisplayOrientationTask",
                            ": OrienTask 新規登録. (OrienTask(another direction) is running now, and wait task is nothing.)");
                }
                this.taskQueue.offer(new Slot(this, TASK_CHANGE_ORIENTATION));
                return;
            }

            // Example: queue [PAUSE, ORIENT(count 2)]: tmp1 is 2, PAUSE is re-offered, the old
            // last entry is dropped and a new orientation Slot takes its place.
            this.taskQueue.clear();
            final Iterator<Slot> iterator2 = taskQueue.iterator();
            while (tmp3 < tmp1 - 1) {
                final Slot requeued = iterator2.next();
                if (DebugLog.enabled) {
                    DebugLog.logTagged(
                            String.valueOf(DBaseForAndroid.class.getSimpleName())
                                    + "#addChangeDisplayOrientationTask",
                            ": que 再登録[" + tmp3 + "], taskId="
                                    + requeued.getIndex()
                                    + ", taskParam="
                                    + requeued.getCount());
                }
                this.taskQueue.offer(requeued);
                ++tmp3;
            }

            if (DebugLog.enabled) {
                DebugLog.logTagged(
                        String.valueOf(DBaseForAndroid.class.getSimpleName())
                                + "#addChangeDisplayOrientationTask",
                        ": OrienTask 登録(キューの最後を置き換え). param: "
                                + count + " -> "
                                + PARAM_TASK_CHANGE_ORIENTATION_NOP);
            }
            this.taskQueue.offer(new Slot(this, TASK_CHANGE_ORIENTATION));
            return;
        }
        if (index == TASK_WAIT_INIT) {
            if (DebugLog.enabled) {
                DebugLog.logTagged(
                        String.valueOf(DBaseForAndroid.class.getSimpleName())
                                + "#addChangeDisplayOrientationTask",
                        ": OrienTask 新規登録. (The last task is WaitInitTask.)");
            }
            this.taskQueue.offer(new Slot(this, TASK_CHANGE_ORIENTATION));
        }
    }

    /**
     * Synchronized so that enqueuing and finishTask never interleave on the queue. WAIT_INIT is
     * always queued and executed at once, even if other tasks are queued. A pause keeps the
     * running head, drops every waiting entry and queues itself behind the head unless the head is
     * a pause. A resume clears the whole queue when not pausing; otherwise it is run at once on an
     * empty queue, dropped behind a running resume, or appended.
     */
    private final synchronized void addTask(final int a) {
        Slot taskInfo;

        switch (a) {
        case TASK_WAIT_INIT:
            taskInfo = new Slot(this, TASK_WAIT_INIT);
            this.taskQueue.offer(taskInfo);
            this.executeTask(taskInfo);
            return;
        case TASK_PAUSE:
            taskInfo = this.taskQueue.peek();
            if (taskInfo == null) {
                if (DebugLog.enabled) {
                    DebugLog.logTagged(
                            String.valueOf(DBaseForAndroid.class.getSimpleName())
                                    + "#addPauseTask",
                            ": que is null. add new PauseTask, and executeTask().");
                }
                taskInfo = new Slot(this, TASK_PAUSE);
                this.taskQueue.offer(taskInfo);
                this.executeTask(taskInfo);
                return;
            }
            if (taskInfo.getIndex() == TASK_PAUSE) {
                if (DebugLog.enabled) {
                    DebugLog.logTagged(
                            String.valueOf(DBaseForAndroid.class.getSimpleName())
                                    + "#addPauseTask",
                            ": PauseTask is running now.");
                }
                // The pause already running is kept and all later entries are dropped, so no other
                // task runs before it finishes.
                this.taskQueue.clear();
                this.taskQueue.offer(taskInfo);
                return;
            }
            if (DebugLog.enabled) {
                DebugLog.logTagged(
                        String.valueOf(DBaseForAndroid.class.getSimpleName())
                                + "#addPauseTask",
                        ": add PauseTask. standby");
            }
            // Example: [RESUME, ORIENT] becomes [RESUME, PAUSE]; the pause runs when finishTask
            // removes the resume.
            this.taskQueue.clear();
            this.taskQueue.offer(taskInfo);
            taskInfo = new Slot(this, TASK_PAUSE);
            this.taskQueue.offer(taskInfo);
            return;
        case TASK_RESUME:
            // A resume only has meaning after a pause, which sets pausing in executeTask; without
            // it the queue is emptied, running head included.
            if (!this.isPausing()) {
                if (DebugLog.enabled) {
                    DebugLog.logTagged(
                            String.valueOf(DBaseForAndroid.class.getSimpleName())
                                    + "#addResumeTask",
                            ": is not Pausing, clear que!(no task)");
                }
                this.taskQueue.clear();
                return;
            }
            taskInfo = this.taskQueue.peek();
            if (taskInfo == null) {
                if (DebugLog.enabled) {
                    DebugLog.logTagged(
                            String.valueOf(DBaseForAndroid.class.getSimpleName())
                                    + "#addResumeTask",
                            ": que is null. add new ResumeTask, and executeTask()");
                }
                taskInfo = new Slot(this, TASK_RESUME);
                this.taskQueue.offer(taskInfo);
                this.executeTask(taskInfo);
                return;
            }
            if (taskInfo.getIndex() == TASK_RESUME) {
                if (DebugLog.enabled) {
                    DebugLog.logTagged(
                            String.valueOf(DBaseForAndroid.class.getSimpleName())
                                    + "#addResumeTask",
                            ": ResumeTask is running now.");
                }
                this.taskQueue.clear();
                this.taskQueue.offer(taskInfo);
                return;
            }
            if (DebugLog.enabled) {
                DebugLog.logTagged(
                        String.valueOf(DBaseForAndroid.class.getSimpleName())
                                + "#addResumeTask",
                        ": add ResumeTask.");
            }
            // Unlike the pause case, waiting entries are kept. Example: [PAUSE] becomes [PAUSE,
            // RESUME].
            taskInfo = new Slot(this, TASK_RESUME);
            this.taskQueue.offer(taskInfo);
            return;
        case TASK_CHANGE_ORIENTATION:
            this.addChangeDisplayOrientationTask();
            return;
        default:
            return;
        }
    }

    final synchronized void setLoading(final boolean b) {
        this.loading = b;
    }

    /**
     * Removes the finished head and posts the next entry, so queued tasks run one at a time and in
     * order. On an empty queue poll does nothing and no task is posted.
     */
    final synchronized void finishTask() {
        this.taskQueue.poll();

        final Slot currentTask = this.taskQueue.peek();
        if (currentTask == null) {
            if (DebugLog.enabled) {
                DebugLog.logTagged(
                        String.valueOf(DBaseForAndroid.class.getSimpleName())
                                + "#createNextTask()",
                        ": Next task is none. (There is no data in que.)");
            }
            return;
        }
        this.executeTask(currentTask);
    }

    /**
     * Waking happens only when the flag is cleared; setting it true does not notify.
     */
    final synchronized void setWaiting(final boolean b) {
        this.waiting = b;
        if (!this.waiting) {
            this.notifyAll();
        }
    }

    /**
     * Run by ResumeTask after the loop has restarted: ends the pause, so the game steps again.
     */
    final void onResumeSetup() {
        this.setPausing(false);
    }

    /**
     * The next frame clears every input source, so input held across the pause does not carry
     * over.
     */
    final synchronized void onResumeStart() {
        this.resumePending = true;
    }

    /**
     * Each of these getters throws while its value is still the unset one left by the constructor:
     * a size of zero or less, or an orientation below zero.
     */
    public final int getScreenHeight() {
        if (this.screenHeight <= 0) {
            throw new NullPointerException(
                    "Screen info has not initialized yet. You need call IScreenInfo#initializeScreenInfo(int,int,int), before this method!");
        }
        return this.screenHeight;
    }

    public final int getScreenWidth() {
        if (this.screenWidth <= 0) {
            throw new NullPointerException(
                    "Screen info has not initialized yet. You need call IScreenInfo#initializeScreenInfo(int,int,int), before this method!");
        }
        return this.screenWidth;
    }

    public final int getScreenOrientation() {
        if (this.orientation < 0) {
            throw new NullPointerException(
                    "Screen info has not initialized yet. You need call IScreenInfo#initializeScreenInfo(int,int,int), before this method!");
        }
        return this.orientation;
    }

    /**
     * Half the renderer's pixel width, found by shifting right; example: 1280 px gives 640. Needs
     * glView, so it works only after startGame.
     */
    @Override
    public final int getSurfaceWidth() {
        return glView.getGameManager().getScreenWidthPx() >> 1;
    }

    @Override
    public final int getSurfaceHeight() {
        return glView.getGameManager().getScreenHeightPx() >> 1;
    }

    /**
     * Sets both scales to 1.0 and turns scaling on; because scaleX and scaleY are assigned nowhere
     * else, getScale returns 1.0 both before and after this call.
     */
    @Override
    public final void applyLayout() {
        if (DebugLog.enabled) {
            DebugLog.logTagged(String.valueOf(DBaseForAndroid.class
                    .getSimpleName())
                    + "#initializeScreenDisplayInfo",
                    "(boolean,boolean,float,float): mParam=(true,true,1.0,1.0,true)");
        }
        this.screenInfoSet = true;
        this.screenSizeSet = true;
        this.scaleX = 1.0F;
        this.scaleY = 1.0F;
        this.scaleEnabled = true;
    }

    public final Handler getHandler() {
        return this.handler;
    }

    /**
     * With debug logging on, the version code follows the name in brackets; otherwise only the
     * name is shown.
     */
    @Override
    public final String getVersionString() {
        if (DebugLog.enabled) {
            return "Ver." + getVersionName() + "(" + getVersionCode() + ")";
        }
        return "Ver." + getVersionName();
    }

    @Override
    public final void setSurfaceSize(final int screenWidth, final int screenHeight, final int orientation) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.halfWidth = screenWidth >> 1;
        this.halfHeight = screenHeight >> 1;
        this.orientation = orientation;
    }

    public final void setGameLoop(final LifecycleListener gameLoop) {
        this.gameLoop = gameLoop;
    }

    public final void setStateListener(final FlagMapper keyMapper) {
        stateManager.setKeyMapper(keyMapper);
    }

    public final void setLifecycleListener(final Sequence lifecycleListener) {
        this.lifecycleListener = lifecycleListener;
    }

    public final void setSurfaceListener(final TouchCoordinateMapper touchHandler) {
        surfaceManager.setTouchHandler(touchHandler);
    }

    /**
     * Axis 0 selects the x scale and 1 the y scale; any other value throws
     * IllegalArgumentException.
     */
    @Override
    public final float getScale(final int n2) {
        if (n2 == 0) {
            if (this.scaleEnabled) {
                return this.scaleX;
            }
            else {
                return 1.0f;
            }
        }
        else {
            if (n2 == 1) {
                if (this.scaleEnabled) {
                    return this.scaleY;
                }
                return 1.0f;
            }
            throw new IllegalArgumentException(new StringBuilder()
                    .append("screenOrientation set only ")
                    .append("ActivityInfo#SCREEN_ORIENTATION_LANDSCAPE or ")
                    .append("ActivityInfo#SCREEN_ORIENTATION_PORTRAIT")
                    .toString());
        }
    }

    /**
     * The isFinishing check stops finish from being called again on an activity that is already
     * finishing.
     */
    @Override
    public void onComplete() {
        if (!this.isFinishing()) {
            this.finish();
        }
    }

    final synchronized boolean isActive() {
        return this.active;
    }

    /**
     * The view has to exist before LoadTask starts; started is set last, so onPause and onResume
     * queue tasks only once the game has begun. Needs rootLayout from onCreate.
     */
    public final void startGame() {
        this.glView = null;
        this.recreateSurfaceView();
        (this.loadTask = new LoadTask(this, this)).execute(new Integer[0]);
        this.started = true;
    }

    @Override
    public final String getName() {
        // Returns the version name read in onCreate, which is empty if the lookup failed.
        return this.versionName;
    }

    /**
     * Narrows the loop's frame delay range from 10 to 60 ms down to 5 to 33 ms.
     */
    @Override
    public final void onSetup() {
        this.maxFrameDelay = 33;
        this.minFrameDelay = 5;
    }

    @Override
    public final void onLoad() {
        // Sets the repeat timing of the pad and key inputs and clears the touch history.
        stateManager.setRepeatTiming();
        resourceManager.setRepeatTiming(5, 1);
        surfaceManager.resetHistory();
    }

    public final GlScreen getRenderer() {
        return this.glView.getGameManager();
    }

    public final TextureQueue getCamera() {
        return this.glView.getTextureQueue();
    }

    /**
     * These three return the pad input's state, released and repeat values, whatever the interface
     * names suggest.
     */
    @Override
    public final int getWidth() {
        return this.stateManager.getState();
    }

    @Override
    public final int getHeight() {
        return this.stateManager.getReleased();
    }

    @Override
    public final int getDepth() {
        return this.stateManager.getRepeat();
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        // The window feature request comes before super.onCreate and setContentView, as Android
        // requires.
        this.requestWindowFeature(1);
        super.onCreate(bundle);
        if (DebugLog.enabled) {
            final String tag = "####" + DBaseForAndroid.class.getSimpleName() + "#onCreate";
            DebugLog.logTagged(tag, "#### (Bundle)");
            DebugLog.logTagged(tag, "maxMemory = " + Runtime.getRuntime().maxMemory());
            DebugLog.logTagged(tag, "NativeHeapSize = " + Debug.getNativeHeapSize());
        }
        final int callState = ((TelephonyManager) this
                .getSystemService("phone")).getCallState();
        if (DebugLog.enabled) {
            DebugLog.logTagged(DBaseForAndroid.class.getSimpleName() + "#onCreate(Bundle)",
                    "TelephonyManager.getCallState()=".concat(String.valueOf(callState)));
        }
        // Any call state other than 0 sends the whole task to the back while the activity is still
        // created.
        if (callState != 0) {
            this.moveTaskToBack(true);
            if (DebugLog.enabled) {
                DebugLog.logTagged(DBaseForAndroid.class.getSimpleName() + "#onCreate(Bundle)",
                        "this.moveTaskToBack()");
            }
        }
        // Defaults stay in place if the package lookup below fails.
        this.versionCode = 0;
        this.versionName = "";
        final PackageManager packageManager = this.getPackageManager();
        try {
            final PackageInfo packageInfo = packageManager.getPackageInfo(this
                    .getPackageName(), 1);
            this.versionCode = packageInfo.versionCode;
            this.versionName = packageInfo.versionName;
        } catch (final PackageManager.NameNotFoundException ex) {
            if (DebugLog.enabled) {
                DebugLog.logThrowable(ex);
            }
        }
        this.getWindow().addFlags(128);
        this.setVolumeControlStream(3);
        this.getWindow().addFlags(1024);
        // rootLayout is the container that recreateSurfaceView later adds the game view to.
        this.rootLayout = new FrameLayout(this.getApplicationContext());
        this.setContentView(this.rootLayout);
        if (DebugLog.enabled) {
            DebugLog.logTagged(DBaseForAndroid.class.getSimpleName() + "#onCreate(Bundle)", "#### (Bundle)");
        }
        final boolean logEnabled = DebugLog.enabled;
    }

    /**
     * The DialogManager gets the first chance to build the dialog; then dialogProvider's dialog is
     * used; the platform default comes last.
     */
    @Override
    protected Dialog onCreateDialog(final int n) {
        final DialogManager dialogManager = DialogManager.getInstance();
        if (dialogManager != null) {
            final Dialog dialog = dialogManager.createDialog(n);
            if (dialog != null) {
                return dialog;
            }
        }
        if (this.dialogProvider != null) {
            return this.dialogProvider.getDialog();
        }
        return super.onCreateDialog(n);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (DebugLog.enabled) {
            DebugLog.logTagged("####" + DBaseForAndroid.class.getSimpleName() + "#onDestroy()",
                    "#### #### #### ####");
        }
        // The loop sees this flag at the top of its next frame; the timer is cancelled so no
        // further frame ticks are scheduled to run.
        this.destroyed = true;
        this.timer.cancel();
        // Wake a loop still waiting for a frame tick that the cancelled timer will not deliver.
        this.setWaiting(false);
        if (this.lifecycleListener != null) {
            // The sequence is reset, then FrameTimer, before a garbage collection is requested.
            this.lifecycleListener.reset();
        }
        FrameTimer.reset();
        System.gc();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (DebugLog.enabled) {
            DebugLog.logTagged("####" + DBaseForAndroid.class.getSimpleName() + "#onPause()", "#### ####");
        }
        // Nothing is queued before startGame. If the game is not active yet, the wait-init task
        // goes in first, so the pause waits behind it.
        if (this.started) {
            if (!this.isActive()) {
                this.addTask(TASK_WAIT_INIT);
            }
            this.addTask(TASK_PAUSE);
        }
        DialogManager.getInstance();
    }

    @Override
    protected void onPrepareDialog(final int n, final Dialog dialog) {
        final DialogManager dialogManager = DialogManager.getInstance();
        if (dialogManager != null) {
            dialogManager.enableDialog(n);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (DebugLog.enabled) {
            DebugLog.logTagged("####" + DBaseForAndroid.class.getSimpleName() + "#onRestart()", "==== ====");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DebugLog.enabled) {
            DebugLog.logTagged("####" + DBaseForAndroid.class.getSimpleName() + "#onResume()", "==== ==== ====");
        }
        // The resume is queued only once the game has started; FrameTimer.init runs on every
        // resume.
        if (this.started) {
            this.addTask(TASK_RESUME);
        }
        DialogManager.getInstance();
        FrameTimer.init();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (DebugLog.enabled) {
            DebugLog.logTagged("####" + DBaseForAndroid.class.getSimpleName() + "#onStart()", "====");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (DebugLog.enabled) {
            DebugLog.logTagged("####" + DBaseForAndroid.class.getSimpleName() + "#onStop()", "#### #### ####");
        }
    }

    /**
     * Each returns one of the touch tracker's history values.
     */
    @Override
    public final int getFlags() {
        return this.surfaceManager.getHistoryA();
    }

    @Override
    public final int getLayer() {
        return this.surfaceManager.getHistoryB();
    }

    @Override
    public final int getMode() {
        return this.surfaceManager.getHistoryC();
    }

    @Override
    public void run() {
        try {
            // Holds the planned start time of the next frame; a negative value means the schedule
            // is rebuilt after the wait.
            long currentTimeMillis = System.currentTimeMillis();
            // Resumes the surface view's game before the first frame.
            this.glView.pauseGame(false);
            // The loop ends only when onDestroy sets destroyed, or when any Throwable escapes a
            // frame. That one is thrown on, so the app stops instead of showing a frozen screen.
            while (!this.destroyed) {
                if (DebugLog.enabled) {
                    // Once a second, fps takes the number of frames counted since the last sample;
                    // this runs only with debug logging on.
                    if (this.lastFpsTime + 1000L <= System.currentTimeMillis()) {
                        this.fps = this.frameCounter;
                        this.frameCounter = 0;
                        this.lastFpsTime = System.currentTimeMillis();
                    }
                    ++this.frameCounter;
                }
                FrameTimer.mark();
                synchronized (this.gameThread) {
                    // The step is skipped while the view is missing or not ready, or while pausing
                    // or loading, but the frame timing and waiting below still run.
                    if (this.glView != null && this.glView.isReady()
                            && !this.isPausing() && !this.isLoading()) {
                        final boolean q = this.updateInputs();
                        boolean logEnabled = DebugLog.enabled;
                        // The result of updateInputs is passed in before the game step runs.
                        this.gameLoop.onFocusChanged(q);
                        logEnabled = DebugLog.enabled;
                        logEnabled = DebugLog.enabled;
                        this.gameLoop.onResume();
                        logEnabled = DebugLog.enabled;
                        // The render request is skipped while FrameTimer reports a stall.
                        if (!FrameTimer.isStalled()) {
                            this.glView.requestRender();
                        }
                    }
                    // Wakes any thread waiting on gameThread once this frame's step is done.
                    this.gameThread.notifyAll();
                }
                // The flag is raised before the timer task is scheduled, so a clearing of it that
                // happens right after scheduling is not overwritten.
                this.setWaiting(true);
                // Delay until the next frame; a negative start time means the schedule is reset below
                long delay = currentTimeMillis - System.currentTimeMillis();
                // With min 5 and max 33: 20 ms left gives a delay of 20 and a target 33 ms later;
                // 50 ms is capped to 33 and the target becomes now plus 33; 3 ms is raised to 5
                // and the target is marked for reset.
                if (delay > this.minFrameDelay) {
                    if (delay > this.maxFrameDelay) {
                        delay = this.maxFrameDelay;
                        currentTimeMillis = System.currentTimeMillis();
                    }
                    currentTimeMillis += (long) this.maxFrameDelay;
                } else {
                    delay = this.minFrameDelay;
                    currentTimeMillis = -1L;
                }
                this.timer.schedule(new FrameTimerTask(this), delay);
                synchronized (this) {
                    // The loop re-checks the flag after each wake, so a spurious wakeup does not
                    // start a frame early; interrupts are ignored.
                    while (this.waiting) {
                        try {
                            this.wait();
                        } catch (InterruptedException ex) {
                        }
                    }
                }
                // Rebuilds the target from the time of waking, so one slow frame does not shorten
                // the frames after it.
                if (currentTimeMillis < 0L) {
                    currentTimeMillis = System.currentTimeMillis()
                            + this.maxFrameDelay;
                }
                if (DebugLog.DEBUG_MIRROR) {
                    DebugUtil.setFps((long) this.fps);
                }
                FrameTimer.update();
            }
        } catch (Throwable t) {
            if (DebugLog.enabled) {
                DebugLog.logThrowable(t);
                new StringBuilder().append(t.toString()).append(":").append(
                        t.getMessage());
                if (DebugLog.enabled) {
                    final String tagOf = DBaseForAndroid.class.getSimpleName() + "#displayErrorDialog";
                    new StringBuilder().append(tagOf).append(
                            "(String,String) is not implemented yet!");
                    DebugLog.noop();
                }
                final String tagOf2 = DBaseForAndroid.class.getSimpleName() + "#run()";
                DebugLog.logDelegate(tagOf2, "error has occured in main loop.");
                DebugLog.logDelegate(tagOf2, t.toString() + ":" + t.getMessage());
            }
            throw t;
        }
        // Reached only when destroyed ends the loop, not after an error.
        if (DebugLog.enabled) {
            DebugLog.logDelegate(DBaseForAndroid.class.getSimpleName() + "#run()", " exit main loop safety.");
        }
    }

    public final PadInputState getStateManager() {
        return stateManager;
    }

    public final KeyInputState getResourceManager() {
        return resourceManager;
    }

    @Override
    public final TouchTracker getTouchTracker() {
        return surfaceManager;
    }

    @Override
    public final void onRelease() {
        // Unlocks the surface view's frame.
        glView.unlockFrame();
    }

    /**
     * The width and height passed to the constructor; both are final.
     */
    final int getInitialWidth() {
        return initialWidth;
    }

    final int getInitialHeight() {
        return initialHeight;
    }

    @Override
    public final int getColorDepth() {
        // Returns half the surface width and throws while it is zero or less; a width of 1 also
        // gives 0 here and throws.
        if (this.halfWidth <= 0) {
            throw new NullPointerException(
                    "Screen info has not initialized yet. You need call IScreenInfo#initializeScreenInfo(int,int,int), before this method!");
        }
        return this.halfWidth;
    }

    @Override
    public final int getRefreshRate() {
        // Returns half the surface height, under the same rule: zero or less throws.
        if (this.halfHeight <= 0) {
            throw new NullPointerException(
                    "Screen info has not initialized yet. You need call IScreenInfo#initializeScreenInfo(int,int,int), before this method!");
        }
        return this.halfHeight;
    }
}
