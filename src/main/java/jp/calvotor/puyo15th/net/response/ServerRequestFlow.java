/*
 * Runs a ranking-server exchange as a state machine that the caller ticks through getRank, showing
 * one dialog on each state change. States 0–1 fetch the start reply into handlers[0], states 2–3
 * fetch rankings into handlers[1], state 4 is a mode menu, and states 6–8 offer and send the saved
 * score. State 9 pages through results, states 5 and 12 offer the web URL, and states 10 and 11
 * report transport and server errors. Dialog callbacks only store pendingAction, and the next tick
 * consumes it. getRank returns 0 to keep ticking, and any other value ends the flow with an
 * outcome code.
 */
package jp.calvotor.puyo15th.net.response;

import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.net.contract.Lifecycle;
import jp.calvotor.puyo15th.net.contract.PreferenceStore;
import jp.calvotor.puyo15th.net.contract.ProgressSource;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.callback.Callback;
import jp.calvotor.puyo15th.callback.DialogManager;

public final class ServerRequestFlow implements Callback, ProgressSource {
    private ChoiceMenu modeSelector;
    private int state;
    private OptionMenu optionMenu;
    /**
     * Holds the start reply at index 0, with ranking replies at 1 and 2, so a new send can fill
     * one slot while the other keeps the previous good result.
     */
    private PreferenceStore[] handlers;
    private int tickCount;
    private boolean isRetryable;
    private int lastState;
    private RankingContext context;
    private Lifecycle lifecycle;
    /**
     * savedIndex is the slot whose server error is shown in state 11, or -1 for none, and
     * previousIndex is the slot that held the last good result before the latest send.
     */
    private int savedIndex;
    private int previousIndex;
    private int pendingAction;
    private int activeIndex;
    private int retryState;
    private boolean useFallback;
    private int waitCount;
    private String webUrl;

    public ServerRequestFlow(RankingContext context, Lifecycle lifecycle) {
        this.context = context;
        this.lifecycle = lifecycle;
        this.handlers = new PreferenceStore[3];
        this.handlers[0] = new RankingSubmitResponse();
        this.handlers[1] = new RankingResultResponse();
        this.handlers[2] = new RankingResultResponse();
        this.modeSelector = new ChoiceMenu();
        this.optionMenu = new OptionMenu();
    }

    /**
     * isRetryable decides the buttons of the state 10 dialog and whether states 11 and 12 end with
     * -2 or -1. The method always returns 0, so the tick continues.
     */
    private int startConnect(String url, int nextState, boolean isRetryable, boolean clearWebUrl) {
        if (DebugLog.enabled) {
            DebugLog.log(getClass().getName() + "#actCommonConnectStart(String,int) : URL=" + url + " , nextState=" + nextState);
        }
        this.context.owner.request(url, null, 1024, this.context.timeoutMillis);
        changeState(nextState);
        this.isRetryable = isRetryable;
        if (clearWebUrl) {
            this.webUrl = null;
        }
        return 0;
    }

