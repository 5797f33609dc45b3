/*
 * Contract for receiving a pause request and an on/off active flag.
 */
package jp.calvotor.puyo15th.contract;

/**
 * 一時停止 / 再開を受け取るインターフェース。
 */
public interface Suspendable {
    void pause();
    void setActive(boolean active);
}
