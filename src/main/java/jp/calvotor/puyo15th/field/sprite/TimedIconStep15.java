/*
 * Counts updates in lineBuffer[1]. The third call sets state 4; the fifteenth clears the counter,
 * sets state 5 and stores settings action 30 in sprite. Calls 1, 2 and 4 to 14 change only the
 * counter.
 */
package jp.calvotor.puyo15th.field.sprite;

import jp.calvotor.puyo15th.field.FieldPlayer;
import jp.calvotor.puyo15th.field.PlayerData;
import jp.calvotor.puyo15th.app.context.GameContext;

public final class TimedIconStep15
    implements StateAction
{
    public TimedIconStep15()
    {
    }

    @Override
    public final void update(PlayerData playerdata, FieldPlayer fieldplayer)
    {
        fieldplayer.lineBuffer[1]++;
        if(fieldplayer.lineBuffer[1] < 3)
            return;
        if(fieldplayer.lineBuffer[1] == 3)
            fieldplayer.setState2(4);
        if(fieldplayer.lineBuffer[1] >= 15)
        {
            fieldplayer.lineBuffer[1] = 0;
            fieldplayer.setState2(5);
            fieldplayer.sprite = GameContext.settings.getAction(30);
        }
    }
}