    /**
     * Polls until the request finishes, returning 0 and staying in the current state while it is
     * busy. A non-200 reply or a parse failure enters state 10, carrying retryState as the state
     * to retry. Server code 0 moves to nextState, and any other code keeps "eurl" and enters state
     * 11. Example in state 3: code "0" leads to state 4, code "5" to state 11, and HTTP 500 to
     * state 10 with retry state 2.
     */
    private int handleConnectResult(PreferenceStore preferenceStore, boolean needGetUrlForWebTo, int nextState, int retryState) {
        if (this.context.owner.isBusy()) {
            return 0;
        }
        if (this.context.owner.getResponseCode() != 200) {
            if (DebugLog.enabled) {
                Throwable f = this.context.owner.getError();
                String th = f == null ? "no Exception" : f.toString() + " : " + f.getMessage();
                DebugLog.log("[debug]" + getClass().getName() + "#actCommonConnecting(NRINewServerResponseData,int nextState=" + nextState + "), HTTP Error, code=" + this.context.owner.getResponseCode());
                DebugLog.log(th);
            }
            this.context.owner.close();
            enterState(10, retryState);
            return 0;
        }
        try {
            // The old keys are flushed first, because saveBytes only adds pairs.
            preferenceStore.flush();
            preferenceStore.saveBytes(this.context.owner.getResponseBody());
            int parseInt = Integer.parseInt(preferenceStore.loadString("code"));
            if (parseInt == 0) {
                if (needGetUrlForWebTo) {
                    this.webUrl = preferenceStore.loadAlternate("eurl");
                    if (DebugLog.enabled) {
                        DebugLog.log(getClass().getName() + "#actCommonConnecting(NRINewServerResponseData, boolean needGetUrlForWebTo=" + needGetUrlForWebTo + ", int nextState=" + nextState + ", int retryState=" + retryState + "), WebToURL=" + this.webUrl);
                    }
                }
                changeState(nextState);
                return 0;
            }
            this.webUrl = preferenceStore.loadAlternate("eurl");
            if (DebugLog.enabled) {
                DebugLog.log(getClass().getName() + "#actCommonConnecting(NRINewServerResponseData,int nextState=" + nextState + ",int retryState=" + retryState + ") : Server Error! (code=" + parseInt + ", URL=" + this.webUrl + ")");
            }
            changeState(11);
        } catch (Throwable th2) {
            if (DebugLog.enabled) {
                DebugLog.logThrowable(th2);
            }
            enterState(10, retryState);
        } finally {
            this.context.owner.close();
        }
        return 0;
    }

    /**
     * Every entry ends with "\n", and a null entry becomes a blank line: {"a",null,"b"} gives
     * "a\n\nb\n".
     */
    private static String joinLines(String[] strArr) {
        String str = "";
        for (int i = 0; i < strArr.length; i++) {
            if (strArr[i] != null) {
                str = str + strArr[i];
            }
            str = str + "\n";
        }
        return str;
    }

    private void changeState(int newState) {
        if (newState == 4) {
            // The menu's first option is available only when the start reply has a non-empty
            // "msg"; setEnabled also resets the selection.
            this.modeSelector.setEnabled(this.handlers[0].loadAlternate("msg") != null);
        }
        enterState(newState, -1);
    }

    /**
     * Entering state 10 restores the previous good result slot, so the getters read it. Entering
     * state 11 first remembers the failing slot in savedIndex, so the error dialog can read the
     * server's message from it. Entering state 9 resets the stored timer data and loads the result
     * pages from the fresh reply.
     */
    private void enterState(int newState, int newRetryState) {
        this.state = newState;
        this.retryState = newRetryState;
        this.tickCount = 0;
        if (this.state == 10) {
            updateActiveIndex(false);
        } else if (this.state == 11) {
            updateActiveIndex(true);
        } else if (this.state == 9) {
            this.context.pref.resetTimer();
            this.optionMenu.loadFlags(getActiveHandler());
        }
    }

    private void updateActiveIndex(boolean backup) {
        if (backup) {
            this.savedIndex = this.activeIndex;
        }
        // previousIndex is -1 before any score send, and then activeIndex stays where it is.
        if (this.previousIndex == 1 || this.previousIndex == 2) {
            this.activeIndex = this.previousIndex;
        }
    }

    /**
     * Action 1 passes the web URL to the callback and keeps the dialog state, while action 2
     * returns true so the caller can leave. Any other value is left pending.
     */
    private boolean handlePendingChoice() {
        if (this.pendingAction == 1) {
            this.pendingAction = 0;
            this.lifecycle.onStart();
            this.context.callback.write(this.webUrl);
            return false;
        }
        if (this.pendingAction == 2) {
            this.pendingAction = 0;
            this.lifecycle.onStop();
            return true;
        }
        return false;
    }

    private int getEventId() {
        return Integer.parseInt(this.handlers[0].loadString("eid"));
    }

    private PreferenceStore getActiveHandler() {
        return this.handlers[this.activeIndex];
    }

    /**
     * Null and "" both count as no URL.
     */
    private boolean hasWebUrl() {
        return (this.webUrl == null || "".equals(this.webUrl)) ? false : true;
    }

