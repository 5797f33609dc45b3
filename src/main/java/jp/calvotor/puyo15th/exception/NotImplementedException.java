/*
 * Unchecked exception with no message, thrown by operations that are unavailable.
 */
package jp.calvotor.puyo15th.exception;

public final class NotImplementedException extends RuntimeException {
    public NotImplementedException() {
    }
}
