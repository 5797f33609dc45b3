/*
 * Output destination contract whose single method accepts a string message and returns nothing.
 */
package jp.calvotor.puyo15th.contract;

/**
 * メッセージの出力先。
 */
public interface MessageSink {

    void write(String message);
}
