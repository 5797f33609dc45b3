package jp.calvotor.puyo15th.field;

/**
 * The CPU's tuning for one rule and level (0 weakest .. 8 strongest), copied into PuyoThinkData by
 * initialize. The tree holds no tuning data, so each value follows the level in the plainest way:
 * a stronger CPU plans longer chains, waits fewer frames before it moves and drops, and makes no
 * random weak picks.
 */
public final class ThinkParams {
    public int ruleMask;
    public int modeCode;
    public int maxDepth;
    public int baseDepth;
    public int minGarbage;
    public int bonusCount;
    public int bonusLevel;
    public int speedBase;
    public int speedLimit;
    public int speedCap;
    public int softDropSpeed;
    public int fallTimer;
    public int speedMultiplier;
    public int hurryDepth;
    public int bonusBase;
    public int bonusThreshold;
    public int[] tweakA = new int[128];
    public int[] tweakB = new int[128];

    /** Rule 0, the plain rule. */
    public final void applyRule0(int level) {
        applyLevel(level, 0);
    }

    /** Rule 3 (digging) and rule 10 (tasks): chains one step shorter, the field being mostly full. */
    public final void applyRule3(int level) {
        applyLevel(level, 0);
        baseDepth = Math.max(1, baseDepth - 1);
        maxDepth = Math.max(1, maxDepth - 1);
    }

    /** Rule 6: fires as soon as the planned garbage is reached. */
    public final void applyRule6(int level) {
        applyLevel(level, 0);
        ruleMask |= 4;
    }

    /**
     * Every other rule. type is the stage's limit; it leaves the tuning as it is.
     */
    public final void applyLevel(int level, int type) {
        if (level < 0) {
            level = 0;
        }
        int slow = 8 - level;
        baseDepth = 2 + level / 2;
        maxDepth = baseDepth + 1;
        hurryDepth = 1 + level / 3;
        minGarbage = level;
        bonusCount = 6 * (10 - level);
        bonusLevel = slow + 1;
        speedBase = slow * 4;
        speedLimit = slow * 2;
        speedCap = slow * 2;
        softDropSpeed = slow;
        fallTimer = 0;
        speedMultiplier = 50;
        bonusBase = 2 + level;
        bonusThreshold = 6;
        // Random weak picks (rule 64) only below level 4.
        ruleMask = level < 4 ? 64 : 0;
    }
}
