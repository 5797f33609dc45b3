/*
 * Tracks which of three ranking screens is selected and turns button actions into result codes for
 * the caller. When disabled the selection is confined to 1..2, otherwise 0..2, and setEnabled
 * resets it to the lowest allowed value. advance moves the selection and calls lifecycle.onStart
 * or onStop as feedback, and buildButtons renders the message for the current selection.
 */
package jp.calvotor.puyo15th.net.response;

import jp.calvotor.puyo15th.net.contract.Lifecycle;
import jp.calvotor.puyo15th.net.contract.PreferenceStore;

public final class ChoiceMenu {
    private boolean enabled;
    private int state;

    /**
     * Action 2 at the top (state 2) returns 1 and action 1 at the lowest allowed state returns 2.
     * Otherwise action 1 steps down and returns 4, action 2 steps up and returns 5, action 3
     * returns 3, and any other action returns 0 without calling the lifecycle. Example when
     * enabled at state 1: action 1 gives state 0 and returns 4, and a second action 1 returns 2.
     */
    public final int advance(int action, Lifecycle lifecycle) {
        int offset = this.enabled ? 0 : 1;
        if (action == 2 && this.state == 2) {
            lifecycle.onStart();
            return 1;
        } else if (action == 1 && this.state == offset) {
            lifecycle.onStop();
            return 2;
        } else if (action == 3) {
            lifecycle.onStart();
            return 3;
        } else if (action == 1) {
            lifecycle.onStart();
            this.state--;
            if (this.state < (this.enabled ? 0 : 1)) {
                this.state = 2;
            }
            return 4;
        } else if (action != 2) {
            return 0;
        } else {
            lifecycle.onStart();
            this.state++;
            if (2 < this.state) {
                this.state = this.enabled ? 0 : 1;
            }
            return 5;
        }
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        this.state = !enabled ? 1 : 0;
    }

    /**
     * Each selection maps to its own message builder, and an out-of-range state gives null.
     */
    public final String[] buildButtons(PreferenceStore preferenceStore, PreferenceStore preferenceStore2, int i) {
        switch (this.state) {
            case 0:
                return RankingMessages.messageText(preferenceStore);
            case 1:
                return RankingMessages.rankingResultMessage(preferenceStore, preferenceStore2, i);
            case 2:
                return RankingMessages.rankingSummaryMessage(preferenceStore, preferenceStore2);
            default:
                return null;
        }
    }
}
