package jp.calvotor.puyo15th.net.response;

/**
 * Thrown when a response value is missing or out of range.
 */
public final class BadParamException extends RuntimeException {

    public BadParamException() {
        super();
    }

    /**
     * The response checks pass a message naming the rejected key.
     */
    public BadParamException(String msg) {
        super(msg);
    }

}
