/*
 * Loading screen placed before a stage. On first entry, setVisible phases 0 to 2 show "Now
 * Loading", load and bind the network client's graphics, set up its sprites, queue PuyoStage's
 * static resources and select the target scene set by prepare. After a pause, resume rewinds
 * subPhase to 0, and isDone then reloads through the same steps, returning true while work
 * remains. commit and cancelAll draw only when both phase and subPhase are past 1, which is not
 * the case while either load runs.
 */
package jp.calvotor.puyo15th.k.e.stage;

import jp.calvotor.puyo15th.callback.ProgressDialogManager;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.base_d.android.GlScreen;
import jp.calvotor.puyo15th.base_d.android.DBaseForAndroid;
import jp.calvotor.puyo15th.sequence.StageState;

public final class LoadingScene implements StageState
{
    /**
     * 34 after prepare, otherwise 0, and passed to sceneLoader.select in phase 2.
     */
    private int state;     // 遷移先のステージを表す state
    private int phase;     // setVisble による状態遷移段階
    private int subPhase;  // isDone による状態遷移段階

    private static void showLoadingText()
    {
        final ProgressDialogManager manager = ProgressDialogManager.getInstance();
        manager.showMessage("Now Loading");
    }

    @Override
    public final void init()
    {
        this.phase = 0;
    }

    @Override
    public final void setVisible(boolean value)
    {
        switch (this.phase)
        {
        case 0:  // ロード開始
            showLoadingText();
            GameContext.networkClient.applyEffectAt(GameContext.fontManager, 0, 0);
            GameContext.fontManager.start();
            // The font manager now loads what applyEffectAt queued, and phase 1 polls it.
            ++this.phase;
            break;
        case 1:  // ロード完了待ち
            if (GameContext.fontManager.isLoading()) { break; }
            // Binds all loaded data, then fills layers 0 and 1, 4 and 3.
            GameContext.networkClient.buildLayers();
            GameContext.networkClient.setupBoardSprites();
            GameContext.networkClient.setupChainSprites();
            GameContext.networkClient.setupEffectSprites();
            ++this.phase;
            break;
        case 2:
            PuyoStage.loadStaticResources();
            GameContext.flushAll();
            GameContext.sceneLoader.select(this.state);
            // Setting subPhase to 3 as well means isDone's switch matches nothing until resume
            // rewinds it.
            this.phase = 3;
            this.subPhase = 3;
            ProgressDialogManager.getInstance().removeDialog(0);
            break;
        case 3:
            break;
        }
    }

    @Override
    public final void advance()
    {
    }

    @Override
    public final void reset()
    {
        // Passing false also makes PuyoStage release every resource loader slot. pause passes true
        // instead.
        GameContext.networkClient.setSlotFlag(0, false);
        System.gc();
    }

    @Override
    public final void finish()
    {
    }

    @Override
    public final void draw()
    {
        GameContext.timerTask.clearScreen(0xFF000000);
    }

    @Override
    public final void pause()
    {
        GameContext.networkClient.setSlotFlag(0, true);
        System.gc();
    }

    @Override
    public final void resume()
    {
        this.subPhase = 0;
    }

    @Override
    public final boolean isDone()
    {
        // Before the first load completes, isDone rewinds phase to 0, so that load starts over
        // with the loading text.
        if (this.phase != 3)
        {
            this.phase = 0;
            return false;
        }
        switch (this.subPhase)
        {
        case 0:  // ロード画面表示
            showLoadingText();
            // Queues only the caches that still hold load commands.
            GameContext.networkClient.applyEffect(GameContext.fontManager, 0);
            GameContext.fontManager.start();
            ++this.subPhase;
            return true;
        case 1:  // ロード完了待ち
            if (GameContext.fontManager.isLoading()) { return true; }
            // prepareLayers binds only caches with commands, unlike buildLayers in phase 1.
            GameContext.networkClient.prepareLayers();
            GameContext.networkClient.setupBoardSprites();
            GameContext.networkClient.setupEffectSprites();
            GameContext.networkClient.setupChainSprites();
            // Falling through releases the static resources and removes the dialog in the same
            // call, then returns false.
            ++this.subPhase;  // fallthrough
        case 2:  // ロード画面リソース破棄
            PuyoStage.releaseStaticResources();
            this.subPhase = 3;
            ProgressDialogManager.getInstance().removeDialog(0);
            break;
        }
        return false;
    }

    @Override
    public final void prepare()
    {
        this.state = 34;
    }

    @Override
    public final void commit()
    {
        if (this.phase > 1 && this.subPhase > 1)
        {
            GlScreen renderer = ((DBaseForAndroid)GameContext.baseActivity).getRenderer();
            // Draws layer 0 with its board scaled to the renderer's maximum scale.
            GameContext.networkClient.drawScaledEffect(GameContext.timerTask, renderer.getMaxScale());
        }
    }

    @Override
    public final void cancelAll()
    {
        if (this.phase > 1 && this.subPhase > 1)
        {
            GlScreen renderer = ((DBaseForAndroid)GameContext.baseActivity).getRenderer();
            int logicalWidth  = renderer.getLogicalWidth();
            int logicalHeight = renderer.getLogicalHeight();

            // Centers the crop. Example: logical 640 by 480 and screen 600 by 400 give crops 40
            // and 80, so the origin is 320 - 20 = 300 and 240 - 40 = 200.
            int cropWidth  = logicalWidth  - renderer.getScreenWidth();
            int cropHeight = logicalHeight - renderer.getScreenHeight();

            int logicalOriginX = (logicalWidth  >> 1) - (cropWidth  >> 1);
            int logicalOriginY = (logicalHeight >> 1) - (cropHeight >> 1);

            GameContext.networkClient.drawEffect(GameContext.timerTask, logicalOriginX, logicalOriginY);
        }
    }

    @Override
    public final void flush()
    {
        GameContext.networkClient.drawChainEffect(GameContext.timerTask);
    }
}
