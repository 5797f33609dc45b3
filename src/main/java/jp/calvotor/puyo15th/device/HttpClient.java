/*
 * Performs one HTTP GET or POST on a worker thread and streams the response into a byte array that
 * grows as data arrives, while other threads poll for completion and then read the body, status
 * and error. beginRequest resets per-request state, marks the client busy and registered, asks
 * DialogManager to show a progress dialog, and starts the thread; run clears busy when it
 * finishes. isBlocked stays true until the worker is done and DialogManager reports the dialog can
 * be dismissed. Request headers come from two pairs of parallel lists: default pairs, which
 * close() clears, and extra pairs, added by log() and cleared by begin().
 */
package jp.calvotor.puyo15th.device;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import jp.calvotor.puyo15th.contract.Controller;
import jp.calvotor.puyo15th.contract.StreamLoader;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.debug.DebugUtil;

/**
 * Runs one request at a time on its own thread; results are readable only once isBlocked is false,
 * and close() resets state for the next request.
 */
public final class HttpClient implements Runnable, Controller, StreamLoader {

    /**
     * Stores the status first so it stays readable, then throws for anything but 200; run calls
     * this inside a catch-all, so a non-200 status is recorded without becoming the error.
     */
    private void checkResponseCode(int code) {
        responseCode = code;
        switch(code) {
        case 200:
            break;
        default:
            throw new RuntimeException();
        }
        return;
    }

    private synchronized void setBusy(boolean flag) {
        busy = flag;
    }

    /**
     * Throws while a previous request is still blocked. A timeout of zero or less is stored as 0,
     * which checkTimeout treats as no timeout.
     */
    private synchronized void beginRequest(String url, byte[] body, int bufferSize, long timeout) {
        if(isBlocked()) {
            throw new IllegalStateException();
        }
        setBusy(true);
        this.url = url;
        this.body = body;
        this.expectedLength = bufferSize;
        this.receivedLength = 0;
        responseCode = 0;
        error = null;
        this.timeout = timeout > 0L ? timeout : 0L;
        this.timedOut = false;
        updateTimestamp();
        binaryBody = false;
        noPost = false;
        locationHeader = null;
        cookieHeader = null;
        
        // Set before the dialog is requested and the thread started, so isBlocked holds callers
        // off until the dialog side has been handled.
        registered = true;
        DialogManager.setTitle("通信中...");
        DialogManager.getInstance().requestShowDialog2(this);
        // Started last so every field above is set before run reads it.
        new Thread(this).start();
    }

