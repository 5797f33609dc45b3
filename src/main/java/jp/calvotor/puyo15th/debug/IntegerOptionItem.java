/*
 * Callback for list dialog 18 whose labels come from DebugUtil.buildChainLabels over the from/to
 * range given at construction, and whose selection writes the chosen value plus 3 into
 * DebugUtil.seedChain. Cancelling turns option item 9 on; a cancel request resets the seed chain
 * instead, and both close dialog 18.
 */
package jp.calvotor.puyo15th.debug;

import jp.calvotor.puyo15th.callback.DialogManager;
import jp.calvotor.puyo15th.callback.ListCallback;

/**
 * ダイアログ id=18 で数値の選択肢を出すコールバック。select で (選択値 + 3) を seedChain に書き戻す。
 */
final class IntegerOptionItem implements ListCallback {

    final Integer[] values;
    final int fromIndex;
    final int toIndex;

    IntegerOptionItem(Integer[] selections, int from, int to) {
        this.values = selections;
        this.fromIndex = from;
        this.toIndex = to;
    }

    @Override
    public void select(int index) {
        // values is indexed by dialog position, so it must be ordered like the labels; a chosen
        // value of 2 stores 5.
        DebugUtil.seedChain = (values[index].intValue() + 3);
    }

    @Override
    public void onCancel() {
        DebugUtil.optionItems[9].on = true;
        DialogManager.getInstance().removeDialog(18);
    }

    @Override
    public void cancelRequest() {
        DebugUtil.resetSeedChain();
        DialogManager.getInstance().removeDialog(18);
    }

    @Override
    public void onBack() {}

    @Override
    public CharSequence[] getItems() {
        return DebugUtil.buildChainLabels(fromIndex, toIndex);
    }
}
