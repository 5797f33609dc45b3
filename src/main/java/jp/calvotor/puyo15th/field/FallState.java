/*
 * Holds per-player fall and level state in arrays that the constructor sizes once and reset
 * zeroes; ScoreBoard.addPieceScore reads levelTable, for example. updateFallSpeed derives
 * fallAmount from the owner's timer, clearCount and fallLimit, so those three must be current
 * before it runs. reset leaves minChain, savedLevels, savedDrops, comboFrames, bonusCount and
 * bonusSeconds untouched.
 */
package jp.calvotor.puyo15th.field;

public final class FallState
{
    // Number of set bits for each 5-bit value.
    public static final int[] bitCountTable =
    {
        0, 1, 1, 2, 1, 2, 2, 3, 1, 2, 2, 3, 2, 3, 3, 4, 1, 2, 2, 3, 2, 3, 3, 4, 2, 3, 3, 4,
        3, 4, 4, 5
    };
    private PlayerData owner;
    public int fallBase;
    public int fallAmount;
    public int fallLimit;
    public int[][] levelTable;
    public int[][] pendingColumns;
    public int[] columnHeights;
    public int[] rowCounts;
    public int softDropCount;
    public int lockCount;
    public int clearCount;
    public int speedPercent;
    public int extraLevels;
    public int minChain;
    public int savedLevels;
    public int savedDrops;
    public int comboFrames;
    public int bonusCount;
    public int bonusSeconds;

    public FallState(PlayerData playerData)
    {
        this.owner = playerData;
        // Twenty-four rows of two columns each; addPieceScore caps the row number it reads at 24.
        this.levelTable = new int[24][];
        this.pendingColumns = new int[24][];
        for (int index = 0; index < 24; ++index)
        {
            this.levelTable[index] = new int[2];
            this.pendingColumns[index] = new int[2];
        }
        this.columnHeights = new int[32];
        this.rowCounts = new int[12];
    }
    public final void reset()
    {
        this.fallBase = 0;
        this.fallAmount = 0;
        this.fallLimit = 0;
        for (int index = 0; index < 24; ++index)
        {
            this.levelTable[index][0] = 0;
            this.levelTable[index][1] = 0;
            this.pendingColumns[index][0] = 0;
            this.pendingColumns[index][1] = 0;
        }
        for (int index = 0; index < 32; ++index)
        {
            this.columnHeights[index] = 0;
        }
        for (int index = 0; index < 12; ++index)
        {
            this.rowCounts[index] = 0;
        }
        this.softDropCount = 0;
        this.lockCount = 0;
        this.clearCount = 0;
        this.speedPercent = 0;
        this.extraLevels = 0;
    }
    public final void updateFallSpeed()
    {
        // The elapsed count is timer / 30 less clearCount, so timer 900 with clearCount 10 gives
        // 20.
        int comboSeconds = this.owner.timer / 30 - this.clearCount;
        // A negative count, or a negative clearCount, falls back to the unscaled fallLimit.
        if (comboSeconds < 0 || this.clearCount < 0)
        {
            this.fallAmount = this.fallLimit;
            return;
        }
        // With the special flag the phase advances half as fast, so 20 gives phase 1 instead of 2.
        // The phase is capped at 26, the last fallDelays index used.
        int phase = this.owner.hasSpecialFlag() ? (comboSeconds >> 4) : (comboSeconds >> 3);
        if (27 <= phase)
        {
            phase = 26;
        }
        // The table entry is a fraction of 256, so fallLimit 100 with entry 128 gives 50. Any
        // result at or below 0 becomes 1.
        this.fallAmount = (this.fallLimit * jp.calvotor.puyo15th.stage.StageSetup.fallDelays[phase]) >> 8;
        if (this.fallAmount <= 0)
        {
            this.fallAmount = 1;
        }
    }
}