    /**
     * Blocked while the worker runs; after that, blocked until DialogManager.isUseDialog() is
     * true, at which point the progress is dismissed and registered is cleared, so later calls
     * return false without asking the dialog again.
     */
    private synchronized boolean isBlocked() {
        if(busy) {
            return true;
        }
        if(registered) {
            if(DialogManager.getInstance().isUseDialog()) {
                DialogManager.getInstance().dismissProgress();
                registered = false;
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    private synchronized void updateTimestamp() {
        lastActivityTime = System.currentTimeMillis();
    }

    /**
     * Example: timeout 5000, last activity at 1000 and now 6500 gives 5500 > 5000, so the
     * connection is cut and timedOut set. Activity is refreshed at the start of run, when the
     * input stream opens and after each non-empty read.
     */
    private synchronized boolean checkTimeout() {
        if(timeout <= 0L) {
            return false;
        }
        if(System.currentTimeMillis() - lastActivityTime > timeout) {
            forceDisconnect();
            timedOut = true;
            return true;
        }
        return false;
    }

    private synchronized void forceDisconnect() {
        // Nothing to cut once the request is no longer blocked.
        if(!isBlocked()) {
            return;
        }
        
        if(connection != null) {
            try {
                if(DebugLog.enabled) {
                    DebugLog.log("DHttpConnectionForDoja35#kill() : 通信強制切断実行。");
                }
                // Closes the connection the worker thread is still using; any failure here is only
                // logged.
                connection.disconnect();
            } catch(Throwable e) {
                if(DebugLog.enabled) {
                    DebugLog.logThrowable(e);
                }
            }
        }
    }
    
    /**
     * Defaults are applied before extras, and setRequestProperty replaces an earlier value, so an
     * extra header with the same name wins. Each loop is driven by the names list, so its values
     * list must be at least as long.
     */
    private void applyRequestHeaders() {
        if(!defaultHeaderNames.isEmpty() && !defaultHeaderValues.isEmpty()) {
            for(int i = 0; i < defaultHeaderNames.size(); i++) {
                connection.setRequestProperty((String)defaultHeaderNames.get(i), (String)defaultHeaderValues.get(i));
            }
        }
        if(!extraHeaderNames.isEmpty() && !extraHeaderValues.isEmpty()) {
            for(int i = 0; i < extraHeaderNames.size(); i++) {
                connection.setRequestProperty((String)extraHeaderNames.get(i), (String)extraHeaderValues.get(i));
            }
        }
    }

    @Override
    public final void begin() {
        extraHeaderNames.clear();
        extraHeaderValues.clear();
    }

    @Override
    public final void log(String name, String value) {
        extraHeaderNames.add(name);
        extraHeaderValues.add(value);
    }

    @Override
    public final synchronized void request(String url, byte[] body, int bufferSize, long timeout) {
        beginRequest(url, body, bufferSize, timeout);
    }

    /**
     * Extra headers survive close(); only begin() clears them.
     */
    @Override
    public final synchronized void close() {
        // Throws while a request is in flight or its dialog is still pending.
        if(isBlocked()) {
            throw new IllegalStateException();
        }
        setBusy(false);
        url = null;
        body = null;
        expectedLength = 0;
        receivedLength = 0;
        responseCode = 0;
        error = null;
        timeout = 0L;
        timedOut = false;
        binaryBody = false;
        noPost = false;
        locationHeader = null;
        cookieHeader = null;
        
        defaultHeaderNames.clear();
        defaultHeaderValues.clear();
        
        requestLog = "";
    }

    @Override
    public final synchronized boolean isBusy() {
        checkTimeout();
        return isBlocked();
    }

    @Override
    public final byte[] getResponseBody() {
        // Once a request is done this holds the response bytes, or null if run failed.
        return !isBlocked() ? body : null;
    }

    @Override
    public final int getResponseCode() {
        return !isBlocked() ? responseCode : 0;
    }

    @Override
    public final Throwable getError() {
        if(isBlocked()) {
            return null;
        } else {
            return error;
        }
    }

    @Override
    public final void start2() {
        retryFlag = false;
    }

    @Override
    public final void stop() {
        lockUsed = true;
        lockCount++;
    }

    @Override
    public final void reset() {
        lockUsed = true;
        lockCount--;
    }

    @Override
    public final void run() {
        connection = null;
        if(DebugLog.enabled) {
            requestLog = "通信先 : " + url;
        }
        InputStream inputstream = null;
        OutputStream outputstream = null;
        try {
            try {
                updateTimestamp();
                URL requestUrl = new URL(url);
                // POST when there is a payload or noPost is set; otherwise GET.
                if(body != null || noPost) {
                    connection = (HttpURLConnection)requestUrl.openConnection();
                    connection.setRequestMethod("POST");
                    
                    if(binaryBody) {
                        connection.setRequestProperty("Content-Type", "application/octet-stream");
                    }
                    applyRequestHeaders();
                    // Redirects are not followed, so a redirect's Location header can be read
                    // afterwards.
                    connection.setInstanceFollowRedirects(false);
                    
                    if(body != null) {
                        connection.setDoOutput(true);
                        outputstream = connection.getOutputStream();
                        outputstream.write(body);
                        outputstream.close();
                        outputstream = null;
                    }
                } else {
                    connection = (HttpURLConnection)requestUrl.openConnection();
                    connection.setRequestMethod("GET");
                    applyRequestHeaders();
                }
                
                connection.connect();
                if(DebugLog.enabled) {
                    requestLog = requestLog + "\nResponseCode : " + connection.getResponseCode();
                    DebugLog.log("ResponseCode : " + connection.getResponseCode());
                    
                    requestLog = requestLog + "\n" + "--header--";
                    DebugLog.log("--header--");
                    Map map = connection.getHeaderFields();
                    Iterator it = map.keySet().iterator();
                    while(it.hasNext()) {
                        Object key = it.next();
                        requestLog = requestLog + "\n  " + key + ": " + map.get(key);
                        DebugLog.log("  " + key + ": " + map.get(key));
                    }
                }
                
                long n = connection.getContentLength();
                // Uses the larger of the caller's size hint and Content-Length; for example, hint
                // 0 and Content-Length 1000 give 1000.
                expectedLength = expectedLength > n ? expectedLength : (int)n;
                body = null;
                // The first buffer is at most 4096 bytes and grows on demand.
                body = new byte[Math.min(expectedLength, 4096)];
                inputstream = connection.getInputStream();
                updateTimestamp();
                int bytesRead;
                // Stops once the expected count is reached or read returns -1 at end of stream,
                // yielding between reads.
                for(bytesRead = 1; receivedLength != expectedLength && bytesRead >= 0; Thread.yield()) {
                    if(receivedLength == body.length) {
                        // Grows to double plus one, capped at expectedLength; with 10000 expected,
                        // a full 4096 buffer becomes 8193, then 10000.
                        byte grown[] = new byte[(int)Math.min((long)expectedLength, (long)body.length * 2L + 1L)];
                        System.arraycopy(body, 0, grown, 0, receivedLength);
                        body = grown;
                    }
                    bytesRead = inputstream.read(body, receivedLength, body.length - receivedLength);
                    if(bytesRead > 0) {
                        receivedLength += bytesRead;
                        updateTimestamp();
                    }
                }

                // If the stream ended early, copy out only the bytes received; 700 of 1000
                // expected gives a 700-byte body.
                if(receivedLength != body.length) {
                    byte full[] = body;
                    byte trimmed[] = new byte[receivedLength];
                    System.arraycopy(full, 0, trimmed, 0, receivedLength);
                    body = trimmed;
                }
                
                if(DebugLog.enabled) {
                    requestLog = requestLog + "\n--Body--";
                    DebugLog.log("\n--Body--");
                    requestLog = requestLog + "\n" + new String(body);
                    DebugLog.log(new String(body));
                }
            } finally {
                // Headers and status are read even when the transfer failed.
                try {
                    // Only Location and Set-Cookie are kept from the response headers.
                    locationHeader = connection.getHeaderField("Location");
                    cookieHeader = connection.getHeaderField("Set-Cookie");
                    checkResponseCode(connection.getResponseCode());
                } catch(Throwable e) {
                    if(DebugLog.enabled) {
                        DebugLog.logThrowable(e);
                    }
                }
                if(outputstream != null) {
                    outputstream.close();
                }
                if(inputstream != null) {
                    inputstream.close();
                }
                if(connection != null) {
                    // Runs on success and on failure, after both streams are closed.
                    connection.disconnect();
                }
            }
        } catch(Throwable throwable) {
            // A 200 followed by a failed transfer is reported as status 0 with the error set, so
            // callers do not see a success alongside an error.
            if(responseCode == 200) {
                responseCode = 0;
            }
            body = null;
            error = throwable;
            if(DebugLog.enabled) {
                DebugLog.logThrowable(throwable);
            }
        } finally {
            // Cleared so a later forceDisconnect finds no connection to cut.
            connection = null;
        }
        // Releases busy on every path; isBlocked may still hold until the dialog is dismissed.
        setBusy(false);
        return;
    }

    public HttpClient() {
        defaultHeaderNames = new ArrayList();
        defaultHeaderValues = new ArrayList();
        extraHeaderNames = new ArrayList();
        extraHeaderValues = new ArrayList();
        registered = false;
        retryFlag = false;
        lockCount = 0;
        lockUsed = false;
        // The debug log is cleared once, when the client is constructed.
        DebugUtil.clearLog();
    }

    private ArrayList defaultHeaderNames;
    private ArrayList defaultHeaderValues;
    private ArrayList extraHeaderNames;
    private ArrayList extraHeaderValues;
    /**
     * Volatile because the worker thread writes these and caller threads read them.
     */
    private volatile String url;
    private volatile byte body[];
    /**
     * Starts as the caller's size hint and becomes the number of response bytes the read loop
     * waits for.
     */
    private volatile int expectedLength;
    private volatile int receivedLength;
    private volatile int responseCode;
    private volatile Throwable error;
    private long timeout;
    private long lastActivityTime;
    private boolean timedOut;
    private volatile boolean busy;
    private boolean registered;
    private boolean binaryBody;
    private boolean noPost;
    private String locationHeader;
    private String cookieHeader;
    /**
     * Shared between the worker, which opens and closes it, and forceDisconnect on a polling
     * thread.
     */
    private HttpURLConnection connection;
    private String requestLog;
    private boolean retryFlag;
    private int lockCount;
    private boolean lockUsed;
}
