package jp.calvotor.puyo15th.net.crypto;

import java.util.regex.Pattern;

/**
 * String helpers for server responses.
 */
public final class CryptoUtil {
    private CryptoUtil() {
    }

    /**
     * Splits at each literal delimiter into at most max parts, keeping empty fields; the last part
     * holds the rest of the string. For example ("a=b=c", "=", 2) gives {"a", "b=c"}.
     */
    public static String[] splitString(String s, String delimiter, int max) {
        return s.split(Pattern.quote(delimiter), max);
    }
}
