package jp.calvotor.puyo15th.net.contract;

/**
 * A parsed server response read by key.
 */
public interface PreferenceStore {
    /** The value stored under the key, or null when the key is absent. */
    String loadString(String key);

    /** Drops every stored pair. */
    void flush();

    /** Parses a response body and adds its pairs. */
    void saveBytes(byte[] data);

    /** As loadString, but an empty value is also null. */
    String loadAlternate(String key);
}
