/*
 * Holds per-player counters, a five-entry history and a status code. reset zeroes all of them.
 * setStatus stores the new code and, when DebugLog is enabled, first logs the old and new codes
 * with the 1-based player number.
 */
package jp.calvotor.puyo15th.field;

import jp.calvotor.puyo15th.debug.DebugLog;

public final class FieldStatus
{
    public int count;
    public int fxCount;
    public int comboScore;
    public int[] history = new int[5];
    private int status;

    public final void reset()
    {
        status = 0;
        count = 0;
        fxCount = 0;
        comboScore = 0;
        for (int i = 0; i < 5; i++)
        {
            history[i] = 0;
        }
    }

    public final void setStatus(int newStatus, int playerIndex)
    {
        if (DebugLog.enabled)
        {
            DebugLog.log("PLDT変更(" + (playerIndex + 1) + "P側) : " + status + " → " + newStatus + " : (FieldManagement#changePLDT_STState(int,int)");
        }

        status = newStatus;
    }

    public final int getStatus()
    {
        return status;
    }
}
