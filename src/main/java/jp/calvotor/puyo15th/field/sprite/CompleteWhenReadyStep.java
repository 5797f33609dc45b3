/*
 * On each update, checks the combo spark picked by the player's index and the field entry's extra
 * value. Once that spark reports it is ready to advance, this advances the player's chain
 * controller and then resets the field entry; until then each call does nothing.
 */
package jp.calvotor.puyo15th.field.sprite;

import jp.calvotor.puyo15th.debug.ConfigFlags;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.field.FieldPlayer;
import jp.calvotor.puyo15th.field.PlayerData;
import jp.calvotor.puyo15th.app.context.GameContext;

public final class CompleteWhenReadyStep
    implements StateAction
{
    public CompleteWhenReadyStep()
    {
    }

    @Override
    public final void update(PlayerData playerData, FieldPlayer fieldPlayer)
    {
        if(GameContext.effectPool.comboViews[playerData.playerIndex].getSpark(fieldPlayer.extra).isReadyToAdvance())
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
