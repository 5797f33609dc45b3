/*
 * Runs a small inner state machine, with steps 0 to 6, that advances once per setVisible call.
 * init queues the font load and enters step 0. setVisible waits for that load, builds the font
 * layout, waits for the text animation, then reads a menu choice. Cursor index 0 stops the music
 * and heads for the fade. Any other index switches to music 8 and waits for an input trigger
 * before the same fade, which ends with sceneLoader.cancel. draw layers the text and fade over the
 * game field, while pause and resume release and reload the font resources that isDone polls.
 */
package jp.calvotor.puyo15th.katinuki.stage;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.game.flow.GameScreenUpdater;
import jp.calvotor.puyo15th.registry.Graphics;
import jp.calvotor.puyo15th.sequence.State;

public final class KatinukiContinueScene implements State {
    /**
     * Current inner step, 0 to 6; setVisible branches on it each frame, and draw uses it to skip
     * the text at 0 and add the fade at 6.
     */
    private int innerSceneId;

    /**
     * Every step change goes through here, so with DebugLog.enabled the old and new ids are logged
     * before the field is overwritten.
     */
    private void setInnerSceneId(final int newId) {
        if (DebugLog.enabled) {
            DebugLog.log(new StringBuffer().append("    (DBG)かちぬきコンティニュー内部シーン変更 : ").append(this.innerSceneId).append(" → ").append(newId).append(" : (GSGameKatinuki00_Continue#changeInnerSceneId(int))").toString());
        }
        this.innerSceneId = newId;
    }

    /**
     * Shared by steps 3 and 5 just before entering step 6; resetting first gives step 6 a fresh
     * fade, started at 0 with step 32, to poll.
     */
    private static void startFadeIn() { GameContext.textureCacheA.resetFade(); GameContext.textureCacheA.startFade(-16777216, 32, 0); }

    @Override
    public final void init() {
        // Only queues the load; step 0 of setVisible polls fontManager.isLoading before building
        // the layout.
        GameContext.bitmapFonts.requestLoad(GameContext.fontManager, 0, 0);
        GameContext.fontManager.startLoading();
        setInnerSceneId(0);
    }

    @Override
    public final void advance() {
    }

    @Override
    public final void setVisible(final boolean visible) {
        // Cases that return skip the GameScreenUpdater.update and bitmapFonts.update below for that frame. Only
        // break loopTop reaches them.
        loopTop:
        {
            switch (this.innerSceneId) {
                default:
                // No action on default
                break loopTop;
                // Step 5 waits for fileStore.isTriggered(65568) or dataStore.isTriggered(2); the
                // empty if body lets either one fall through to startFadeIn, while neither breaks
                // out to the common update.
                case 5:
                if (GameContext.fileStore.isTriggered(65568) || GameContext.dataStore.isTriggered(2)) {
                }
                else {
                    break loopTop;
                }
                startFadeIn();
                setInnerSceneId(6);
                return;

                case 6:
                // Step 6 cancels sceneLoader once the fade completes; until then it advances the
                // fade and still runs the common update.
                if (GameContext.textureCacheA.isFadeFinished()) {
                    GameContext.sceneLoader.cancel();
                    return;
                }
                else {
                    GameContext.textureCacheA.updateFade();
                    break loopTop;
                }

                case 0:
                // Step 0 returns on every frame, so the common update does not run until the
                // layout, animations and music 7 are set up and step 1 begins.
                if (!GameContext.fontManager.isLoading()) {
                    GameContext.bitmapFonts.buildLayout();
                    GameContext.bitmapFonts.setupAnimations();
                    GameContext.resourceLoader.getVoiceResourceLoader().playBgm(7);
                    setInnerSceneId(1);
                }
                return;

                case 1:
                if (GameContext.bitmapFonts.isComplete()) {
                    setInnerSceneId(2);
                    return;
                }
                else {
                    break loopTop;
                }

                case 2:
                // The cursor is read only on a frame where selectNextSlot returns true; index 0
                // stops the music and loads a sound before step 3, and any other index goes to
                // step 4.
                if (GameContext.menuState.selectNextSlot()) {
                    if ((GameContext.menuState.getCursorIndex() == 0) ? true : false) {
                        GameContext.bitmapFonts.setVictory(true);
                        GameContext.resourceLoader.getVoiceResourceLoader().stopBgm();
                        GameContext.resourceLoader.loadSoundResource(0, 11);
                        setInnerSceneId(3);
                        return;
                    }
                    else {
                        GameContext.bitmapFonts.setVictory(false);
                        setInnerSceneId(4);
                        return;
                    }
                }
                else {
                    break loopTop;
                }

                case 3:
                if (GameContext.bitmapFonts.isComplete()) {
                    startFadeIn();
                    setInnerSceneId(6);
                    return;
                }
                else {
                    break loopTop;
                }

                case 4:
                // Unlike steps 1 and 3, step 4 still runs the common update on the frame it moves
                // to step 5 and starts music 8.
                if (GameContext.bitmapFonts.isComplete()) {
                    setInnerSceneId(5);
                    GameContext.resourceLoader.getVoiceResourceLoader().playBgm(8);
                }
                else {
                    break loopTop;
                }
                break loopTop;
            }
        }
        GameScreenUpdater.update();
        GameContext.bitmapFonts.reset();
    }

    @Override
    public final void reset() {
        // Undoes init by deactivating layer 0 and releasing the font resources, then asks the JVM
        // to collect them with System.gc.
        GameContext.bitmapFonts.layers[0].setActive(false);
        GameContext.bitmapFonts.releaseResources(0, false);
        System.gc();
    }

    @Override
    public final void finish() {
        // No finalization required
    }

    @Override
    public final void draw() {
        GameScreenUpdater.drawPlayerOne();
        GameScreenUpdater.drawNextPreview();
        // The translucent full-screen rectangle is drawn over the game field in every step; step 0
        // adds nothing more because the fonts are not built yet.
        GameContext.timerTask.fillRectWithBlend(-16777216, 0, 0, 640, 480, 32);
        if (this.innerSceneId == 0) {
            final Graphics graphics = GameContext.timerTask;
        }
        else {
            GameContext.bitmapFonts.draw(GameContext.timerTask);
            if (this.innerSceneId == 6) {
                GameContext.textureCacheA.drawFade(GameContext.timerTask);
            }
        }
    }

    @Override
    public final void pause() {
        GameContext.bitmapFonts.releaseResources(0, true);
    }

    @Override
    public final void resume() {
        // Reloads what pause released and restarts loading, which isDone then polls.
        GameContext.bitmapFonts.requestReload(GameContext.fontManager, 0);
        GameContext.fontManager.startLoading();
    }

    @Override
    public final boolean isDone() {
        // Returns true only while the font loader is busy; once it is idle, buildIfReady runs and
        // false is returned.
        if (GameContext.fontManager.isLoading()) {
            return true;
        }
        GameContext.bitmapFonts.buildIfReady();
        return false;
    }
}
