/*
 * Shows a trial dialog as a State. init pauses the music, queues the HUD and TrialPhase loads and
 * shows a "Now Loading" dialog. setVisible then moves through four steps: wait for loading, fade
 * in, wait for a button, and fade out before triggering scene 2. Button 0 starts billing and keeps
 * the dialog up. Button 1 leads to the fade-out. pause, resume and isDone release, reload and
 * rebind the same renderers and the TrialPhase.
 */
package jp.calvotor.puyo15th.trial.phase;

import jp.co.calvotor.puyo15th.google.billing.BillingCallbacks;
import jp.calvotor.puyo15th.callback.DialogManager;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.pattern.table.PatternLoader;
import jp.calvotor.puyo15th.registry.Graphics;
import jp.calvotor.puyo15th.registry.RendererFactory;
import jp.calvotor.puyo15th.sequence.State;
import jp.calvotor.puyo15th.resource.api.ResultHandler;
import jp.calvotor.puyo15th.animation.score.ScoreDigitScene;

public final class TrialSequence implements State {

    private TrialPhase trialPhase;
    /**
     * Step 0 to 3 used by setVisible and draw; 0 draws only a cleared screen.
     */
    private int state;

    public TrialSequence(RendererFactory rendererFactory, ResultHandler resultHandler) {
        this.trialPhase = new TrialPhase(rendererFactory, resultHandler);
    }

    private static void setFadeColor(boolean fadeIn) {
        // Fade-in uses step -32 from 255, fade-out 32 from 0; DifficultySelect arms the same 32
        // and 0 pair before its fade-out.
        GameContext.textureCacheA.setFade(-16777216, fadeIn?-32:32, fadeIn?255:0);
    }


    @Override
    public final void init() {
        // Drops presses left over from the previous screen so step 2 does not act on them.
        GameContext.dataStore.clear();
        GameContext.resourceLoader.getPlayer().pause();
        GameContext.hudRenderer.applyEffectAt(GameContext.fontManager, 0, 0);
        GameContext.hudRenderer.applyEffectAt(GameContext.fontManager, 1, 0);
        this.trialPhase.applyEffectAt(GameContext.fontManager, 0, 0);
        GameContext.fontManager.start();

        DialogManager dialogManager = DialogManager.getInstance();
        // Dialog id 16 is removed in step 0 once loading ends; the listener's handlers are all
        // empty.
        dialogManager.showDialogWithText(16, new TrialSequenceListener(this),
                "Now Loading", "", "", "", "");
        state = 0;
    }


    @Override
    public final void setVisible(boolean loadSprite) {
        // True means leave step 2 for the fade-out; the billing and no-input paths set it false.
        boolean sync = true;
        switch (state) {
        case 0:
            if (!GameContext.fontManager.isRunning()) {
                GameContext.hudRenderer.onSlotChange(-1);
                GameContext.hudRenderer.applyStage(0);

                this.trialPhase.startSequence();
                this.trialPhase.showTrialDialog();

                TrialSequence.setFadeColor(true);
                state = 1;

                DialogManager dialogManager = DialogManager.getInstance();
                dialogManager.removeDialog(16);
            }
            // Returning here, as the other step changes also do, skips the trialPhase.reset call
            // at the end, which runs only on paths that break.
            return;

        case 1:
            if (GameContext.textureCacheA.isFadeDone()) {
                // Group 35 is loaded once the fade-in ends; isDone loads it again after a resume.
                PatternLoader.loadGroup(35);
                state = 2;
                return;
            }
            GameContext.textureCacheA.advanceFade();
            break;

        case 2:
            // subscription button: start billing and stay on the dialog
            if (GameContext.dataStore.isPressed(0)) {
                // The activity must implement BillingCallbacks; otherwise this press throws.
                if (GameContext.baseActivity instanceof BillingCallbacks) {
                    GameContext.resourceLoader.getPlayer().playSe(24);
                    ((BillingCallbacks) GameContext.baseActivity).startBilling();
                    sync = false;
                } else {
                    throw new RuntimeException("Click SubscriptionButton on Trial Dialog, but Game Activity is not implemented IPuyo15thGoogleSubscriptionsListener!");
                }
            } else if (GameContext.dataStore.isPressed(1)) {
                GameContext.resourceLoader.getPlayer().playSe(24);
            } else {
                sync = false;
            }
            if (sync) {
                TrialSequence.setFadeColor(false);
                state = 3;
                return;
            }
            break;

        case 3:
            if (GameContext.textureCacheA.isFadeDone()) {
                GameContext.sceneLoader.trigger(2);
                return;
            }
            GameContext.textureCacheA.advanceFade();
            break;

        default:
            break;
        }

        // Reached only while a fade is still running, while step 2 waits, or for an unknown step.
        this.trialPhase.reset();
    }


    @Override
    public final void advance() {
    }


    @Override
    public final void reset() {
        // Clears presses and passes false to setSlotFlag, where pause passes true; System.gc then
        // asks the runtime to collect what was released.
        GameContext.dataStore.clear();
        this.trialPhase.setSlotFlag(0, false);
        GameContext.hudRenderer.setSlotFlag(-1, false);

        System.gc();
    }


    @Override
    public final void finish() {
    }


    @Override
    public final void draw() {
        if (this.state == 0) {
            GameContext.timerTask.clear(-16777216);

        } else {
            ScoreDigitScene hudRenderer = GameContext.hudRenderer;
            Graphics timerTask = GameContext.timerTask;

            hudRenderer.layers[0].draw(timerTask);
            this.trialPhase.draw(timerTask);

            // The fade overlay is drawn only while fading in or fading out.
            if (this.state == 1
                    || this.state == 3) {
                GameContext.textureCacheA.draw(timerTask);
            }
        }
    }


    @Override
    public final void pause() {
        GameContext.dataStore.clear();
        this.trialPhase.setSlotFlag(0, true);
        GameContext.hudRenderer.setSlotFlag(-1, true);
    }


    @Override
    public final void resume() {
        GameContext.hudRenderer.applyEffect(GameContext.fontManager, -1);
        this.trialPhase.applyEffect(GameContext.fontManager, 0);
        GameContext.fontManager.start();
    }


    @Override
    public final boolean isDone() {
        // Returns true while loading still runs; after that it plays the HUD slot, rebinds the
        // phase if its cache has commands, loads group 35 again and returns false.
        boolean sync = true;

        if (!GameContext.fontManager.isRunning()) {
            GameContext.hudRenderer.playSlot(-1);
            this.trialPhase.restartIfReady();

            PatternLoader.loadGroup(35);
            sync = false;
        }
        return sync;
    }

}
