/*
 * Runs a nine-row value-editing screen through a five-step state machine that setVisible advances
 * once per call. The steps are: wait for font and slot loading, wait for the result panel intro,
 * wait for purchaseManager to stop, handle cursor and touch input, then fade out and switch scene.
 * statsStore holds the edited values. It is snapshotted once before input starts, restored only
 * when the screen is left by cancel, and then saved on every exit. putRequestCancellerFlags, built
 * in init, disables rows 3 and 5 while gameStateA is locked. pause, resume and isDone toggle and
 * reload the same slots 20, 0 and 1 that init requests.
 */
package jp.calvotor.puyo15th.scene.play;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.pattern.table.CellLayoutB;
import jp.calvotor.puyo15th.pattern.table.PatternLoader;
import jp.calvotor.puyo15th.input.InputDevice;
import jp.calvotor.puyo15th.input.InputNode;
import jp.calvotor.puyo15th.input.InputRepeater;
import jp.calvotor.puyo15th.input.NoButtonPadInput;
import jp.calvotor.puyo15th.sequence.State;

/**
 * 項目の選択と値の変更を行うシーンです
 *
 */
public final class PlayScene implements State
{
    // リソース読み込み待ち
    private final static int RESOURCE_PREPARE = 0;

    // 表示準備完了待ち
    private final static int PUZZLE = 1;

    // 入力受付開始待ち
    private final static int PUZZLE_ENDING_PREPARE = 2;

    // 入力受付
    private final static int PUZZLE_ENDING = 3;

    // シーン終了待ち
    private final static int ENDING = 4;

    /** シーンの動作を管理するステートマシンの現在のステップ */
    private int step;

    /** 項目カーソル */
    private InputNode puyoPicker;

    /** キー入力 */
    private InputDevice cpuInput;

    /** キャンセルで終了したか */
    private boolean debugSceneJump;

    /** 各項目の有効/無効(無効は -1) */
    private int[] putRequestCancellerFlags = new int[9];

    /**
     * Must run before setVisible, because puyoPicker is created here and the RESOURCE_PREPARE step
     * already reads its cursor.
     */
    @Override
    public final void init()
    {
        // リソース読み込み要求
        GameContext.puyoRenderer.requestLoad(GameContext.fontManager, 20, 0);
        GameContext.hudRenderer.requestLoad(GameContext.fontManager, 0, 0);
        GameContext.hudRenderer.requestLoad(GameContext.fontManager, 1, 1);
        GameContext.bgRenderer.requestLoad(GameContext.fontManager, 2, 0);
        // 読み込み開始
        GameContext.fontManager.startLoading();

        // setVisible polls fontManager from this step until the loads requested above have
        // finished.
        this.step = RESOURCE_PREPARE;

        // 各項目の有効/無効を設定する
        for(int cursor = 0; cursor < 9; cursor++)
        {
            // A row starts disabled. An enabled row stores its own index, so only the comparison
            // with -1 matters to the rest of the code.
            this.putRequestCancellerFlags[cursor] = -1;
            // The condition reduces to: enabled when unlocked, or when the row is neither 3 nor 5.
            // For example, when locked, cursor 3 fails the second clause and stays -1, while
            // cursor 4 passes both and stores 4.
            if( (GameContext.gameStateA.isUnlocked() || cursor != 5) &&
                (GameContext.gameStateA.isUnlocked() || cursor != 3) )
            {
                this.putRequestCancellerFlags[cursor] = cursor;
            }
        }

        // 項目カーソル初期化
        this.cpuInput = new NoButtonPadInput(GameContext.fileStore);
        // Cursor values index putRequestCancellerFlags, so they must stay within 0 to 8. Row 8 is
        // treated as the exit row in setVisible.
        this.puyoPicker = new InputRepeater(9, 8, 2, 0, cpuInput);

        // Set to true only by the cancel check in setVisible. The ENDING step reads it to decide
        // whether to roll back statsStore before saving.
        this.debugSceneJump = false;
    }

