/*
 * Tracks load progress as a planned total plus committed and pending counts. ResourceLoader adds
 * to pending for each loaded item, moves pending into committed when a block closes, and drops
 * pending when a block fails. Every method is synchronized so worker and enqueueing threads never
 * interleave updates.
 */
package jp.calvotor.puyo15th.f.loader;

/**
 * ロード進行状況のカウンタ。
 */
final class StatCounter {

    /**
     * 未確定の処理数
     */
    private volatile int pending;

    /**
     * 確定済みの処理数
     */
    private volatile int committed;

    /**
     * 処理予定の総数
     */
    private volatile int sum;

    /**
     * すべてのカウンタを 0 に戻す。
     */
    final synchronized void reset() {
        sum = committed = pending = 0;
    }

    /**
     * 処理予定の総数に加算する。
     *
     * @param obj 加算数
     */
    final synchronized void add(int obj) {
        sum += obj;
    }

    /**
     * 未確定の処理数をインクリメントする。
     */
    final synchronized void increment() {
        pending++;
    }

    /**
     * 未確定の処理数を破棄する。
     */
    final synchronized void clearPending() {
        pending = 0;
    }

    /**
     * 未確定の処理数を確定済みに加える。
     */
    final synchronized void commitPending() {
        // Pending is zeroed right after the transfer so the same items are never counted twice.
        committed += pending;
        pending = 0;
    }
}
