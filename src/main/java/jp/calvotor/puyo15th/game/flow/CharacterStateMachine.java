/*
 * Replaces the player-two side in steps, with advance polled once per frame. It waits for resource
 * slot 1, awards a point and may raise player one's nuisance level, loads a randomly chosen
 * character, plays the HUD and outro, then rebuilds player two's field display. States 1 to 7 fall
 * through the switch, so one call runs every step that is ready and stops at the first that must
 * wait, keeping that state for the next frame. start only begins from idle (state 0), and reset
 * forces idle.
 */
package jp.calvotor.puyo15th.game.flow;

import jp.calvotor.puyo15th.animation.frame.BattleScreen;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.field.FallingPair;
import jp.calvotor.puyo15th.field.PlayerData;
import jp.calvotor.puyo15th.math.Rect;

// Steps through loading and showing the next opponent character.
public final class CharacterStateMachine {
    private int state;
    /**
     * Frames still to wait in state 6; set once in state 5.
     */
    private int waitFrames;

    private void setState(int s) {
        boolean dbgFlag = DebugLog.enabled;
        if (dbgFlag) {
            DebugLog.log("(DBG)とこたいキャラ読み替え状態変更：" + this.state + " -> " + s + " : PuyoCommonTokoTaiNextCharacterManager#setState(int)");
        }
        this.state = s;
    }

    public final void reset() {
        this.state = 0;
    }

    public final void start() {
        if (this.state != 0) {
            return;
        }
        // A start call while the sequence is running is ignored, so it cannot restart partway
        // through.
        setState(1);
    }

    public final boolean isIdle() {
        return this.state == 0;
    }

    /**
     * Returns false while a step is waiting and true once state 0 is reached, including when
     * already idle; any state outside 0 to 7 returns false.
     */
    public final boolean advance() {
        switch (this.state) {
            default: {
                return false;
            }
            case 0: {
                break;
            }
            case 1: {
                if (!GameContext.resourceLoader.isLoaded(1)) return false;
                setState(2);
            }
            case 2: {
                if (GameContext.fontManager.isLoading()) return false;
                GameContext.slotStore.addPoints(0);
                // Example: if slot 0's score is 6 after this addPoints call, player one's nuisance
                // level advances; at 5 or below it does not.
                if (GameContext.slotStore.getScore(0) > 5) {
                    GameContext.stages[0].nuisanceState.advance();
                }
                GameContext.effectPool.setSpriteVisible(1, false);
                GameContext.effectPool.setHeaderVisible(false);
                GameContext.spriteBanks[1].resetSlots();
                GameContext.particleEffects[1].reset();
                // The same character number feeds both the particle-effect load and the resource
                // slot 4 load, and one startLoading call covers both.
                int n = GameContext.slotStore.selectRandomCharacter();
                GameContext.particleEffects[1].load(GameContext.fontManager, 0, n);
                GameContext.resourceLoader.load(GameContext.fontManager, 4, n);
                GameContext.fontManager.startLoading();
                setState(3);
            }
            case 3: {
                if (GameContext.fontManager.isLoading()) return false;
                GameContext.particleEffects[1].refresh();
                GameContext.saveData.restartRound();
                GameContext.effectPool.updateHud(0, GameContext.slotStore.getScore(0), GameContext.slotStore.getCount(0));
                GameContext.resourceLoader.getSePlayer().play(55);
                setState(4);
            }
            case 4: {
                if (!GameContext.effectPool.hudPanel.checkFinished()) return false;
                setState(5);
            }
            case 5: {
                if (GameContext.stages[0].wasLocked) {
                    // Waits 15 frames when player one's stage was locked, otherwise none.
                    this.waitFrames = 15;
                } else {
                    this.waitFrames = 0;
                }
                setState(6);
            }
            case 6: {
                if (this.waitFrames > 0) {
                    --this.waitFrames;
                    return false;
                }
                GameContext.spriteBanks[1].enterOutro();
                setState(7);
                // State 7 then polls spriteBanks[1] until its state returns to 0 before rebuilding
                // the field.
                GameContext.resourceLoader.playVoice(1, 11);
            }
            case 7: {
                if (GameContext.spriteBanks[1].getState() != 0) return false;
                PlayerData player2 = GameContext.stages[1];
                player2.gridState.clearCounts();
                player2.gridState.prepare();
                GameContext.effectPool.finishPlayer(1);
                GameContext.effectPool.sideBars[1].reset();
                BattleScreen pool2 = GameContext.effectPool;
                Rect rect = GameContext.spriteBanks[1].getBounds();
                boolean bl2 = player2.hasDisplayFlag(4096);
                boolean bl3 = player2.chainController.hasStateFlag(2);
                // Integer division: for example, 75 pending nuisance gives 2.
                int spriteSheet = player2.pendingNuisance / 30;
                FallingPair fallingPair = player2.cursor;
                int n2 = GameContext.slotStore.getSetIndex();
                pool2.showPlayerField(1, rect, fallingPair, n2);
                pool2.updateFrameDisplay(rect, 1, bl2, bl3, spriteSheet, n2);
                pool2.spriteTable[14].setVisible(true);
                pool2.spriteTable[13].setVisible(true);
                GameContext.effectPool.setHeaderVisible(true);
                player2.chainController.physics.setStatus(2, 1);
                // Back to idle, so isIdle is true again and start can begin a new run.
                setState(0);
            }
        }
        return true;
    }
}