    @Override
    public final void setVisible(boolean isVisible)
    {
        // Each call moves at most one step. PUZZLE_ENDING_PREPARE and PUZZLE_ENDING leave the
        // switch with break, so they fall into the input handling below, while every other case
        // returns.
        switch(this.step)
        {
        // リソース読み込み待ち
        case RESOURCE_PREPARE:
            if(!GameContext.fontManager.isLoading())
            {
                // Binding waits for loading to end, because binding slots that are still loading
                // would use unfinished resources.
                GameContext.puyoRenderer.bind(20);
                GameContext.hudRenderer.onSlotChange(0);
                GameContext.hudRenderer.onSlotChange(1);

                GameContext.puyoRenderer.showDrawResult();
                GameContext.hudRenderer.applyStage(1);
                GameContext.bgRenderer.applyInfo(GameContext.puyoRenderer);

                // The first frame shown follows the cursor's starting row, before any input has
                // moved it.
                GameContext.bgRenderer.showFrame(2, this.puyoPicker.getCursor());

                // 黒からのフェードイン開始
                GameContext.textureCacheA.resetFade();
                GameContext.textureCacheA.startFade(-16777216, 16, 0);

                this.step = PUZZLE;

                PatternLoader.loadGroup(7);
            }
            return;

        // 表示準備完了待ち
        case PUZZLE:
            // Until the intro completes, each call only repeats openResult(-1, 0). The completing
            // call pushes the cursor row to the panel, starts purchaseManager and returns without
            // calling openResult.
            if(GameContext.puyoRenderer.isResultIntroDone())
            {
                this.step = PUZZLE_ENDING_PREPARE;
                GameContext.puyoRenderer.setResultCursor(this.puyoPicker.getCursor());
                GameContext.purchaseManager.start(7);
                return;
            }
            GameContext.puyoRenderer.openResult(-1, 0);
            return;

        // 入力受付開始待ち
        case PUZZLE_ENDING_PREPARE:
            // The snapshot is taken once, on the call where purchaseManager stops. A later restore
            // therefore returns every row to its value from before any edit made during this
            // visit.
            if(!GameContext.purchaseManager.isRunning())
            {
                // 変更前の値を保持する
                GameContext.statsStore.snapshot();
                this.step = PUZZLE_ENDING;
                // break rather than return, so input is already handled on the same call that
                // enters PUZZLE_ENDING.
                break;
            }
            return;

        // 入力受付
        case PUZZLE_ENDING:
            break;

        // シーン終了待ち
        case ENDING:
            // The fade is stepped on each call. When it finishes, a cancelled exit restores the
            // snapshot before saving, so cancel ends up saving the pre-edit values, and then the
            // scene switch is requested.
            GameContext.textureCacheA.updateFade();
            if(GameContext.textureCacheA.isFadeDone())
            {
                // キャンセル時は変更前の値に戻す
                if(this.debugSceneJump)
                {
                    GameContext.statsStore.restore();
                }
                GameContext.statsStore.save();

                // シーン切り替え
                GameContext.sceneLoader.cancel();
            }
            GameContext.puyoRenderer.openResult(-1, 0);
            return;

        default:
            return;
        }

        // キャンセル入力のチェック
        boolean cancelled;
        // Either key 1048576 or a touch on cell CellLayoutB.cellCount cancels. Cancel moves to
        // ENDING with debugSceneJump set, plays sound 25 and stops purchaseManager, and the rest
        // of this call's input is skipped.
        if(!GameContext.fileStore.isKeyPressed(1048576) && !GameContext.dataStore.isTouched(CellLayoutB.cellCount))
        {
            cancelled = false;
        }
        else
        {
            this.step = ENDING;
            GameContext.puyoRenderer.closeResult();
            GameContext.resourceLoader.getSoundPlayer().playSe(25);
            this.debugSceneJump = true;
            GameContext.purchaseManager.stop();
            cancelled = true;
        }

        if(!cancelled)
        {
            // カーソル位置を更新する
            this.puyoPicker.update(false);

            // 値の増減方向
            int moveDirection = 0;
            // 値の増減ボタンがタッチされたか
            boolean moved = false;
            // 値が変化したか
            boolean valueChanged = false;
            // lineId is captured after update(false) but before any touch-driven setCursor below.
            // The display refresh later in this call therefore uses the key-driven row, not a row
            // touched in the same call.
            int lineId = this.puyoPicker.getCursor();

            // 終了ボタンの入力をチェック
            if(lineId == 8)
            {
                // The exit row ends the screen through column 0 of layout row 9, with sound 24. It
                // leaves debugSceneJump false, so the edited values are kept and saved.
                if(GameContext.dataStore.isTouched(CellLayoutB.layout[9][0]))
                {
                    this.step = ENDING;
                    GameContext.puyoRenderer.closeResult();
                    GameContext.resourceLoader.getSoundPlayer().playSe(24);
                    GameContext.purchaseManager.stop();
                    return;
                }
            }
            // 有効な項目なら値の増減ボタンの入力をチェック
            else if(this.putRequestCancellerFlags[lineId] != -1 && lineId != 7)
            {
                // Disabled rows and row 7 never take value buttons. The value is read first so
                // that a press which leaves it unchanged, for example at a limit, does not count
                // as a change. Column 1 decreases and column 2 increases, and decrease is checked
                // first, so at most one applies per call.
                int beforePopCount = GameContext.statsStore.getItem(lineId);

                if(GameContext.dataStore.isTouched(CellLayoutB.layout[lineId][1]))
                {
                    // 値を減らす
                    GameContext.statsStore.previousItem(lineId);
                    moved = true;
                    moveDirection = -1;
                }
                else if(GameContext.dataStore.isTouched(CellLayoutB.layout[lineId][2]))
                {
                    // 値を増やす
                    GameContext.statsStore.nextItem(lineId);
                    moved = true;
                    moveDirection = 1;
                }

                // 値が変化した場合
                if(beforePopCount != GameContext.statsStore.getItem(lineId))
                {
                    // Besides marking the change, a change on row 1 also pauses notifier.
                    if(lineId == 1)
                    {
                        GameContext.notifier.pause();
                    }
                    valueChanged = true;
                }
            }

            // 増減ボタンが押されていなければ、タッチされた項目にカーソルを移す
            if(!moved)
            {
                // Runs only when no value button applied. Rows are scanned in order and the first
                // touched cell wins because of break. Row 7 is skipped entirely, and rows 8 and 9
                // are checked only in column 0.
                for(int line = 0; line < CellLayoutB.layout.length; line++)
                {
                    if(line != 7)
                    {
                        if (GameContext.dataStore.isTouched(CellLayoutB.layout[line][0]))
                        {
                            // 行 9 のタッチは行 8 として扱う
                            this.puyoPicker.setCursor(line == 9 ? line - 1 : line);
                            break;
                        }
                        else if (line != 8 && line != 9)
                        {
                            // Touching a value button of a row other than the cursor row moves the
                            // cursor there, but does not change that row's value on this call.
                            if (GameContext.dataStore.isTouched(CellLayoutB.layout[line][1])
                                    || GameContext.dataStore.isTouched(CellLayoutB.layout[line][2]))
                            {
                                this.puyoPicker.setCursor(line);
                                break;
                            }
                        }
                    }
                }
            }

            // カーソル位置か値が変わった場合、表示を更新する
            if(lineId != this.puyoPicker.getPreviousCursor() || valueChanged)
            {
                // Refreshes the panel and frame, and plays sound 27, when the cursor differs from
                // its previous position or the value changed.
                GameContext.puyoRenderer.setResultCursor(lineId);
                GameContext.resourceLoader.getSoundPlayer().playSe(27);

                // 項目ごとの表示フレームを求める
                int toucharea = lineId;
                // Frame index by row: rows 0 and 1 use their own index. Row 2 adds its current
                // value, so a value of 1 gives frame 3. Rows 3 to 7 add 3, so row 7 gives 10. Row
                // 8 adds 4, giving 12.
                if(lineId == 2)
                {
                    toucharea = GameContext.statsStore.getItem(2) + lineId;
                }
                else if(lineId > 2)
                {
                    toucharea = lineId + 3;
                    if(lineId == 8)
                    {
                        toucharea += 1;
                    }
                }

                // 無効な項目は専用フレーム
                if(this.putRequestCancellerFlags[lineId] == -1 && !GameContext.gameStateA.isUnlocked())
                {
                    // Disabled rows share frame 12 in place of their own frame.
                    toucharea = 12;
                }

                GameContext.bgRenderer.showFrame(2, toucharea);
            }

            // Every input call ends by passing the row and the direction (-1, 0 or 1) to the
            // panel, even when nothing changed.
            GameContext.puyoRenderer.openResult(lineId, moveDirection);
        }
    }

