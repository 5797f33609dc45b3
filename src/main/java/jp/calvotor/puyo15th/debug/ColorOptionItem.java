/*
 * Backs list dialog 18 by offering DebugUtil.rankNames as choices and storing the matching
 * rankIndexes entry as selectedChain; cancelling turns option item 1 on, a cancel request turns it
 * off, and both remove dialog 18.
 */
package jp.calvotor.puyo15th.debug;

import jp.calvotor.puyo15th.callback.DialogManager;
import jp.calvotor.puyo15th.callback.ListCallback;

/**
 * ダイアログ id=18 で {@link DebugUtil#rankNames} を選択肢に出すコールバック。
 */
final class ColorOptionItem implements ListCallback {

    @Override
    public void select(int index) {
        // rankIndexes is read at the same index as the rankNames label shown, so the two arrays
        // must line up.
        DebugUtil.selectedChain = DebugUtil.rankIndexes[index];
    }

    @Override
    public void onCancel() {
        DebugUtil.optionItems[1].on = true;
        DialogManager.getInstance().removeDialog(18);
    }

    @Override
    public void cancelRequest() {
        DebugUtil.optionItems[1].on = false;
        DialogManager.getInstance().removeDialog(18);
    }

    @Override
    public void onBack() {}

    @Override
    public CharSequence[] getItems() {
        return DebugUtil.rankNames;
    }
}
