/*
 * Decides in init whether to show a rating prompt. The prompt is skipped once profile's toggle is
 * set, and otherwise needs at least 25 wins and at least 7 elapsed days. setVisible then runs
 * steps 0 to 7: open the dialog, wait for its intro and mark it shown, wait for one of two touch
 * cells, wait for it to close, then either end or wait in step 4. isDone moves step 4 on after
 * stopBilling was called. Step 5 polls the activity's response code and may show an error dialog
 * whose RatingListener sets step 7, and step 7 requests the scene switch.
 */
package jp.calvotor.puyo15th.scene.rating;

import jp.co.calvotor.puyo15th.google.billing.BillingCallbacks;
import jp.co.calvotor.puyo15th.google.billing.ResponseCodeProvider;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.callback.DialogManager;
import jp.calvotor.puyo15th.pattern.table.PatternLoader;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.sequence.State;
import jp.calvotor.puyo15th.game.scene.menu.unlock.DateSchedule;

/**
 * step is package-private so RatingListener can set it to 7. rated selects the branch taken after
 * the dialog closes, and rateTapped is the only thing that lets isDone move step 4 on.
 */
public final class RatingScene implements State
{
    // シーンの動作を管理するステートマシンの現在のステップ
    int step;

    // 評価ページを開いたか
    private boolean rateTapped;

    // 評価結果
    private boolean rated;

    /**
     * Shared by both buttons. Step 3 then waits for isResultDone before acting on rated.
     */
    private void finishDialog()
    {
        // ダイアログ破棄
        GameContext.puyoRenderer.closeResult();

        // ダイアログ終了待ちステップへ
        this.step = 3;
    }

    /**
     * The toggle is checked first, so once step 1 has enabled it, every later entry goes straight
     * to step 7 whatever the counts are.
     */
    @Override
    public final void init()
    {
        // 評価ページを開いたかをリセット
        this.rateTapped = false;

        // 評価結果をリセット
        this.rated = false;

        // 評価誘導ダイアログを出す必要があるかを判定する
        boolean needOpenRatingDialog = false;

        // ログ文字列の組み立て用
        StringBuilder logMsgBuilder;

        // 評価誘導ダイアログの掲載が既にされているか
        if (GameContext.profile.isToggleEnabled())
        {
            needOpenRatingDialog = false;
            if (DebugLog.enabled)
            {
                DebugLog.logTagged(this.getClass().getSimpleName() + "#needOpen()", "評価誘導ダイアログを表示しない：既に表示済み");
            }
        }
        // プレイ勝利数は 25 以上
        else if (GameContext.tableRenderer.getPieceCount() >= 25)
        {
            // 経過日数が7日以上かを判定
            if (DateSchedule.daysElapsed() >= 7)
            {
                // すべての条件が整ったのでダイアログを出す
                needOpenRatingDialog = true;
                if (DebugLog.enabled)
                {
                    DebugLog.logTagged(this.getClass().getSimpleName() + "#needOpen()", "評価誘導ダイアログを表示する(全条件合致)");
                }
            }
            else
            {
                // Reached with enough wins but fewer than 7 days, for example 30 wins and 6 days.
                // Both limits are inclusive, so exactly 25 wins and 7 days do show the dialog.
                needOpenRatingDialog = false;
                if (DebugLog.enabled)
                {
                    logMsgBuilder = new StringBuilder("評価誘導ダイアログを表示しない：経過日数(=");
                    logMsgBuilder.append(DateSchedule.daysElapsed());
                    logMsgBuilder.append(")が下限値(=");
                    logMsgBuilder.append("7)未満");
                    DebugLog.logTagged(this.getClass().getSimpleName() + "#needOpen()", logMsgBuilder.toString());
                }
            }
        }
        else
        {
            // Fewer than 25 wins skips the dialog without checking days at all.
            needOpenRatingDialog = false;
            if (DebugLog.enabled)
            {
                logMsgBuilder = new StringBuilder("評価誘導ダイアログを表示しない：勝利数(=");
                logMsgBuilder.append(GameContext.tableRenderer.getPieceCount());
                logMsgBuilder.append(")が下限値(=");
                logMsgBuilder.append("25)未満");
                DebugLog.logTagged(this.getClass().getSimpleName() + "#needOpen()", logMsgBuilder.toString());
            }
        }

        // 評価誘導ダイアログが必要な場合は、
        // ステップ 0 「ダイアログを開く」から処理を始める
        if (needOpenRatingDialog)
        {
            this.step = 0;
        }
        // 不要な場合は、
        // シーン終了ステップへ
        else
        {
            // Step 7 makes the first setVisible request the scene switch without opening the
            // dialog or updating the panel.
            this.step = 7;
        }
    }

    @Override
    public final void advance()
    {
        // do nothing.
    }

    @Override
    public final void reset()
    {
        // タッチ入力をクリアする
        GameContext.dataStore.clearTouches();
    }

    @Override
    public final void finish()
    {
        // do nothing.
    }

    @Override
    public final void draw()
    {
        // The same single draw call is used in every step.
        GameContext.puyoRenderer.draw(GameContext.timerTask);
    }

    @Override
    public final void pause()
    {
        // do nothing.
    }

    /**
     * Reloads group 34, the same group step 1 loads once the intro finishes.
     */
    @Override
    public final void resume()
    {
        // 共通リソース書き戻し
        PatternLoader.loadGroup(34);
    }

