/*
 * Chooses which result pages to show after a score submission and steps through them. loadFlags
 * rebuilds the page flags from a reply and rewinds to page 0, and buildChoices renders the page at
 * index. advanceToNextFlag then moves to the next enabled page, reporting 2 once none is left.
 * Every flag read parses the value with Integer.parseInt, so a missing or non-numeric key throws
 * NumberFormatException.
 */
package jp.calvotor.puyo15th.net.response;

import jp.calvotor.puyo15th.net.contract.Lifecycle;
import jp.calvotor.puyo15th.net.contract.PreferenceStore;

public final class OptionMenu {
    private int index;
    private boolean[] flags = new boolean[6];

    public final boolean loadFlags(PreferenceStore preferenceStore) {
        boolean z;
        int i = 0;
        while (i < this.flags.length) {
            this.flags[i] = false;
            i++;
        }
        // Pages 1, 3 and 4 can appear only when "rd" is 1; page 2 depends on "mh" alone, and page
        // 0 is always shown.
        if (Integer.parseInt(preferenceStore.loadString("rd")) == 1) {
            z = true;
        } else {
            z = false;
        }
        if (z) {
            boolean z2;
            boolean[] zArr = this.flags;
            if (Integer.parseInt(preferenceStore.loadString("mdc")) != 0) {
                z2 = true;
            } else {
                z2 = false;
            }
            zArr[1] = z2;
            zArr = this.flags;
            if (Integer.parseInt(preferenceStore.loadString("mdlh")) == 1) {
                z2 = true;
            } else {
                z2 = false;
            }
            zArr[3] = z2;
            zArr = this.flags;
            if (Integer.parseInt(preferenceStore.loadString("rh")) == 1) {
                z2 = true;
            } else {
                z2 = false;
            }
            zArr[4] = z2;
        }
        boolean[] zArr2 = this.flags;
        zArr2[2] = Integer.parseInt(preferenceStore.loadString("mh")) == 1;
        this.flags[0] = true;
        // The return value is always false.
        this.index = 0;
        return false;
    }

    public final String[] buildChoices(PreferenceStore preferenceStore, int i) {
        switch (this.index) {
            case 0:
                return RankingMessages.connectSuccessMessage();
            case 1:
                return RankingMessages.firstEntryMessage(preferenceStore);
            case 2:
                return RankingMessages.hiScoreUpdateMessage(preferenceStore, i);
            case 3:
                return RankingMessages.medalObtainedMessage(preferenceStore);
            case 4:
                return RankingMessages.rivalOvertakenMessage(preferenceStore);
            default:
                return null;
        }
    }

    /**
     * Only action 1 advances. The search stops before the last flag, so flags[5] is never visited.
     * Example with flags true,false,true,false,true,false: starting at index 0, successive calls
     * move to 2 and then 4, and the third call returns 2.
     */
    public final int advanceToNextFlag(int action, Lifecycle lifecycle) {
        boolean found = false;
        if (action != 1) {
            return 0;
        }
        lifecycle.onStart();
        int i = this.index + 1;
        while (i < this.flags.length - 1) {
            if (this.flags[i]) {
                this.index = i;
                found = true;
                break;
            }
            i++;
        }
        if (found) {
            return 1;
        }
        return 2;
    }
}
