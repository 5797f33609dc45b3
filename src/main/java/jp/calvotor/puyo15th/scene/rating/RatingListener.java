/*
 * Button callback for the login error dialog that RatingScene shows, holding that scene so it can
 * change its step.
 */
package jp.calvotor.puyo15th.scene.rating;

import jp.calvotor.puyo15th.callback.Callback;
import jp.calvotor.puyo15th.callback.DialogManager;

/**
 * 評価誘導シーン：エラーダイアログのコールバックリスナー実装クラス
 *
 */
final class RatingListener implements Callback
{
    /** このリスナーを使う親シーン */
    final RatingScene scene;

    /**
     * Constructor
     * @param scene 親シーン
     */
    RatingListener(RatingScene scene)
    {
        this.scene = scene;
    }

    @Override
    public final void onBack()
    {
        // do nothing.
    }

    /**
     * Removes dialog 12, the id the scene shows it under, and sets step 7 so the scene's next
     * setVisible requests the scene switch.
     */
    @Override
    public final void onCancel()
    {
        // エラーダイアログを閉じる
        DialogManager.getInstance().removeDialog(12);

        // シーン終了ステップへ
        this.scene.step = 7;
    }

    @Override
    public final void cancelRequest()
    {
        // do nothing.
    }
}
