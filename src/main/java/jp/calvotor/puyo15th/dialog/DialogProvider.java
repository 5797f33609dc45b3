/*
 * Supplies dialog text for a kind; returning null makes DialogController show nothing.
 */
package jp.calvotor.puyo15th.dialog;

public interface DialogProvider {
    DialogContent createContent(int kind, boolean local);
}
