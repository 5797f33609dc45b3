/*
 * Callback for list dialog 18 that stores the chosen DebugUtil.puyoCountSteps entry as
 * puyoCountTarget and mirrors cancellation into option item 12: onCancel turns it on,
 * cancelRequest turns it off, and both remove dialog 18.
 */
package jp.calvotor.puyo15th.debug;

import jp.calvotor.puyo15th.callback.DialogManager;
import jp.calvotor.puyo15th.callback.ListCallback;

/**
 * ダイアログ id=18 と組で開くときに使うコールバック。
 * 選択肢は "N個" 形式で {@link DebugUtil#puyoCountSteps} から作る。
 */
final class CountOptionItem implements ListCallback {

    @Override
    public void select(int index) {
        DebugUtil.puyoCountTarget = DebugUtil.puyoCountSteps[index];
    }

    @Override
    public void onCancel() {
        DebugUtil.optionItems[12].on = true;
        DialogManager.getInstance().removeDialog(18);
    }

    @Override
    public void cancelRequest() {
        DebugUtil.optionItems[12].on = false;
        DialogManager.getInstance().removeDialog(18);
    }

    @Override
    public void onBack() {}

    @Override
    public CharSequence[] getItems() {
        // Labels are rebuilt on each call, one per step in the same order, so a selected index
        // maps straight back to puyoCountSteps; a step of 4 becomes "4個".
        final int n = DebugUtil.puyoCountSteps.length;
        final String[] out = new String[n];
        for (int i = 0; i < n; i++)
            out[i] = DebugUtil.puyoCountSteps[i] + "\u500B";
        return out;
    }
}
