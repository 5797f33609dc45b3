/*
 * Per-slot progress data: the message to show and whether completeDialog has marked the dialog
 * done.
 */
package jp.calvotor.puyo15th.callback;

final class ProgressState {
    String message;
    boolean done;
}
