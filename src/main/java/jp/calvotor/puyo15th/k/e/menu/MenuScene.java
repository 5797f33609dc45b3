/*
 * Main menu scene run as a state machine in menuState, which setVisible advances once per call.
 * State 0 waits for resource 18 to load, then sets up rendering. State 1 waits for the result
 * intro, then starts the purchase manager. State 2 turns taps and repeater input into a chosen
 * item. State 3 runs textureCacheA and then hands control to sceneLoader. State 4 idles after the
 * subscription flow opens. When the game is not purchased, repeater position 1 stands for item 3.
 * The active and dialogShown flags decide whether the pause, release and restore calls touch
 * resource 18.
 */
package jp.calvotor.puyo15th.k.e.menu;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.prefs.AppPreferences;
import jp.calvotor.puyo15th.base_d.android.DBaseForAndroid;
import jp.calvotor.puyo15th.input.InputDevice;
import jp.calvotor.puyo15th.input.InputNode;
import jp.calvotor.puyo15th.input.InputRepeater;
import jp.calvotor.puyo15th.input.NoButtonPadInput;
import jp.calvotor.puyo15th.sequence.State;

public final class MenuScene implements State
{
    /**
     * Maps a chosen item to the scene id stored in selectedIndex: item 0 gives 4, item 1 gives 8,
     * item 2 gives 7, item 3 gives 6. Its length, 4, is also the repeater size once purchased.
     */
    private static final int[] SELECTION_COUNTS = { 4, 8, 7, 6 };
    int menuState;  // メニュー状態
    private InputNode choiceSprite;  // メニュー選択項目のリピータ
    private InputDevice choiceList;  // 選択項目のリピータ調達用インタフェイス
    /**
     * Once set, holds a scene id for state 3, not a menu position. The locals of the same name in
     * setVisible shadow it.
     */
    private int selectedIndex;
    /**
     * True while this scene holds resource 18. advance, reset, draw, pause, resume and isDone all
     * check it.
     */
    private boolean active;
    /**
     * Set from handler.isAvailable in state 0. While it is true, advance keeps resource 18 loaded
     * and finish only refreshes the handler.
     */
    private boolean dialogShown;
    private final MenuListener listener = new MenuListener(this);
    private DialogHandler handler;

    public MenuScene(final DialogHandler dialogHandler)
    {
        this.handler = dialogHandler;
    }

    // メインメニューの選択が決定されたら、「menuState == 3」の状態に移行して、
    // 「selectedIndex」の値を設定しておく。
    private void beginSelection(final int index)
    {
        // The index must be 0 to 3, or the array access throws. Example: item 3 stores 6, which
        // state 3 passes to sceneLoader.select.
        this.selectedIndex = SELECTION_COUNTS[index];
        this.menuState = 3;
        GameContext.puyoRenderer.closeResult();
        GameContext.resourceLoader.getPlayer().play(24);
        this.choiceSprite.release();
    }

    private void resetMenu()
    {
        // Requests resource 18 and returns to state 0, which polls fontManager until this load
        // finishes.
        GameContext.puyoRenderer.requestLoad(GameContext.fontManager, 18, 0);
        GameContext.fontManager.start();
        this.menuState = 0;
    }

    private void refreshHandler()
    {
        // The handler receives the current purchase status, not the value given to setVisible.
        this.handler.setVisible(GameContext.gameStateA.isPurchased());
    }

    @Override
    public final void init()
    {
        this.active = true;
        this.dialogShown = false;
        this.resetMenu();
        this.choiceList = new NoButtonPadInput(GameContext.fileStore);
        final int menuCount = SELECTION_COUNTS.length;
        // Not purchased gives 2 and purchased gives 4. With 2, only positions 0 and 1 exist, which
        // is why position 1 is later remapped to item 3.
        final int resetStage = !GameContext.gameStateA.isPurchased() ? 2 : menuCount;
        this.choiceSprite = new InputRepeater(resetStage, 0, 2, 0, this.choiceList);
    }

