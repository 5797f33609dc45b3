/*
 * Drops a puyo toward fieldTimers.scroll, with acceleration taken from lineBuffer[3] and speed
 * capped at 131072. On landing it sets the board flag for the puyo's column and sets a volume
 * index. Type 0x6 picks 42 or 43 depending on whether lane is 0; other types pick 41. It then
 * snaps the row and hands over to action 19, seeding that action's speed and counter.
 */
package jp.calvotor.puyo15th.field.sprite;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.field.FieldPlayer;
import jp.calvotor.puyo15th.field.PlayerData;
import jp.calvotor.puyo15th.stage.voice.VoiceResourceController;

public final class LandWithBounce implements StateAction {
    @Override
    public final void update(PlayerData playerData, FieldPlayer puyo) {
        // Lands at fieldTimers.scroll rather than at the column's scroll value.
        int landingRow = playerData.fieldTimers.scroll;
        if (puyo.lineBuffer[2] > 0) {
            puyo.lineBuffer[2]--;
            return;
        }
        puyo.lineBuffer[1] += puyo.lineBuffer[3];
        if (puyo.lineBuffer[1] > 131072) {
            puyo.lineBuffer[1] = 131072;
        }
        puyo.lineBuffer[0] += puyo.lineBuffer[1];
        if (puyo.lineBuffer[0] >= landingRow) {
            // The column comes from the low three bits of extra, the same as in the drop states
            // that use columnScroll.
            playerData.board.setFlag(puyo.extra & 0x7);
            VoiceResourceController voiceResourceLoader;
            int seIndex;
            if (puyo.getType() == 0x6) {
                voiceResourceLoader = GameContext.resourceLoader;
                seIndex = puyo.lane == 0 ? 42 : 43;
            } else {
                voiceResourceLoader = GameContext.resourceLoader;
                seIndex = 41;
            }
            voiceResourceLoader.setVolume(seIndex);
            puyo.row = landingRow;
            puyo.sprite = GameContext.settings.getAction(19);
            puyo.lineBuffer[0] = 0;
            // Seeds action 19's speed. Once the row is at or past its target, that action
            // subtracts 8192 on each update, giving 49152, 40960 and so on. The speed reaches 0
            // after seven steps and then turns negative, down to a floor of -16384, so the puyo
            // dips and then rises back.
            puyo.lineBuffer[1] = 57344;
            // Action 19 counts sound ticks in lineBuffer[2], so it is reset here.
            puyo.lineBuffer[2] = 0;
        } else {
            puyo.row = puyo.lineBuffer[0];
        }
    }
}
