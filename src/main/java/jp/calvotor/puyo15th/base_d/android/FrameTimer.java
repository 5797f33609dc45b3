/*
 * Tracks, in static state shared by all callers, whether frames arrive later than a fixed
 * interval. mark records the start of a frame, and update compares the elapsed time against the
 * interval to set the flag that isStalled reports. init must run first, and the first update after
 * it only clears the flag.
 */
package jp.calvotor.puyo15th.base_d.android;

public final class FrameTimer {

    private static long frameIntervalNs = 0;
    private static int frameCounter = 0;
    private static long lastTimeNs = 0;
    private static boolean stalled = false;

    private static boolean firstFrame = false;
    private static long stallStartNs = 0;

    private static final long STALL_TIMEOUT_NS = 500_000_000L;
    private static final long DEFAULT_INTERVAL_NS = 33_333_332L;

    public static void init() {
        frameIntervalNs = DEFAULT_INTERVAL_NS;
        firstFrame = true;
        stalled = false;
    }

    public static void mark() {
        lastTimeNs = System.nanoTime();
    }

    public static void update() {
        long now = System.nanoTime();
        long delta = now - lastTimeNs;

        if (firstFrame) {
            firstFrame = false;
            stalled = false;
            return;
        }

        // With the default of about 33.3 ms, a mark at 0 followed by an update at 40 ms starts a
        // stall dated at the mark; a later late frame more than 500 ms after that date clears
        // stalled.
        if (delta > frameIntervalNs) {
            if (!stalled) {
                stallStartNs = lastTimeNs;
            } else if (now - stallStartNs > STALL_TIMEOUT_NS) {
                stalled = false;
                return;
            }
            stalled = true;
        } else {
            stalled = false;
        }
    }

    public static boolean isStalled() {
        return stalled;
    }

    public static void reset() {
        firstFrame = false;
        stalled = false;
        frameCounter = 0;
        frameIntervalNs = 0;
        lastTimeNs = 0;
    }
}