    @Override
    public final void setVisible(boolean value)
    {
        switch (this.menuState)
        {
        case 0:  // ロード完了待ち
            // Stays in state 0 until the load started by resetMenu is done.
            if (GameContext.fontManager.isLoading()) { break; }
            GameContext.puyoRenderer.bind(18);
            GameContext.textureCacheA.reset8();
            GameContext.textureCacheA.start(0xFF000000, 32, 0);
            GameContext.slotStore.select(0);
            this.refreshHandler();
            GameContext.resourceLoader.getPlayer().playBgm(1);
            this.menuState = 1;
            // Highlights the item the repeater points at, with the same remap as state 2.
            int menuIndex = this.choiceSprite.getPosition();
            if (!GameContext.gameStateA.isPurchased()
                && menuIndex == 1)
            {
                menuIndex = 3;
            }
            GameContext.puyoRenderer.showScoreResult(menuIndex);
            // Only asked once per visit. State 3 clears the flag after the transition, so the next
            // visit asks again.
            if (!this.dialogShown)
            {
                this.dialogShown = this.handler.isAvailable();
            }
            break;
        case 1:  // メニュー表示待ち
            if (GameContext.puyoRenderer.isResultIntroDone())
            {
                int selectedIndex = this.choiceSprite.getPosition();
                if (!GameContext.gameStateA.isPurchased()
                    && selectedIndex == 1)
                {
                    selectedIndex = 3;
                }
                this.menuState = 2;
                GameContext.puyoRenderer.selectResult(selectedIndex);

                // The first-help preference chooses mode 0 for purchaseManager, otherwise mode 1.
                // State 2 waits until it is no longer active.
                if (AppPreferences.getFirstHelp((DBaseForAndroid)(GameContext.baseActivity)))
                {
                    GameContext.purchaseManager.start(0);
                }
                else
                {
                    GameContext.purchaseManager.start(1);
                }
            }
            // Called every frame in state 1, whether or not the intro has finished.
            GameContext.puyoRenderer.scrollResult(-1);
            break;
        case 2:  // メインメニューの選択設定
            if (GameContext.purchaseManager.isActive()) { break; }
            int selectedIndex = this.choiceSprite.getPosition();
            // 未購入時は 2 番目の項目を 3 番として扱う
            if (!GameContext.gameStateA.isPurchased()
                && selectedIndex == 1)
            {
                selectedIndex = 3;
            }
            // Tapping the area of the highlighted item selects it, while tapping another area only
            // moves the repeater there. Areas 1 and 2 respond only when purchased. Example: not
            // purchased, position 1 maps to 3, so tapping area 3 selects item 3 and stores 6.
            if (GameContext.dataStore.isTapped(0))
            {
                if (selectedIndex == 0)
                {
                    this.beginSelection(selectedIndex);
                    return;
                }
                this.choiceSprite.moveTo(0);
            }
            if (GameContext.gameStateA.isPurchased()
                && GameContext.dataStore.isTapped(1))
            {
                if (selectedIndex == 1)
                {
                    this.beginSelection(selectedIndex);
                    return;
                }
                this.choiceSprite.moveTo(1);
            }
            if (GameContext.gameStateA.isPurchased()
                && GameContext.dataStore.isTapped(2))
            {
                if (selectedIndex == 2)
                {
                    this.beginSelection(selectedIndex);
                    return;
                }
                this.choiceSprite.moveTo(2);
            }
            if (GameContext.dataStore.isTapped(3))
            {
                if (selectedIndex == 3)
                {
                    this.beginSelection(selectedIndex);
                    return;
                }
                this.choiceSprite.moveTo(3);
            }

            // [決定]入力
            final int result = this.choiceSprite.poll(false);
            // The position is read again because poll may have moved it.
            selectedIndex = this.choiceSprite.getPosition();
            if (!GameContext.gameStateA.isPurchased()
                && selectedIndex == 1)
            {
                selectedIndex = 3;
            }
            // A poll result of 65539 is handled as confirm for the item now highlighted.
            if (65539 == result)
            {
                this.beginSelection(selectedIndex);
            }
            // キャンセル入力
            else if (result == 0
                && (GameContext.fileStore.testDown(1048576)
                    || GameContext.dataStore.isTapped(4)))
            {
                this.selectedIndex = 2;
                this.menuState = 3;
                GameContext.puyoRenderer.closeResult();
                GameContext.resourceLoader.getPlayer().play(25);
                return;
            }
            // Highlight and sound 27 happen only when the position changed during this poll.
            if (this.choiceSprite.getPosition() != this.choiceSprite.getPreviousPosition())
            {
                GameContext.puyoRenderer.selectResult(selectedIndex);
                GameContext.resourceLoader.getPlayer().play(27);
            }

            // 購入ボタンのタップで課金処理を呼び出す
            if (this.handler.tryOpenSubscription())
            {
                this.menuState = 4;
            }
            // Uses the remapped index, so when not purchased, position 1 scrolls to item 3.
            GameContext.puyoRenderer.scrollResult(selectedIndex);
            break;
        case 3:  // 遷移待ち
            // textureCacheA was started in state 0 and is advanced here every frame until it
            // reports finished.
            GameContext.textureCacheA.update();
            if (GameContext.textureCacheA.isFinished())
            {
                // Scenes 4 and 2 replace this one; 6, 7 and 8 are pushed over it and pop back.
                if (this.selectedIndex == 4
                    || this.selectedIndex == 2)
                {
                    // Example: cancel stores 2 and item 0 stores 4, so both go through trigger.
                    // Items 1 to 3 store 8, 7 and 6 and go through select.
                    GameContext.sceneLoader.trigger(this.selectedIndex);
                }
                else
                {
                    GameContext.sceneLoader.select(this.selectedIndex);
                }
                this.dialogShown = false;
            }
            GameContext.puyoRenderer.scrollResult(-1);
            break;
        case 4:
            break;
        }
    }

