/*
 * Counts updates in lineBuffer[1]. On the eighth call it clears the counter, sets state 5 (the
 * change FieldScene.updateCellSprites watches) and stores settings action 32 in sprite.
 */
package jp.calvotor.puyo15th.field.sprite;

import jp.calvotor.puyo15th.field.FieldPlayer;
import jp.calvotor.puyo15th.field.PlayerData;
import jp.calvotor.puyo15th.app.context.GameContext;

public final class TimedIconStep8
    implements StateAction
{
    public TimedIconStep8()
    {
    }

    @Override
    public final void update(PlayerData playerdata, FieldPlayer fieldplayer)
    {
        fieldplayer.lineBuffer[1]++;
        if(fieldplayer.lineBuffer[1] >= 8)
        {
            fieldplayer.lineBuffer[1] = 0;
            fieldplayer.setState2(5);
            fieldplayer.sprite = GameContext.settings.getAction(32);
        }
    }
}
