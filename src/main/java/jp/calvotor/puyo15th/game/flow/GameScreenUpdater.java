/*
 * Groups the static per-frame update and draw passes for the screen layers held in GameContext,
 * all drawing to GameContext.timerTask. tickAll and drawAll cover both player slots, update and
 * drawPlayerOne cover slot 0 only, and drawNextPreview draws the preview layers alone. Call order
 * sets the stacking: the animation pool's back layer first, then the background, characters,
 * fields and frames, particles, HUD and front layer, with effectPool's top layer last in drawAll.
 */
package jp.calvotor.puyo15th.game.flow;

import jp.calvotor.puyo15th.animation.frame.BattleScreen;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.registry.Graphics;

// Updates and draws the layers of the battle screen.
public final class GameScreenUpdater {
    public static void tickAll() {
        GameContext.animationPool.update();
        GameContext.effectPool.update();
        int i = 0;
        while (i < 2) {
            // A character id of -1 marks an empty slot, whose particles and sprites are not
            // updated.
            if (GameContext.slotStore.getCharacterId(i) != -1) {
                GameContext.particleEffects[i].update();
                GameContext.spriteBanks[i].update();
            }
            ++i;
        }
        GameContext.messageBox.update();
    }

    public static void drawAll(boolean bl) {
        GameContext.animationPool.drawBack(GameContext.timerTask);
        BattleScreen battleScreen = GameContext.effectPool;
        Graphics graphics = GameContext.timerTask;
        battleScreen.drawBackground(graphics, false);
        GameContext.animationPool.drawMiddle(GameContext.timerTask);
        int n = 0;
        while (n < 2) {
            // Drawing tests isPlayerActive, not the character id that tickAll checks.
            if (GameContext.slotStore.isPlayerActive(n)) {
                GameContext.spriteBanks[n].drawCharacter(GameContext.timerTask);
            }
            ++n;
        }
        GameContext.effectPool.drawFields(GameContext.timerTask);
        GameContext.effectPool.drawFrames(GameContext.timerTask);
        GameContext.effectPool.drawOverlay(GameContext.timerTask, false);
        n = 0;
        while (n < 2) {
            if (GameContext.slotStore.isPlayerActive(n)) {
                GameContext.particleEffects[n].draw(GameContext.timerTask);
            }
            ++n;
        }
        GameContext.effectPool.drawEffects(GameContext.timerTask);
        GameContext.effectPool.drawHud(GameContext.timerTask);
        GameContext.animationPool.drawFront(GameContext.timerTask);
        GameContext.effectPool.drawTop(GameContext.timerTask);
        // Passing false leaves the message box undrawn, although tickAll still updates it.
        if (!bl) return;
        GameContext.messageBox.draw(GameContext.timerTask);
    }

    public static void update() {
        GameContext.animationPool.update();
        GameContext.effectPool.update();
        GameContext.particleEffects[0].update();
        GameContext.messageBox.update();
    }

    public static void drawPlayerOne() {
        GameContext.animationPool.drawBack(GameContext.timerTask);
        // Covers slot 0 only: drawSingle takes the place of the field, frame, overlay and HUD
        // passes that drawAll uses.
        GameContext.effectPool.drawBackground(GameContext.timerTask, true);
        GameContext.animationPool.drawMiddle(GameContext.timerTask);
        GameContext.spriteBanks[0].drawCharacter(GameContext.timerTask);
        GameContext.effectPool.drawSingle(GameContext.timerTask);
        GameContext.particleEffects[0].draw(GameContext.timerTask);
    }

    public static void drawNextPreview() {
        GameContext.puyoRenderer.drawBack(GameContext.timerTask);
        GameContext.resultBoard.draw(GameContext.timerTask);
        GameContext.puyoRenderer.drawFront(GameContext.timerTask);
    }
}