    // 2 when the second part of the version string is non-zero, otherwise 1
    private static int getVersionFlag() {
        return Integer.parseInt(GameContext.baseActivity.getName().split("\\.")[1]) != 0 ? 2 : 1;
    }

    private void showBackNextDialog() {
        String str;
        if (hasWebUrl()) {
            str = "WEB";
        } else {
            str = "";
        }
        // The neutral "WEB" button text is supplied only when a web URL exists.
        DialogManager.setCustomText("", joinLines(this.modeSelector.buildButtons(this.handlers[0], getActiveHandler(), getVersionFlag())), "戻る", "次へ", str);
        DialogManager.setMessageTextSize(12);
        DialogManager.getInstance().showDialog(12, this);
    }

    private void showNextDialog() {
        DialogManager.setCustomTextNoNeutral("", joinLines(this.optionMenu.buildChoices(getActiveHandler(), getVersionFlag())), "次へ", "");
        DialogManager.setMessageTextSize(12);
        DialogManager.getInstance().showDialog(12, this);
    }

    /**
     * Reports the phase and event id from the start reply, together with the caller's values, to
     * the stored timer. The result is true when the reply's "ms" is below param1; for example "ms"
     * 3 with param1 5 gives true.
     */
    @Override
    public final boolean canAdvance(int param1, int param2, int param3, int param4, int param5) {
        int phase = getPhase();
        int eventId = getEventId();
        this.context.pref.updateTimer(phase, eventId, param1, param2, param3, param4, param5);
        return getRetry() < param1;
    }

    /**
     * onCancel sets 1, cancelRequest sets 2 and onBack sets 3, and getRank reads and clears the
     * value on its next tick.
     */
    @Override
    public final void onCancel() {
        this.pendingAction = 1;
        DialogManager.getInstance().removeDialog(12);
    }

    @Override
    public final void cancelRequest() {
        this.pendingAction = 2;
        DialogManager.getInstance().removeDialog(12);
    }

    @Override
    public final void onBack() {
        this.pendingAction = 3;
        DialogManager.getInstance().removeDialog(12);
    }

