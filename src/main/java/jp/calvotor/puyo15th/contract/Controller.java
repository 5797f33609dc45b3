/*
 * Lifecycle control contract made of three void, no-argument methods, with no required call order.
 */
package jp.calvotor.puyo15th.contract;

/**
 * ライフサイクル制御のインターフェース。
 */
public interface Controller {

    void start2();

    void stop();

    void reset();
}
