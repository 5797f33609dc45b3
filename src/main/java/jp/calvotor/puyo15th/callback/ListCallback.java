/*
 * Extends Callback with an item list and selection by integer index.
 */
package jp.calvotor.puyo15th.callback;

public interface ListCallback extends Callback {
    void select(int i);

    CharSequence[] getItems();
}
