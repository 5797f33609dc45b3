/*
 * Unchecked exception with an optional message; callers need not declare it.
 */
package jp.calvotor.puyo15th.net.response;

public final class CommunicationException extends RuntimeException {

    public CommunicationException() {
        super();
    }

    public CommunicationException(String msg) {
        super(msg);
    }

}
