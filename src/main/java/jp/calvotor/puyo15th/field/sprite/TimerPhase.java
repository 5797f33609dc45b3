/*
 * On its first update, stores the starting chainCount in lineBuffer[3]. It then maps the chains
 * elapsed since that start onto a phase from 0 to 3, stored in fallTimer, and sets volume 0x27
 * whenever the phase changes. Once the elapsed count exceeds rotateState.rotation, it calls
 * releaseOja.
 */
package jp.calvotor.puyo15th.field.sprite;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.field.FieldPlayer;
import jp.calvotor.puyo15th.field.PlayerData;

public final class TimerPhase implements StateAction {
    @Override
    public final void update(PlayerData playerData, FieldPlayer puyo) {
        if (puyo.lineBuffer[3] == 0) {
            puyo.lineBuffer[3] = playerData.chainCount;
        }
        int elapsed = playerData.chainCount - puyo.lineBuffer[3];
        int prevFallTimer = puyo.fallTimer;
        // With a rotation of 1 or less, the ratio is fixed at 0, which avoids dividing by zero.
        int oldRange = GameContext.menuScene.rotateState.rotation;
        // Maps the elapsed count onto phases 0..3
        int ratio = (oldRange > 1) ? (((elapsed - 1) * 3) / (oldRange - 1)) : 0;
        // With a rotation of 4, an elapsed count of 0 gives -1, clamped to 0. Counts of 1, 2, 3
        // and 4 give phases 0, 1, 2 and 3, and a count of 5 triggers the release.
        puyo.fallTimer = (ratio < 0) ? 0 : ((ratio > 3) ? 3 : ratio);
        if (prevFallTimer != puyo.fallTimer) {
            GameContext.resourceLoader.setVolume(0x27);
        }
        if (elapsed > GameContext.menuScene.rotateState.rotation) {
            playerData.chainController.releaseOja(puyo);
        }
    }
}
