/*
 * Callback for list dialog 18 that stores the chosen DebugUtil.levelUpSteps entry as
 * levelUpTarget; cancelling turns option item 11 on, a cancel request turns it off, and both
 * remove dialog 18.
 */
package jp.calvotor.puyo15th.debug;

import jp.calvotor.puyo15th.callback.DialogManager;
import jp.calvotor.puyo15th.callback.ListCallback;

/**
 * 「レベル」項目がダイアログ id=18 と組で開くときに使うコールバック。選択肢は "レベルN" 形式。
 */
final class LevelOptionItem implements ListCallback {

    @Override
    public void select(int index) {
        DebugUtil.levelUpTarget = DebugUtil.levelUpSteps[index];
    }

    @Override
    public void onCancel() {
        DebugUtil.optionItems[11].on = true;
        DialogManager.getInstance().removeDialog(18);
    }

    @Override
    public void cancelRequest() {
        DebugUtil.optionItems[11].on = false;
        DialogManager.getInstance().removeDialog(18);
    }

    @Override
    public void onBack() {}

    @Override
    public CharSequence[] getItems() {
        // One label per step, prefix first, built fresh on each call in step order so the selected
        // index matches levelUpSteps.
        final int n = DebugUtil.levelUpSteps.length;
        final String[] out = new String[n];
        for (int i = 0; i < n; i++)
            out[i] = "\u30ec\u30d9\u30eb" + DebugUtil.levelUpSteps[i];
        return out;
    }
}
