/*
 * Routes debug output to android.util.Log with a fixed message prefix, gated by DEBUG_ENABLED.
 * That flag comes from comparing two different constant strings, so it is false and every method
 * here emits nothing; the alias flags share its value. Tagged and throwable variants funnel into
 * four core methods, and the argument-less ones forward to noop.
 */
package jp.calvotor.puyo15th.debug;

/**
 * デバッグ用ログ出力。ビルドタイプが debug のときだけ出力する。
 */
public final class DebugLog {

    /** ビルドタイプ名の比較結果 (release ビルドでは false) */
    public static final boolean DEBUG_COPY = "release".equals("debug");

    public static final boolean DEBUG_MIRROR = DEBUG_COPY;

    /** ログ出力の有効フラグ */
    public static final boolean DEBUG_ENABLED = DEBUG_COPY;

    /** 呼び出し側の名前での同じフラグ */
    public static final boolean enabled = DEBUG_ENABLED, DEBUG = DEBUG_ENABLED, debugEnabled = DEBUG_ENABLED,
            DEBUGGING = DEBUG_ENABLED;

    public static void noop() {}

    public static void trace() { noop(); }

    public static void println() { noop(); }

    public static void reportError() { noop(); }

    public static void error() { noop(); }

    public static void error(String tag, String message) { logTagged(tag, message); }

    public static void d(Throwable th) { logThrowable(th); }

    public static void e(String tag, Throwable cause) { logError(tag, cause); }

    public static void warning(Throwable th) { logThrowable(th); }

    public static void logException(Throwable th) { logThrowable(th); }

    public static void log(String message) {
        // The tag is empty here; every message gets the same prefix so these lines can be filtered
        // together.
        if (DEBUG_ENABLED) android.util.Log.d("", "[9Compat] " + message);
    }

    public static void logTagged(String tag, String message) {
        if (DEBUG_ENABLED) android.util.Log.d(tag, "[9Compat] " + message);
    }

    public static void logError(String tag, Throwable cause) {
        // Passing the throwable to Log.w records its stack trace under the bare prefix message.
        if (DEBUG_ENABLED) android.util.Log.w(tag, "[9Compat] ", cause);
    }

    public static void logThrowable(Throwable th) {
        if (DEBUG_ENABLED) android.util.Log.w("", "[9Compat] ", th);
    }

    public static void logDelegate(String tag, String message) {
        // Forwards unchanged to logTagged, so it follows the same DEBUG_ENABLED gate.
        logTagged(tag, message);
    }

    /**
     * 認証をスキップするか
     *
     * @return true: 認証をスキップする / false: 通常どおり認証フローに入る
     */
    public static boolean isAuthSkipped() {
        // The two constant strings differ, so this always returns false and the normal
        // authentication flow is taken.
        return "auth".equals("authSkip");
    }
}
