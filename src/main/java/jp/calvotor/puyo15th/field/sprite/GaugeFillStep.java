/*
 * Runs a grow, hold and shrink cycle on one field entry, using lineBuffer[0] as the phase and
 * lineBuffer[1] as a counter. At the end it advances the chain controller and resets the entry;
 * phase values other than 0 to 2 do nothing.
 */
package jp.calvotor.puyo15th.field.sprite;

import jp.calvotor.puyo15th.debug.ConfigFlags;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.field.FieldPlayer;
import jp.calvotor.puyo15th.field.PlayerData;

public final class GaugeFillStep
    implements StateAction
{
    public GaugeFillStep()
    {
    }

    @Override
    public final void update(PlayerData playerData, FieldPlayer fieldPlayer)
    {
        switch(fieldPlayer.lineBuffer[0])
        {
        // Both scales grow by 512 per update, capped at 5120; starting from 0 this takes 10
        // updates.
        case 0:
            fieldPlayer.xScale += 512;
            if(fieldPlayer.xScale >= 5120)
            {
                fieldPlayer.xScale = 5120;
                fieldPlayer.lineBuffer[0]++;
                fieldPlayer.lineBuffer[1] = 0;
            }
            fieldPlayer.yScale = fieldPlayer.xScale;
            break;

        case 1:
            // The hold lasts five updates: the counter runs 1 to 5, and the shrink phase starts
            // once it exceeds 4.
            fieldPlayer.lineBuffer[1]++;
            if(fieldPlayer.lineBuffer[1] > 4)
            {
                fieldPlayer.lineBuffer[0]++;
                fieldPlayer.lineBuffer[1] = 0;
                return;
            }
            break;

        case 2:
            // Shrinks by 256 per update while adding 16384 to comboCount; from 5120 this takes 20
            // updates and adds 327680 in all.
            fieldPlayer.comboCount += 16384;
            fieldPlayer.xScale -= 256;
            fieldPlayer.yScale = fieldPlayer.xScale;
            if(fieldPlayer.xScale <= 0)
            {
                fieldPlayer.xScale = 0;
                fieldPlayer.lineBuffer[0] = 0;
                if(DebugLog.enabled)
                {
                    (new StringBuilder()).append(getClass().getName()).append("#execute(PlayerData,FieldData)");
                    ConfigFlags.release();
                }
                playerData.chainController.advance();
                FieldPlayer.resetPlayer(fieldPlayer);
            }
            break;
        }
    }
}
