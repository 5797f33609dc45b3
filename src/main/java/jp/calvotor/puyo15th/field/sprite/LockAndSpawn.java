/*
 * Drops a puyo to its column's scroll limit, with a countdown in lineBuffer[2] and acceleration in
 * lineBuffer[3]. On landing it plays sound effect 12 or 11, strips bit 0x1000 from lane, and
 * pauses the notifier for player 0. It then records lane data in the chain controller. With the
 * special flag, the data goes into the puyo's own column entry and the next step is action 7.
 * Without it, the data goes into entry 0, but only if that entry is still 0, and the next step is
 * action 5 with garbage sent. Finally it snaps the row to the limit and clears the position and
 * the acceleration.
 */
package jp.calvotor.puyo15th.field.sprite;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.debug.ConfigFlags;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.field.FieldPlayer;
import jp.calvotor.puyo15th.field.PlayerData;
import jp.calvotor.puyo15th.sound.SoundControl;
import jp.calvotor.puyo15th.animation.frame.BattleScreen;

public final class LockAndSpawn implements StateAction {
    @Override
    public final void update(PlayerData playerData, FieldPlayer puyo) {
        int columnLimit = playerData.chainController.columnScroll[puyo.extra & 0x7];
        if (puyo.lineBuffer[2] > 0) {
            puyo.lineBuffer[2]--;
            return;
        }
        puyo.lineBuffer[1] += puyo.lineBuffer[3];
        if (puyo.lineBuffer[1] > 131072) {
            puyo.lineBuffer[1] = 131072;
        }
        puyo.lineBuffer[0] += puyo.lineBuffer[1];
        if (puyo.lineBuffer[0] >= columnLimit) {
            SoundControl voiceResourceLoader;
            int seIndex;
            // Sound effect 12 is chosen if lane has bit 0x1000 set or the puyo's state is 0x8.
            if ((puyo.lane & 0x1000) != 0 || puyo.getState() == 0x8) {
                voiceResourceLoader = GameContext.resourceLoader.getVoiceResourceLoader();
                seIndex = 12;
            } else {
                voiceResourceLoader = GameContext.resourceLoader.getVoiceResourceLoader();
                seIndex = 11;
            }
            voiceResourceLoader.playSe(seIndex);
            // Removes the 0x1000 bit before lane is stored or scaled below, so only the low 12
            // bits reach the column offsets.
            puyo.lane &= 0xfff;
            if (playerData.playerIndex == 0) {
                GameContext.notifier.pause();
            }
            if (playerData.hasSpecialFlag()) {
                // With the special flag, the stored value is the unscaled lane, and its timer
                // restarts at 0.
                playerData.chainController.columnOffsets[puyo.extra & 0x7] = puyo.lane;
                playerData.chainController.columnTimers[puyo.extra & 0x7] = 0;
                puyo.sprite = GameContext.settings.getAction(7);
                puyo.setState2(1);
            } else {
                // Entry 0 is written only while it is 0, whatever the puyo's column. Later
                // landings keep the first value, unless that value scaled to 0.
                if (playerData.chainController.columnOffsets[0] == 0) {
                    // Gauge sprites are added only for a nonzero lane. A zero lane stores 0 and
                    // leaves entry 0 open for the next landing.
                    if (puyo.lane != 0) {
                        BattleScreen screen = GameContext.effectPool;
                        int playerIndex = playerData.playerIndex;
                        screen.spriteViews[playerIndex].addGaugeSprites(screen);
                    }
                    // The value is lane × 8: for lane 5, 5 × 2048 = 10240, and 10240 >> 8 = 40.
                    // After the mask the largest possible lane is 0xfff, which gives 32760, well
                    // within int range.
                    playerData.chainController.columnOffsets[0] = puyo.lane * 2048 >> 8;
                    playerData.chainController.columnTimers[0] = 0;
                }
                puyo.sprite = GameContext.settings.getAction(5);
                puyo.setState2(0);
                puyo.sendGarbage(4096);
            }
            puyo.row = columnLimit;
            puyo.lineBuffer[0] = 0;
            puyo.lineBuffer[3] = 0;
        } else {
            puyo.row = puyo.lineBuffer[0];
        }
    }
}
