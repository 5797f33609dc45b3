package jp.calvotor.puyo15th.ruleselect;

import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.net.CsvResponseData;
import jp.calvotor.puyo15th.net.response.RankingMessages;
import jp.calvotor.puyo15th.net.sugotoku.SugotokuUrlCreator;
import jp.calvotor.puyo15th.callback.Callback;
import jp.calvotor.puyo15th.callback.DialogManager;
import jp.calvotor.puyo15th.app.context.GameContext;

/**
 * A small state machine that connects to the checkpoint server, parses the returned player id
 * into the save data, and presents one of several dialogs describing the outcome.
 */
public final class ServerConnectState implements Callback {

    /** The currently active state. */
    private int state;
    /** The state to transition to at the top of the next {@link #act()} call. */
    private int pendingState;
    /**
     * The parsed response outlives connect(), so the state 4 and state 5 dialogs can still read
     * its body and extra text.
     */
    private final CsvResponseData connection;

    /**
     * Creates a new state machine with no active connection.
     */
    ServerConnectState() {
        this.connection = new CsvResponseData(1);
    }

    /**
     * Queues {@code nextState} to be transitioned to at the top of the next {@link #act()} call.
     * Passing {@code -1} (request still running) is a no-op.
     */
    private void setNextState(int nextState) {
        // -1 means the request is still running: pendingState keeps its value, the machine stays
        // in state 1, and the next act() polls again.
        if (nextState == -1) {
            return;
        }
        this.pendingState = nextState;
    }

    /**
     * Polls the pending request. Returns {@code -1} while it is still running, {@code 2} once the
     * player id has been stored, {@code 4} when the server answered with an error code, and
     * {@code 3} on an HTTP error or a parse failure.
     */
    private int connect() {
        int connectState;
        if (GameContext.configStore.isBusy()) {
            // Nothing is released while the store is busy; polling resumes on the next frame.
            return -1;
        }
        if (GameContext.configStore.getStatusCode() == 200) {
            try {
                // Reset before parsing so that fields from an earlier attempt, such as one retried
                // from state 3, cannot mix into this result.
                this.connection.reset();
                this.connection.parse(GameContext.configStore.getResponseBytes());
                int errorCode = this.connection.getCode();
                if (errorCode != 0) {
                    connectState = 4;
                    if (DebugLog.enabled) {
                        DebugLog.log(getClass().getName() + "#actConnecting() : サーバエラー(コード=" + errorCode + ")");
                    }
                } else {
                    // A missing or non-numeric sub-data throws here and ends in state 3, so the
                    // player id is stored only after a clean parse.
                    int playerId = Integer.parseInt(this.connection.getSubData());
                    GameContext.saveSlots.getUnlockState().setPlayerId(playerId);
                    connectState = 2;
                }
            } catch (Throwable th) {
                // Any failure while parsing or storing leads to the retry dialog instead of
                // leaving the machine polling in state 1.
                connectState = 3;
                if (DebugLog.enabled) {
                    DebugLog.logThrowable(th);
                }
            }
        } else {
            if (DebugLog.enabled) {
                Throwable ex = GameContext.configStore.getException();
                String log = ex == null ? "no Exception" : ex.toString() + " : " + ex.getMessage();
                DebugLog.log("[debug]" + getClass().getSimpleName() + "#actConnecting(), HTTP Error, code=" + GameContext.configStore.getStatusCode());
                DebugLog.log(log);
            }
            connectState = 3;
        }
        // Every path that finished a request reaches this line, so each completed request is
        // released exactly once.
        GameContext.configStore.release();
        return connectState;
    }

    /**
     * Handles the dialog's confirming answer: state 3 retries the connection, state 4 moves on to
     * state 5 when the response carries extra text (otherwise requests a refresh), and state 5
     * saves that text and requests a refresh.
     */
    @Override
    public final void onCancel() {
        switch (this.state) {
            case 3:
                // Retry: state 0 issues a fresh request on the next act().
                setNextState(0);
                break;
            case 4:
                String msg2 = this.connection.getExtraText();
                // A null or empty extra text ends the flow with a refresh. Only a non-empty text
                // leads to the state 5 dialog that saves it.
                if (msg2 == null || "".equals(msg2)) {
                    GameContext.activityRef.requestRefresh();
                } else {
                    setNextState(5);
                }
                break;
            case 5:
                GameContext.saveStore.save(this.connection.getExtraText());
                GameContext.activityRef.requestRefresh();
                break;
        }
    }

    /**
     * Requests a refresh for the two yes/no dialog states (3 and 5); other states are ignored.
     */
    @Override
    public final void cancelRequest() {
        int i = this.state;
        if (i != 3 && i != 5) {
            return;
        }
        GameContext.activityRef.requestRefresh();
    }

    /**
     * Does nothing.
     */
    @Override
    public final void onBack() {
    }

    /**
     * Drives the state machine. Returns 0 while still active, or 1 once the player id has been
     * read successfully.
     */
    final int act() {
        // Entry actions run once per transition, so each dialog is shown only on the frame its
        // state is entered.
        if (this.state != this.pendingState) {
            this.state = this.pendingState;
            switch (this.state) {
                case 1:
                default:
                    // no-op
                    break;
                case 3:
                    String message = RankingMessages.connectErrorText();
                    DialogManager.setCustomTextNoNeutral("", message, "はい", "いいえ");
                    DialogManager.getInstance().showDialog(12, this);
                    break;
                case 4:
                    String message2 = this.connection.getBody();
                    if (message2 == null) {
                        // A missing body is shown as an empty message.
                        message2 = "";
                    }
                    DialogManager.setCustomTextNoNeutral("", message2, "OK", "");
                    DialogManager.getInstance().showDialog(12, this);
                    break;
                case 5:
                    String message3 = RankingMessages.siteConnectText();
                    DialogManager.setCustomTextNoNeutral("", message3, "はい", "いいえ");
                    DialogManager.getInstance().showDialog(12, this);
                    break;
            }
        }
        switch (this.state) {
            case 2:
                // Success is reported on every call while the state is 2. Nothing in this class
                // ever leaves state 2.
                return 1;
            case 1:
                setNextState(connect());
                break;
            case 0:
                String url = SugotokuUrlCreator.getInstance().buildCheckPointUrl();
                if (DebugLog.enabled) {
                    DebugLog.log("HTTP connect CheckPoint URL=" + url + " : " + getClass().getSimpleName() + "#act(), mCurrentState=STATE_CONNECT_START");
                }
                GameContext.configStore.request(url, null, 1024, 60000L);
                // State 1 polls this request from the next act() on.
                setNextState(1);
                break;
        }
        return 0;
    }
}