    @Override
    public final int getRank() {
        int choice;
        String[] retryErrorMessage;
        this.tickCount++;
        // Show the dialog belonging to a newly entered state
        if (this.lastState != this.state) {
            this.lastState = this.state;
            switch (this.lastState) {
                case 4:
                    showBackNextDialog();
                    break;
                case 5:
                case 12:
                    DialogManager.setCustomTextNoNeutral("", joinLines(RankingMessages.siteConnectMessage()), "はい", "いいえ");
                    DialogManager.getInstance().showDialog(12, this);
                    break;
                case 6:
                    DialogManager.setCustomTextNoNeutral("", joinLines(RankingMessages.scoreNoticeMessage(this.context.pref.getTimerLevel(), this.useFallback)), "はい", "いいえ");
                    DialogManager.getInstance().showDialog(12, this);
                    break;
                case 9:
                    showNextDialog();
                    break;
                case 10:
                    // A retryable failure offers yes/no, and a non-retryable one offers only a
                    // back button.
                    if (this.isRetryable) {
                        retryErrorMessage = RankingMessages.connectErrorMessage(this.isRetryable);
                        DialogManager.setCustomTextNoNeutral("", joinLines(retryErrorMessage), "はい", "いいえ");
                        DialogManager.getInstance().showDialog(12, this);
                        break;
                    }
                    retryErrorMessage = RankingMessages.connectErrorMessage(this.isRetryable);
                    DialogManager.setCustomTextNoNeutral("", joinLines(retryErrorMessage), "戻る", "");
                    DialogManager.getInstance().showDialog(12, this);
                    break;
                case 11:
                    PreferenceStore preferenceStore;
                    // A savedIndex of -1 passes null to the error message builder.
                    if (this.savedIndex == -1) {
                        preferenceStore = null;
                    } else {
                        preferenceStore = this.handlers[this.savedIndex];
                    }
                    DialogManager.setCustomTextNoNeutral("", joinLines(RankingMessages.errorMessageLines(preferenceStore)), "OK", "");
                    DialogManager.getInstance().showDialog(12, this);
                    break;
            }
        }
        switch (this.lastState) {
            case 0:
                this.activeIndex = 0;
                return startConnect(this.context.param.getStartUrl(), 1, false, true);
            case 1:
                // The first fetch also captures "eurl" on success, and a failure retries from
                // state 0.
                return handleConnectResult(getActiveHandler(), true, 2, 0);
            case 2:
                // Resetting the slot history means a failure of this fetch leaves activeIndex at
                // 1.
                this.activeIndex = 1;
                this.previousIndex = -1;
                this.savedIndex = -1;
                return startConnect(this.context.param.getRankingUrl(getPhase(), getEventId(), 0, 0, 0, 0, 0, 0L), 3, false, false);
            case 3:
                return handleConnectResult(getActiveHandler(), false, 4, 2);
            case 4:
                choice = this.modeSelector.advance(this.pendingAction, this.lifecycle);
                // The action is cleared after one use, so a button press counts for exactly one
                // step.
                this.pendingAction = 0;
                switch (choice) {
                    // A saved score is offered (state 6) only when the stored timer kind is
                    // non-zero and its stored score equals the current event id. A mismatch
                    // discards the stored data, and the flow then returns 2. Example: kind 1 and
                    // score 7 with "eid" 7 lead to state 6, while "eid" 8 leads to a reset and a
                    // return of 2.
                    case 1:
                        int savedMode = this.context.pref.getTimerKind();
                        int savedEventId = this.context.pref.getTimerScore();
                        int eventId = getEventId();
                        boolean sameEvent = savedMode != 0 && savedEventId == eventId;
                        if (savedMode != 0 && savedEventId != eventId) {
                            this.context.pref.resetTimer();
                        }
                        if (sameEvent) {
                            changeState(6);
                            return 0;
                        }
                        return 2;
                    case 2:
                        return -1;
                    case 3:
                        // Without a web URL the WEB choice does nothing.
                        if (!hasWebUrl()) {
                            return 0;
                        }
                        changeState(5);
                        return 0;
                    case 4:
                    case 5:
                        // The dialog is redrawn so its text follows the new menu selection.
                        showBackNextDialog();
                        return 0;
                    default:
                        return 0;
                }
            case 5:
                if (handlePendingChoice()) {
                    changeState(4);
                }
                return 0;
            case 6:
                // Action 1 goes to state 7 via the break and reaches onStart at the end. Action 2
                // returns 3, and when the flow was entered through reset it also discards the
                // stored timer data.
                if (this.pendingAction != 1) {
                    if (this.pendingAction != 2) {
                        return 0;
                    }
                    this.pendingAction = 0;
                    this.lifecycle.onStop();
                    if (this.useFallback) {
                        this.context.pref.resetTimer();
                    }
                    return 3;
                } else {
                    this.pendingAction = 0;
                    changeState(7);
                    break;
                }
            case 7:
                // The send alternates between slots 1 and 2, so the result it replaces stays
                // intact, and previousIndex remembers that slot for a restore on failure. Example:
                // active 1 means this send fills slot 2 with previous 1, and if it fails, state 10
                // restores slot 1.
                if (this.activeIndex == 1) {
                    this.previousIndex = this.activeIndex;
                    this.activeIndex = 2;
                } else if (this.activeIndex == 2) {
                    this.previousIndex = this.activeIndex;
                    this.activeIndex = 1;
                } else {
                    this.previousIndex = -1;
                    this.activeIndex = 1;
                }
                this.savedIndex = -1;
                // The send is retryable, and a failure in state 8 retries from state 7.
                return startConnect(this.context.param.getRankingUrl(this.context.pref.getTimerKind(), this.context.pref.getTimerScore(), this.context.pref.getTimerLevel(), this.context.pref.getTimerLines(), this.context.pref.getTimerCombo(), this.context.pref.getTimerChain(), this.context.pref.getTimerPieces(), this.context.pref.getTimerStartTime()), 8, true, true);
            case 8:
                return handleConnectResult(getActiveHandler(), false, 9, 7);
            case 9:
                // Action 1 shows the next enabled page, and when none is left the flow ends with
                // 1.
                choice = this.optionMenu.advanceToNextFlag(this.pendingAction, this.lifecycle);
                this.pendingAction = 0;
                switch (choice) {
                    case 1:
                        showNextDialog();
                        return 0;
                    case 2:
                        return 1;
                    default:
                        return 0;
                }
            case 10:
                // A retryable error goes back to its stored retry state on action 1 and returns 3
                // on action 2. A non-retryable one ends with -1 on action 1.
                if (this.isRetryable) {
                    if (this.pendingAction != 1) {
                        if (this.pendingAction != 2) {
                            return 0;
                        }
                        this.pendingAction = 0;
                        this.lifecycle.onStop();
                        return 3;
                    } else {
                        this.pendingAction = 0;
                        if (this.retryState == -1) {
                            throw new RuntimeException("NRNewRankingDefault#setNextRetry() : Invalid retry state!");
                        }
                        changeState(this.retryState);
                        break;
                    }
                } else if (this.pendingAction != 1) {
                    return 0;
                } else {
                    this.pendingAction = 0;
                    this.lifecycle.onStop();
                    return -1;
                }
            case 11:
                // Action 1 with a web URL moves to state 12 to offer the site. Action 1 without
                // one ends the flow, and any other value keeps waiting.
                boolean finished = true;
                if (this.pendingAction == 1) {
                    this.pendingAction = 0;
                    this.lifecycle.onStart();
                    if (hasWebUrl()) {
                        changeState(12);
                        finished = false;
                    }
                } else {
                    finished = false;
                }
                if (!finished) {
                    return 0;
                }
                if (this.isRetryable) {
                    return -2;
                }
                return -1;
            case 12:
                if (!handlePendingChoice()) {
                    return 0;
                }
                if (this.isRetryable) {
                    return -2;
                }
                return -1;
            default:
                return -1;
        }
        // Reached only through the breaks in states 6 and 10, after they have changed state.
        this.lifecycle.onStart();
        return 0;
    }

