package jp.calvotor.puyo15th.net.crypto;

/**
 * Helpers for numbers shown as digits.
 */
public final class DigitUtil {
    private DigitUtil() {
    }

    /** Number of decimal digits of the value, 1 for 0. */
    public static int countDigits(int value) {
        return Integer.toString(Math.abs(value)).length();
    }

    /** The value capped at 999999, the most six digits show. */
    public static int limitToSixDigits(int value) {
        return Math.min(value, 999999);
    }
}
