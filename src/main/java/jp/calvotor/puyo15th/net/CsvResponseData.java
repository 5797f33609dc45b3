/*
 * Parses a comma-separated server reply whose first field is a numeric code, second a
 * slash-separated payload and third a name. Nothing is readable until setData has run: every
 * accessor throws while parts is null. The code is compared with limit: only codes at or above it
 * unlock the payload, so getBody and getName2 return null below it. Example with limit 100:
 * "120,a/b,x" gives code 120, body "a\nb" and name "x", while "50,a/b,x" gives code 50 and null
 * for both.
 */
package jp.calvotor.puyo15th.net;

import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.net.crypto.CryptoUtil;
import jp.calvotor.puyo15th.ui.NamedItem;

public class CsvResponseData implements NamedItem {
    protected String body;
    protected int code;
    protected int limit;
    protected String[] parts;
    protected String[] subParts;

    public CsvResponseData() {
        this(100);
    }

    public CsvResponseData(int n) {
        initialize(n);
    }

    private void initialize(int n) {
        this.code = 32767;
        this.subParts = null;
        this.body = null;
        this.parts = null;
        this.limit = n;
    }

    private boolean isBelowLimit() {
        return getCode() < this.limit;
    }

    /**
     * Restores the limit to 100, whatever value the constructor was given.
     */
    public final void reset() {
        initialize(100);
    }

    public final void setData(byte[] bArr) {
        String str = new String(bArr);
        this.parts = CryptoUtil.splitString(str, ",", 16);
        try {
            this.code = Integer.parseInt(this.parts[0]);
        } catch (NumberFormatException e) {
            if (DebugLog.enabled) {
                DebugLog.log("サーバレスポンスデータのエラーコードが数値以外! : " + getClass().getName() + "#setData(byte[])");
                for (int i = 0; i < this.parts.length; i++) {
                    DebugLog.log("    pData[" + i + "] = " + this.parts[i]);
                }
            }
            // Clears the state (keeping limit) before throwing, so the accessors throw again
            // instead of exposing the half-parsed fields.
            initialize(this.limit);
            throw new RuntimeException("error code is not numeric!");
        }
        // The payload is split only for codes at or above limit; a reply with only the code field
        // leaves body and subParts null.
        if (!isBelowLimit()) {
            String replaceAll;
            if (this.parts.length > 1) {
                String subData = getSubData();
                this.subParts = CryptoUtil.splitString(subData, "/", 20);
                // Slashes become line breaks for display, e.g. "a/b/c" gives "a\nb\nc".
                replaceAll = subData.replaceAll("/", "\n");
            } else {
                this.subParts = null;
                replaceAll = null;
            }
            this.body = replaceAll;
        }
    }

    public final String getSubData() {
        if (this.parts == null) {
            throw new RuntimeException("data is nothing!");
        } else if (this.parts.length <= 1) {
            return null;
        } else {
            return this.parts[1];
        }
    }

    public final int getCode() {
        if (this.parts != null) {
            return this.code;
        }
        throw new RuntimeException("data is nothing!");
    }

    public final String getBody() {
        if (this.parts == null) {
            throw new RuntimeException("data is nothing!");
        } else if (isBelowLimit()) {
            return null;
        } else {
            return this.body;
        }
    }

    @Override
    public final String getName2() {
        // The third field is returned only for codes at or above limit and only when the reply has
        // at least three fields.
        if (this.parts == null) {
            throw new RuntimeException("data is nothing!");
        } else if (isBelowLimit()) {
            return null;
        } else {
            if (this.parts.length <= 2) {
                return null;
            }
            return this.parts[2];
        }
    }
}