    @Override
    public final void start() {
        // lastState -1 lets state 0 run on the next tick like a first start; declining to send a
        // saved score keeps it.
        this.lastState = -1;
        changeState(0);
        this.useFallback = false;
        this.pendingAction = 0;
    }

    @Override
    public final void reset() {
        // The flow jumps straight to the send offer (state 6) without fetching the start reply.
        // useFallback switches to the other offer message and makes declining discard the stored
        // timer data.
        this.lastState = -1;
        changeState(6);
        this.useFallback = true;
        this.waitCount = 24;
        this.pendingAction = 0;
    }

    @Override
    public final int getPhase() {
        // Reads "mode" from the start reply; loadString throws if that reply is empty, and
        // parseInt throws if the key is missing.
        return Integer.parseInt(this.handlers[0].loadString("mode"));
    }

    @Override
    public final int getRetry() {
        String loadAlternate = getActiveHandler().loadAlternate("ms");
        return loadAlternate != null ? Integer.parseInt(loadAlternate) : 0;
    }

    @Override
    public final int getStatus() {
        String loadAlternate = getActiveHandler().loadAlternate("ms");
        int parseInt = loadAlternate != null ? Integer.parseInt(loadAlternate) : 0;
        String loadAlternate2 = getActiveHandler().loadAlternate("mr");
        return (parseInt == 0 || loadAlternate2 == null) ? 0 : Integer.parseInt(loadAlternate2);
    }

    @Override
    public final int getCode() {
        String loadAlternate = getActiveHandler().loadAlternate("ms");
        int parseInt = loadAlternate != null ? Integer.parseInt(loadAlternate) : 0;
        String loadAlternate2 = getActiveHandler().loadAlternate("mn");
        return (parseInt == 0 || loadAlternate2 == null) ? 0 : Integer.parseInt(loadAlternate2);
    }
}
