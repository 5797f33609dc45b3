/*
 * Tracks one player's score and statistics and pushes changes to GameContext.animationPool. In
 * addPieceScore, a level-based rate from spawnState is multiplied by a piece-based power, and the
 * product reaches the score through addScore and setScore. The stored score saturates at
 * Integer.MAX_VALUE, but only a value clamped to 99999999 is shown. chainCount caps at 999 and
 * displayScore at 9999, and several pool updates happen only for player index 0.
 */
package jp.calvotor.puyo15th.field;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.field.overlay.CounterPanel;

public final class ScoreBoard
{
    private PlayerData owner;
    public int lines;
    private int score;
    private int maxLevel;
    private int chainCount;
    private int displayScore;
    private int recordLevel;
    private int bonus;
    private int peak;
    private int maxChain;
    public int totalScore;
    public int lastGain;
    public int gainRate;
    public int attackPower;
    public int pieceCount;
    public int[] rowScores;
    public int[] columnScores;
    public int holdScore;
    public int bestScore;
    public int clearMask;
    public int levelCount;
    public int stageCount;
    public boolean finished;
    public int bonusLevel;
    public int penalty;
    public int peakValue;
    public int totalVanish;
    public boolean allClear;
    public int allClearCount;
    public int maxChainGap;
    public int feverCount;
    public int turnCount;
    public int result;
    /**
     * Limits a value to eight digits for display, so 123456789 becomes 99999999. Smaller and
     * negative values pass through unchanged.
     */
    public static int clampScore(int value)
    {
        if (99999999 < value)
        {
            return 99999999;
        }
        return value;
    }
    public ScoreBoard(PlayerData owner)
    {
        this.owner = owner;
        this.rowScores = new int[6];
        this.columnScores = new int[6];
    }
    public final void reset()
    {
        this.score = 0;
        this.lines = 0;
        this.totalScore = 0;
        this.lastGain = 0;
        this.gainRate = 0;
        this.attackPower = 0;
        this.pieceCount = 0;
        for (int index = 0; index < 6; ++index)
        {
            this.rowScores[index] = 0;
            this.columnScores[index] = 0;
        }
        this.holdScore = 0;
        this.bestScore = 0;
        this.clearMask = 0;
        this.levelCount = 0;
        this.stageCount = 0;
        this.finished = false;
        this.maxLevel = 0;
        this.bonusLevel = 0;
        this.penalty = 0;
        this.peakValue = 0;
        this.totalVanish = 0;
        this.allClear = false;
        this.allClearCount = 0;
        this.maxChainGap = 0;
        this.feverCount = 0;
        this.turnCount = 0;
        this.chainCount = 0;
        this.displayScore = 0;
        this.recordLevel = 0;
        this.bonus = 0;
        this.peak = 0;
        this.maxChain = 0;
    }
    /**
     * Stores the raw score but sends the clamped one, so getScore can exceed what is shown.
     */
    public final void setScore(int score)
    {
        this.score = score;
        GameContext.animationPool.setScore(this.owner.playerIndex, clampScore(this.score));
    }
    /**
     * maxLevel tracks the highest levelCount in every case; recordLevel does so only when
     * percentage is false.
     */
    public final void updateRecord(boolean percentage)
    {
        if (this.maxLevel < this.levelCount)
        {
            this.maxLevel = this.levelCount;
            if (this.owner.playerIndex == 0)
            {
                GameContext.animationPool.setMaxLevel(this.maxLevel);
            }
        }
        if (!percentage && this.recordLevel < this.levelCount)
        {
            this.recordLevel = this.levelCount;
        }
    }
    public final int getScore()
    {
        return this.score;
    }
    /**
     * Overwrites the statistics with fixed end values, one step higher when percentage is true. A
     * score already at 99999999 moves to Integer.MAX_VALUE; otherwise the score becomes 99999999
     * or 99999998. Chain counts become 999 or 998, levels 19 or 18, and bonus 9999 or 9998.
     */
    public final void finishGame(boolean percentage)
    {
        int targetScore;
        if (percentage)
        {
            if (this.score >= 99999999)
            {
                targetScore = Integer.MAX_VALUE;
            }
            else
            {
                targetScore = 99999999;
            }
        }
        else
        {
            targetScore = 99999998;
        }
        this.setScore(targetScore);
        this.setChainCount(percentage ? 999 : 998);
        this.maxLevel = percentage ? 19 : 18;
        if (this.owner.playerIndex == 0)
        {
            GameContext.animationPool.setMaxLevel(this.maxLevel);
        }
        this.bonus = percentage ? 9999 : 9998;
        this.displayScore = this.bonus;
        if (this.displayScore > 9999)
        {
            this.displayScore = 9999;
        }
        if (this.owner.playerIndex == 0)
        {
            GameContext.animationPool.setDisplayScore(this.displayScore);
        }
    }
    /**
     * Saturates instead of wrapping: with score at Integer.MAX_VALUE minus 5, adding 10 gives
     * Integer.MAX_VALUE.
     */
    public final void addScore(int value)
    {
        this.setScore((Integer.MAX_VALUE - this.score < value) ? Integer.MAX_VALUE : this.score + value);
    }
    public final int getDisplayScore()
    {
        return this.displayScore;
    }
    /**
     * Caps the count at 999 before storing it, so 1200 becomes 999.
     */
    public final void setChainCount(int count)
    {
        this.chainCount = count;
        if (this.chainCount > 999)
        {
            this.chainCount = 999;
        }
        if (this.owner.playerIndex == 0)
        {
            GameContext.animationPool.setPhase2(this.chainCount);
        }
    }
    public final int getChainCount()
    {
        return this.chainCount;
    }
    public final int getBonus()
    {
        return this.bonus;
    }
    public final int getPeak()
    {
        return this.peak;
    }
    public final int getMaxChain()
    {
        return this.maxChain;
    }
    /**
     * Counts the set bits in the low five bits of clearMask and keeps the largest count seen. For
     * example, clearMask 22 (binary 10110) gives 3.
     */
    public final void updateMaxChain()
    {
        int depth = 0;
        for (int colIndex = 0; colIndex < 5; ++colIndex)
        {
            if ((this.clearMask & 1 << colIndex) != 0)
            {
                depth += 1;
            }
        }
        if (this.maxChain < depth)
        {
            this.maxChain = depth;
        }
    }
    public final int getAllClearCount()
    {
        return this.allClearCount;
    }
    public final void setAllClearCount(int count)
    {
        this.allClearCount = count;
    }
    public final int getMaxLevel()
    {
        return this.maxLevel;
    }
    public final int getRecordLevel()
    {
        return this.recordLevel;
    }
    public final void addPieceScore()
    {
        // chainLevel is capped at 24 to fit levelTable's rows and must be at least 1, since row
        // chainLevel - 1 is read. Column 1 is read in fever mode.
        int chainLevel = this.levelCount + this.owner.spawnState.extraLevels;
        if (chainLevel > 24)
        {
            chainLevel = 24;
        }
        // gainRate is fixed point with five fractional bits. The old rate times 32 plus the table
        // entry is scaled by speedPercent and then clamped to 32..31968, which is 1 to 999 whole.
        // For example, rate 0, entry 100 and speedPercent 50 give 150.
        this.gainRate = this.gainRate << 5;
        this.gainRate += this.owner.spawnState.levelTable[chainLevel - 1][(this.owner.chainController.feverMode ? 1 : 0)];
        this.gainRate = this.gainRate * (100 + this.owner.spawnState.speedPercent) / 100;
        if (this.gainRate > 31968)
        {
            this.gainRate = 31968;
        }
        else if (this.gainRate < 32)
        {
            this.gainRate = 32;
        }
        // Under display flag 65536, power is pieceCount times 10 times the multiplier. Otherwise
        // it is (pieceCount + holdScore) * 10, so 4 and 2 give 60. Power is capped at 9990.
        this.attackPower = this.owner.hasDisplayFlag(65536) ? (this.pieceCount * 10 * this.owner.speedParams.multiplier) : ((this.pieceCount + this.holdScore) * 10);
        if (this.attackPower > 9990)
        {
            this.attackPower = 9990;
        }
        // Dropping the five fractional bits gives the gain: 60 * 150 >> 5 = 281. The largest
        // product, 9990 * 31968 = 319360320, still fits in an int.
        this.lastGain = this.attackPower * this.gainRate >> 5;
        this.totalScore += this.lastGain;
        this.addScore(this.lastGain);
        // bonus and displayScore both grow by pieceCount, but only displayScore is capped at 9999.
        this.bonus += this.pieceCount;
        this.displayScore += this.pieceCount;
        if (this.displayScore > 9999)
        {
            this.displayScore = 9999;
        }
        if (this.owner.playerIndex == 0)
        {
            GameContext.animationPool.setDisplayScore(this.displayScore);
        }
        // peak keeps the largest pieceCount seen in any call.
        if (this.peak < this.pieceCount)
        {
            this.peak = this.pieceCount;
        }
    }
    public final void showResult()
    {
        // Sends the power and the whole part of gainRate, for example 150 >> 5 = 4.
        GameContext.animationPool.showGain(this.owner.playerIndex, this.attackPower, this.gainRate >> 5);
        CounterPanel.setSpriteStates(GameContext.animationPool, this.owner.playerIndex, 1);
    }
}