    /**
     * Clearing here means the isTouched checks in setVisible see only touches recorded since the
     * last clear.
     */
    @Override
    public final void advance()
    {
        // タッチ入力をクリアする
        GameContext.dataStore.clearTouches();
    }

    /**
     * Clears the slot flags that pause sets to true, and returns the cursor to its reset state.
     */
    @Override
    public final void reset()
    {
        GameContext.puyoRenderer.setSlotFlag(20, false);
        GameContext.hudRenderer.setSlotFlag(-1, false);
        this.puyoPicker.reset();

        // タッチ入力をクリアする
        GameContext.dataStore.clearTouches();
    }

    /**
     * Loads group 7 again, the same group RESOURCE_PREPARE loads once resources are ready.
     */
    @Override
    public final void finish()
    {
        PatternLoader.loadGroup(7);
    }

    @Override
    public final void draw()
    {
        // The loading step draws only a filled screen. The networkClient overlay is drawn only
        // while waiting for or accepting input, and the fade layer is drawn only in ENDING.
        switch(this.step)
        {
        case RESOURCE_PREPARE:
            // 黒で塗りつぶす
            GameContext.timerTask.fillScreen(-16777216);
            break;

        case PUZZLE:
            GameContext.hudRenderer.draw(GameContext.timerTask);
            GameContext.puyoRenderer.draw(GameContext.timerTask);
            GameContext.bgRenderer.draw(GameContext.timerTask);
            break;

        case PUZZLE_ENDING_PREPARE:
        case PUZZLE_ENDING:
            GameContext.hudRenderer.draw(GameContext.timerTask);
            GameContext.puyoRenderer.draw(GameContext.timerTask);
            GameContext.bgRenderer.draw(GameContext.timerTask);
            GameContext.networkClient.drawOverlay(GameContext.timerTask);
            break;

        case ENDING:
            GameContext.hudRenderer.draw(GameContext.timerTask);
            GameContext.puyoRenderer.draw(GameContext.timerTask);
            GameContext.bgRenderer.draw(GameContext.timerTask);
            GameContext.textureCacheA.draw(GameContext.timerTask);
            break;
        }
    }