    @Override
    public final void advance()
    {
        if (!this.active) { return; }
        // Input is cleared on every active call. Resource 18 is released and the scene deactivated
        // only when no dialog is shown, so a second call returns at once.
        GameContext.dataStore.clear();
        if (!this.dialogShown)
        {
            GameContext.puyoRenderer.release(18, false);
            this.active = false;
        }
    }

    @Override
    public final void reset()
    {
        // Unlike advance, this releases resource 18 whether or not a dialog is shown.
        GameContext.puyoRenderer.release(18, false);
        this.choiceSprite.clear();       // メニュー選択項目のリピータの情報をクリアする
        GameContext.dataStore.clear();  // キー入力をリセット
        this.active = false;
    }

    @Override
    public final void finish()
    {
        // With a dialog shown, only the handler is refreshed and the menu keeps its state.
        if (this.dialogShown)
        {
            this.refreshHandler();
            return;
        }
        // Reactivation reloads resource 18 through resetMenu, which puts the menu back to state 0.
        if (this.active) { return; }
        this.active = true;
        if (!this.dialogShown)
        {
            this.resetMenu();
        }
    }

    @Override
    public final void draw()
    {
        // Nothing is drawn while inactive. State 0 only clears to black because nothing is bound
        // yet.
        if (!this.active) { return; }
        switch (this.menuState)
        {
        case 0:
            GameContext.timerTask.clearScreen(0xFF000000);
            break;
        case 1:
            GameContext.puyoRenderer.draw(GameContext.timerTask);
            break;
        case 2:
            GameContext.puyoRenderer.draw(GameContext.timerTask);
            // The network client overlay is drawn in states 2 and 4 only.
            GameContext.networkClient.drawOverlay(GameContext.timerTask);
            break;
        case 3:
            GameContext.puyoRenderer.draw(GameContext.timerTask);
            GameContext.textureCacheA.draw(GameContext.timerTask);
            break;
        case 4:
            GameContext.puyoRenderer.draw(GameContext.timerTask);
            GameContext.networkClient.drawOverlay(GameContext.timerTask);
            break;
        }
    }

    @Override
    public final void pause()
    {
        if (!this.active) { return; }
        // Releases with true, unlike the false used by advance and reset. resume then requests the
        // restore.
        GameContext.puyoRenderer.release(18, true);
    }

    @Override
    public final void resume()
    {
        if (!this.active) { return; }
        GameContext.puyoRenderer.requestRestore(GameContext.fontManager, 18);
        GameContext.fontManager.start();
    }

    @Override
    public final boolean isDone()
    {
        // Returns true while the restore started by resume is still loading. Once it finishes,
        // resource 18 is bound and false is returned.
        if (!this.active) { return false; }
        if (GameContext.fontManager.isLoading()) { return true; }
        GameContext.puyoRenderer.bindLoaded(18);
        return false;
    }
}
