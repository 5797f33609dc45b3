package jp.calvotor.puyo15th.debug;

import jp.calvotor.puyo15th.callback.Callback;
import jp.calvotor.puyo15th.callback.DialogManager;
import jp.calvotor.puyo15th.app.context.GameContext;

/**
 * 設定項目 2 の選択を解除してダイアログ id=12 を閉じるコールバック。cancelRequest ではさらに tableRenderer を ruleA から作り直す (リセット)。
 */
final class SetupMenuCallback implements Callback {

    @Override
    public void onCancel() {
        DebugUtil.setupItems[2].on = false;
        DialogManager.getInstance().removeDialog(12);
    }

    /**
     * Unlike onCancel, this also resets tableRenderer from ruleA before closing dialog 12; both
     * clear setup item 2.
     */
    @Override
    public void cancelRequest() {
        DebugUtil.setupItems[2].on = false;
        GameContext.tableRenderer.resetFromBoard(GameContext.ruleA);
        DialogManager.getInstance().removeDialog(12);
    }

    @Override
    public void onBack() {}
}
