/*
 * Drives one attack effect for its owning PlayerData as a state machine that advances once per
 * update call. start arms state 1 with a countdown; when the countdown runs out, a hit effect and
 * a sound chosen by power are played. An attack on the owner's own side then moves to state 3 or
 * 4, which settle the owner's gridState. An attack on another side moves that side's pending
 * values and ends in state 5. isActive is false for states 0, 5 and 6.
 */
package jp.calvotor.puyo15th.field;

import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.app.context.GameContext;

public final class FireEffect
{
    private int target;
    private int state;
    private boolean isLocal;
    private int power;
    private int timer;
    /**
     * Zeroed by reset and start, and read only by the early-return check in update.
     */
    private int delay;
    private int pieceCount;
    private final PlayerData owner;

    public FireEffect(PlayerData owner)
    {
        this.owner = owner;
    }

    public final void reset()
    {
        target = 0;
        state = 0;
        isLocal = false;
        power = 0;
        pieceCount = 0;
        timer = 0;
        delay = 0;
    }

    public final void setState(int value)
    {
        if (DebugLog.enabled)
        {
            DebugLog.log("攻撃魔法状態変更(" + (owner.playerIndex + 1) + "P側, target=(" + (target + 1) + "P) : " + state + " -> " + value + " (FireEffData#changeStatePUYO_FIRE_ST(int))");
        }

        state = value;
    }

    public final void start(int targetEnemy, boolean attacker, int attackPower, int piecesOrSeed, int duration)
    {
        target = targetEnemy;
        state = 1;
        isLocal = attacker;
        power = attackPower;
        pieceCount = piecesOrSeed;
        timer = duration;
        delay = 0;
    }

    public final boolean isActive()
    {
        return (state != 0) && (state != 5) && (state != 6);
    }

    public final boolean isLocalSide()
    {
        return isLocal;
    }

    public final int getTimer()
    {
        return timer;
    }

    public final void update()
    {
        // The post-decrement means update returns early only while delay was positive before this
        // call.
        if (delay-- > 0)
        {
            return;
        }

        PlayerData enemy = GameContext.stages[target];

        switch (state)
        {
            case 0:
                return;
            case 1:
                if (timer > 0)
                {
                    timer--;
                    return;
                }

                // Power is capped at 7 for the sound choice: 0 to 3 play effect 16, 4 to 6 play
                // effects 13 to 15 (power 5 plays 14), and 7 or more plays 29.
                int level = power;

                if (level > 7)
                {
                    level = 7;
                }

                GameContext.effectPool.playHitEffect(target);

                if (level >= 7)
                {
                    GameContext.resourceLoader.getSoundControl().playSe(29);
                }
                else if (level < 4)
                {
                    GameContext.resourceLoader.getSoundControl().playSe(16);
                }
                else
                {
                    GameContext.resourceLoader.getSoundControl().playSe(13 + (level - 4));
                }

                if (isLocal)
                {
                    // Leaving for state 3 needs only one of the two clamped counts to be
                    // nonnegative, while state 4 leaves for 3 only when both are.
                    if ((owner.gridState.clampedCount(0) >= 0) || (owner.gridState.clampedCount(1) >= 0))
                    {
                        setState(3);
                        return;
                    }

                    if (owner.gridState.hasPending())
                    {
                        timer = 0;
                        setState(4);
                        return;
                    }

                    setState(3);
                    return;
                }

                // Marks column 7 of the target side with 32 per level, up to 224 at level 7, and
                // restarts that column's timer.
                enemy.chainController.columnOffsets[7] = (level * 32);
                enemy.chainController.columnTimers[7] = 0;

                if (!enemy.chainController.feverMode)
                {
                    // Outside fever mode, slot 1 of offsets, counts and clamped is folded into
                    // slot 0 through addClamped and then zeroed.
                    Garbage gridState = enemy.gridState;
                    gridState.offsets[0] = Garbage.addClamped(gridState.offsets[0], gridState.offsets[1]);
                    gridState.offsets[1] = 0;
                    gridState.counts[0] = Garbage.addClamped(gridState.counts[0], gridState.counts[1]);
                    gridState.counts[1] = 0;
                    gridState.clamped[0] = Garbage.addClamped(gridState.clamped[0], gridState.clamped[1]);
                    gridState.clamped[1] = 0;
                }

                enemy.gridState.prepare();
                GameContext.effectPool.updateGarbageView(enemy.playerIndex);

                setState(5);
                timer = 0;
                return;
            case 3:
                if (!owner.chainController.feverMode)
                {
                    PlayerData self = owner;

                    // Outside fever mode, the counter effect plays only while speedParams is
                    // active and its value is still below stepCount.
                    if ((self.speedParams.active != 0) && (self.speedParams.value < self.speedParams.stepCount))
                    {
                        GameContext.effectPool.playCounterEffect(self.playerIndex);
                        self.pendingAttack.clear();
                        self.pendingAttack.vy = 16;
                        self.pendingAttack.x = 1;
                    }
                }

                // A negative count in either slot is replaced by its clamped value in offsets, and
                // the count itself is zeroed.
                if (owner.gridState.counts[0] < 0)
                {
                    owner.gridState.offsets[0] = (owner.gridState.clampedCount(0));
                    owner.gridState.counts[0] = 0;
                }

                if (owner.gridState.counts[1] < 0)
                {
                    owner.gridState.offsets[1] = (owner.gridState.clampedCount(1));
                    owner.gridState.counts[1] = 0;
                }

                // Positive only when the total is negative. A budget of 0 or less finishes the
                // effect in state 5, and a positive budget is added to scoreBonus and spawned,
                // leaving the effect idle in state 0.
                int spawnBudget = -owner.gridState.total();

                if (spawnBudget <= 0)
                {
                    owner.gridState.prepare();
                    GameContext.effectPool.updateGarbageView(owner.playerIndex);
                    setState(5);
                    timer = 0;
                    owner.gridState.release();
                }
                else
                {
                    owner.gridState.scoreBonus += spawnBudget;
                    owner.gridState.clearCounts();
                    owner.gridState.prepare();
                    GameContext.effectPool.updateGarbageView(owner.playerIndex);
                    int x;
                    int y;

                    // The spawn origin depends on whether the rule is 11.
                    if (GameContext.slotStore.getRule() == 11)
                    {
                        x = 131072;
                        y = -65536;
                    }
                    else
                    {
                        x = 393216;
                        y = 0;
                    }

                    owner.gridState.spawn(spawnBudget, x, y, power, pieceCount);
                    setState(0);
                }

                break;
            case 4:
                if ((owner.gridState.clampedCount(0) >= 0) && (owner.gridState.clampedCount(1) >= 0))
                {
                    setState(3);
                    return;
                }

                // timer is 0 on entry from state 1, so while values are still pending the effect
                // waits at most eight calls and moves to state 3 on the ninth.
                timer++;

                if (owner.gridState.hasPending() && (timer <= 8))
                {
                    return;
                }

                setState(3);
                return;
            default:
                break;
        }
    }
}
