/*
 * Holds the title, message and the two button labels of one dialog; a DialogProvider fills it and
 * DialogController reads each field.
 */
package jp.calvotor.puyo15th.dialog;

final class DialogContent {
    final String message;
    final String cancelLabel;
    final String okLabel;
    final String title;

    DialogContent(String title, String message, String okLabel, String cancelLabel) {
        this.title = title;
        this.message = message;
        this.okLabel = okLabel;
        this.cancelLabel = cancelLabel;
    }
}
