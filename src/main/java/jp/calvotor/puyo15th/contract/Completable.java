/*
 * Declares one no-argument callback, onComplete, for receiving a completion notice.
 */
package jp.calvotor.puyo15th.contract;

/**
 * 完了通知を受け取るインターフェース。
 */
public interface Completable {
    void onComplete();
}
