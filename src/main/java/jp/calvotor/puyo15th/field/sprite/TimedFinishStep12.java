/*
 * Counts updates in the field entry's lineBuffer[1]. When the count reaches 12, it advances the
 * player's chain controller and resets the entry, so a count starting at 0 finishes on the twelfth
 * call.
 */
package jp.calvotor.puyo15th.field.sprite;

import jp.calvotor.puyo15th.debug.ConfigFlags;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.field.FieldPlayer;
import jp.calvotor.puyo15th.field.PlayerData;

public final class TimedFinishStep12
    implements StateAction
{
    public TimedFinishStep12()
    {
    }

    @Override
    public final void update(PlayerData playerData, FieldPlayer fieldPlayer)
    {
        fieldPlayer.lineBuffer[1]++;
        if(fieldPlayer.lineBuffer[1] >= 12)
        {
            if(DebugLog.enabled)
            {
                (new StringBuilder()).append(getClass().getName()).append("#execute(PlayerData,FieldData)");
                ConfigFlags.release();
            }
            playerData.chainController.advance();
            FieldPlayer.resetPlayer(fieldPlayer);
        }
    }
}
