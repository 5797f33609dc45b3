/*
 * Defines three no-argument hooks an implementer supplies: onCancel, cancelRequest and onBack.
 */
package jp.calvotor.puyo15th.callback;

public interface Callback {
    void onCancel();

    void cancelRequest();

    void onBack();
}
