/*
 * State that can also take further states pushed onto it.
 */
package jp.calvotor.puyo15th.sequence;

public interface StackState extends State {

    /**
     * 遷移追加
     */
    public void push(State args);
}