    /**
     * Flags the same three slots that init loads: slot 20 on puyoRenderer, and slots 0 and 1 on
     * hudRenderer.
     */
    @Override
    public final void pause()
    {
        GameContext.puyoRenderer.setSlotFlag(20, true);
        GameContext.hudRenderer.setSlotFlag(0, true);
        GameContext.hudRenderer.setSlotFlag(1, true);
    }

    /**
     * Reloads those three slots. isDone polls the load and rebinds them once it finishes.
     */
    @Override
    public final void resume()
    {
        // リソース再読み込み要求
        GameContext.puyoRenderer.requestReload(GameContext.fontManager, 20);
        GameContext.hudRenderer.requestReload(GameContext.fontManager, 0);
        GameContext.hudRenderer.requestReload(GameContext.fontManager, 1);
        GameContext.fontManager.startLoading();
    }

    /**
     * Returns true while reloading. After loading ends, it rebinds slot 20 and plays slots 0 and 1
     * on every call, then returns false.
     */
    @Override
    public final boolean isDone()
    {
        // 再読み込み中
        if(GameContext.fontManager.isLoading())
        {
            return true;
        }

        GameContext.puyoRenderer.bindLoaded(20);
        GameContext.hudRenderer.playSlot(0);
        GameContext.hudRenderer.playSlot(1);
        return false;
    }
}
