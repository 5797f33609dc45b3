/*
 * Holds a server reply as string key/value pairs parsed from a "key=value&key=value" body.
 * saveBytes adds pairs to the table and then calls the subclass hook afterSetData; it never clears
 * entries, so callers call flush first to drop the keys of an earlier reply. loadString and
 * loadAlternate throw while the table is empty, which is how a missing reply shows up. The static
 * helpers let subclasses validate numeric fields, and checkRange repairs them in place.
 */
package jp.calvotor.puyo15th.net.response;

import java.util.Hashtable;

import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.net.contract.PreferenceStore;
import jp.calvotor.puyo15th.net.crypto.CryptoUtil;

public abstract class KeyValueResponseData implements PreferenceStore {
    protected Hashtable values = new Hashtable(32);

    public abstract void afterSetData();

    /**
     * A missing key also yields false, because Integer.parseInt rejects null with a
     * NumberFormatException. An empty table yields false as well, because loadString throws.
     */
    protected static boolean isNumeric(KeyValueResponseData keyValueResponseData, String str) {
        try {
            Integer.parseInt(keyValueResponseData.loadString(str));
            return true;
        } catch (Throwable th) {
            if (DebugLog.enabled) {
                DebugLog.logThrowable(th);
            }
            return false;
        }
    }

    /**
     * Both bounds are inclusive: with 1..3, "3" passes, while "4", "x" and a missing key fail.
     */
    protected static boolean isInRange(KeyValueResponseData keyValueResponseData, String str, int i, int i2) {
        try {
            int parseInt = Integer.parseInt(keyValueResponseData.loadString(str));
            if (parseInt < i || i2 < parseInt) {
                return false;
            }
            return true;
        } catch (Throwable th) {
            if (DebugLog.enabled) {
                DebugLog.logThrowable(th);
            }
            return false;
        }
    }

    /**
     * A missing, non-numeric or out-of-range value is overwritten with "0", whatever the bounds.
     * Example with bounds 1..5: "9" becomes "0", a missing key gets "0", and "3" is kept.
     */
    protected static void checkRange(KeyValueResponseData keyValueResponseData, String str, int i, int i2) {
        try {
            String loadString = keyValueResponseData.loadString(str);
            String num;
            if (loadString == null) {
                if (DebugLog.enabled) {
                    DebugLog.log(KeyValueResponseData.class.getName() + "#checkValue(NRINewServerResponseData, String key=" + str + ",int lower=" + i + ",int upper=" + i2 + ",int defaultValue=" + 0 + ") key is nothing! put new data.");
                }
                num = Integer.toString(0);
                keyValueResponseData.values.put(str, num);
                return;
            }
            int parseInt = Integer.parseInt(loadString);
            if (parseInt < i || i2 < parseInt) {
                if (DebugLog.enabled) {
                    DebugLog.log(KeyValueResponseData.class.getName() + "#checkValue(NRINewServerResponseData, String key=" + str + ",int lower=" + i + ",int upper=" + i2 + ",int defaultValue=" + 0 + ") value is out of range! update by defaultValue.");
                }
                num = Integer.toString(0);
                keyValueResponseData.values.put(str, num);
            }
        } catch (NumberFormatException e) {
            if (DebugLog.enabled) {
                DebugLog.log(KeyValueResponseData.class.getName() + "#checkValue(NRINewServerResponseData, String key=" + str + ",int lower=" + i + ",int upper=" + i2 + ",int defaultValue=" + 0 + ") value is not numeric! update by defaultValue.");
            }
            String num2 = Integer.toString(0);
            keyValueResponseData.values.put(str, num2);
        } catch (Throwable e2) {
            new StringBuilder().append(KeyValueResponseData.class.getName()).append("#checkValue(NRINewServerResponseData, String key=").append(str).append(",int lower=").append(i).append(",int upper=").append(i2).append(",int defaultValue=").append(0).append(") assert!");
            DebugLog.noop();
        }
    }

    @Override
    public final String loadString(String str) {
        if (this.values.isEmpty()) {
            throw new RuntimeException("NRANewServerResponseData#getData(String paramName=" + str + ") : data is nothing!");
        }
        return (String) this.values.get(str);
    }

    @Override
    public final void flush() {
        this.values.clear();
    }

    @Override
    public final void saveBytes(byte[] bArr) {
        String[] splitString = CryptoUtil.splitString(new String(bArr), "&", 32);
        for (int i = 0; i < splitString.length; i++) {
            String[] splitString2 = CryptoUtil.splitString(splitString[i], "=", 2);
            // A piece without "=" is stored under its whole text with an empty value.
            if (splitString2.length < 2) {
                this.values.put(splitString2[0], "");
            } else {
                this.values.put(splitString2[0], splitString2[1]);
            }
        }
        // The hook runs only after every pair has been stored, so subclasses can check the
        // complete reply.
        afterSetData();
    }

    @Override
    public final String loadAlternate(String str) {
        if (this.values.isEmpty()) {
            throw new RuntimeException("NRANewServerResponseData#getData(String paramName=" + str + ", boolean needCheckNoData=" + true + ") : data is nothing!");
        }
        String value = (String) this.values.get(str);
        // Present-but-empty values read as null, the same as absent keys, so callers need only one
        // test.
        if ("".equals(value)) {
            return null;
        } else {
            return value;
        }
    }
}