    @Override
    public final void setVisible(boolean visible)
    {
        switch (this.step)
        {
        // ダイアログを開く
        case 0:
            // タッチ入力をクリアする
            GameContext.dataStore.clearTouches();

            // 評価誘導ダイアログを開く
            GameContext.puyoRenderer.showFinalResult();

            // ダイアログ表示待ちステップへ
            this.step = 1;
            break;

        // ダイアログ表示待ち
        case 1:
            // enableToggle runs only once the intro has finished. From that point on, init skips
            // this dialog on later entries.
            if (GameContext.puyoRenderer.isResultIntroDone())
            {
                // 共通リソース書き戻し
                PatternLoader.loadGroup(34);

                // 掲載済みとして記録する
                GameContext.profile.enableToggle();

                // ボタン入力待ちステップへ
                this.step = 2;
            }
            break;

        // ボタン入力待ち
        case 2:
            // 「評価する」か「あとで」 のタッチ判定を行う
            if (GameContext.dataStore.isTouched(0))
            {
                // 「評価する」ボタンに対応する効果音を鳴らす
                GameContext.resourceLoader.getSoundPlayer().playSe(24);

                // 評価後として結果変数を更新する
                this.rated = true;

                // ダイアログを閉じる
                finishDialog();
            }
            else if (GameContext.dataStore.isTouched(1))
            {
                // 「あとで」ボタンに対応する効果音を鳴らす
                GameContext.resourceLoader.getSoundPlayer().playSe(25);

                // 評価前として結果変数を更新する
                this.rated = false;

                // ダイアログを閉じる
                finishDialog();
            }
            // どちらもタッチされなかった場合は何もしない
            break;

        // ダイアログ終了待ち
        case 3:
            if (GameContext.puyoRenderer.isResultDone())
            {
                // A rate choice needs an activity implementing BillingCallbacks. Otherwise a
                // RuntimeException is thrown, and step 4 with rateTapped unset would never move
                // on.
                if (this.rated)
                {
                    // Google Play Store のアプリを起動する
                    this.step = 4;

                    if (GameContext.baseActivity instanceof BillingCallbacks)
                    {
                        if (DebugLog.enabled)
                        {
                            DebugLog.logTagged(this.getClass().getSimpleName() + "#actStandby()", "[評価する]ページをGoogle Play Storeアプリで開く");
                        }

                        // 評価ページを開いたことを記録する
                        this.rateTapped = true;
                        ((BillingCallbacks)GameContext.baseActivity).stopBilling();
                    }
                    else
                    {
                        throw new RuntimeException("Tap Rating button, but Game Activity is not implemented IPuyo15thGoogleSubscriptionListener!");
                    }
                }
                else
                {
                    // シーン終了処理ステップへ
                    this.step = 7;
                }
            }
            break;

        // 評価ページからの復帰待ち
        case 4:
            // Step 4 does nothing here. isDone moves it to 5 or 7.
            break;

        // ログイン結果待ち
        case 5:
            // The cast here is not checked, but this step is reached only through isDone after its
            // instanceof check. -1 keeps waiting, 0 ends the scene, and any other code shows
            // dialog 12 and parks in step 6.
            switch (((ResponseCodeProvider)GameContext.baseActivity).getResponseCode())
            {
            // 結果未確定
            case -1:
                break;

            // 成功：シーン終了ステップへ
            case 0:
                this.step = 7;
                break;

            // 上記以外：失敗
            default:
                // エラー内容を表示するダイアログの表示を要求する
                DialogManager.getInstance().showDialogWithText(
                        // ダイアログを一意に判別するための定数
                        12,
                        // ボタン押下時の外部処理ロジック
                        new RatingListener(this),
                        // ダイアログのタイトル
                        "エラー",
                        // ダイアログの本文
                        "ログインに失敗しました。\nログインを行うまでの間は「ランキング」「じっせき」の機能が利用できません。\n再度ログインを行うには、アプリを再起動するか、アプリの「せいせき」画面で「じっせき」か「ランキング」を選択してください。",
                        // ボタンのキャプション
                        "OK",
                        // 2つ目のボタンのキャプション
                        "",
                        // 3つ目のボタンのキャプション
                        "");

                // エラーダイアログのボタン押下待ちステップへ
                this.step = 6;
                break;
            }
            break;

        // エラーダイアログのボタン押下待ち
        case 6:
            // Step 6 waits until RatingListener.onCancel sets step 7.
            break;

        // シーン終了
        case 7:
            // シーン切り替えを行う
            GameContext.sceneLoader.cancel();
            // すぐにシーンが切り替わるので以降の更新は行わない
            return;
        }
        // 評価誘導ダイアログを毎フレーム更新する
        GameContext.puyoRenderer.updateResult();
        // Every step except 7 updates the panel on each call, including the waiting steps 4 to 6.
        GameContext.puyoRenderer.applyResult(-1);
    }

    @Override
    public final boolean isDone()
    {
        // Always returns false. Its only effect is moving step 4 on once rateTapped is set: to 5
        // when the activity provides response codes, else to 7. Later calls do nothing, since step
        // is no longer 4.
        if(this.rateTapped)
        {
            // 評価ページからの復帰時
            if (this.step == 4)
            {
                if (GameContext.baseActivity instanceof ResponseCodeProvider)
                {
                    // ログイン結果待ちステップへ
                    this.step = 5;
                }
                else
                {
                    // シーン終了ステップへ
                    this.step = 7;
                }
            }
        }


        return false;
    }
}
