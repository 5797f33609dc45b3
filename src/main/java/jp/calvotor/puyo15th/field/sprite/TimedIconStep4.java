/*
 * Counts updates in lineBuffer[1]. On the fourth call it clears the counter, sets state 5 (the
 * change FieldScene.updateCellSprites watches) and stores settings action 33 in sprite.
 */
package jp.calvotor.puyo15th.field.sprite;

import jp.calvotor.puyo15th.field.FieldPlayer;
import jp.calvotor.puyo15th.field.PlayerData;
import jp.calvotor.puyo15th.app.context.GameContext;

public final class TimedIconStep4
    implements StateAction
{
    public TimedIconStep4()
    {
    }

    @Override
    public final void update(PlayerData playerData, FieldPlayer fieldPlayer)
    {
        fieldPlayer.lineBuffer[1]++;
        if(fieldPlayer.lineBuffer[1] >= 4)
        {
            fieldPlayer.lineBuffer[1] = 0;
            fieldPlayer.setState2(5);
            fieldPlayer.sprite = GameContext.settings.getAction(33);
        }
    }
}
