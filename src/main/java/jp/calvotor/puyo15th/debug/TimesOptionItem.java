package jp.calvotor.puyo15th.debug;

import jp.calvotor.puyo15th.callback.DialogManager;
import jp.calvotor.puyo15th.callback.ListCallback;

/**
 * ダイアログ id=18 と組で開くときに使うコールバック。選択肢は "N回" 形式で {@link DebugUtil#winCountSteps} から作る。
 */
final class TimesOptionItem implements ListCallback {

    @Override
    public void select(int index) {
        // The index comes from getItems, whose labels follow winCountSteps order one for one.
        DebugUtil.winCountTarget = DebugUtil.winCountSteps[index];
    }

    /**
     * onCancel turns option 13 on and cancelRequest turns it off; both close dialog 18.
     */
    @Override
    public void onCancel() {
        DebugUtil.optionItems[13].on = true;
        DialogManager.getInstance().removeDialog(18);
    }

    @Override
    public void cancelRequest() {
        DebugUtil.optionItems[13].on = false;
        DialogManager.getInstance().removeDialog(18);
    }

    @Override
    public void onBack() {}

    @Override
    public CharSequence[] getItems() {
        final int n = DebugUtil.winCountSteps.length;
        final String[] out = new String[n];
        for (int i = 0; i < n; i++)
            out[i] = DebugUtil.winCountSteps[i] + "\u56DE";
        return out;
    }
}
