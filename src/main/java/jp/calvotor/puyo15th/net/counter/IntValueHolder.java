package jp.calvotor.puyo15th.net.counter;

/**
 * A value that is armed with setValue and read back (acted on) with getValue.
 */
public interface IntValueHolder {
    int getValue();

    void setValue(int value);

    /** The callers' name for setValue. */
    default void start(int value) {
        setValue(value);
    }

    /** The callers' name for getValue. */
    default int finish() {
        return getValue();
    }
}
