/*
 * A cell of the field grid, built on Block, that holds its grid position, its current and queued
 * sprite actions, a four-slot line buffer and a set of animation values. init prepares a cell,
 * reset5 empties it, and copyFrom duplicates the per-cell state into another instance. sendGarbage
 * walks the chain of cells reached through neighbour link 0, lowering each cell's speed, and
 * recurses sideways through links 3 and 2 with a scaled amount. playDropSound writes into the
 * owner's shared columnOffsets and columnTimers arrays and plays one of two sound effects.
 */
package jp.calvotor.puyo15th.field;

import jp.calvotor.puyo15th.field.sprite.StateAction;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.math.FixedMath;
import jp.calvotor.puyo15th.math.SinTable;

public final class FieldPlayer extends Block
{
    public int column;
    public int row;
    public int lane;
    public StateAction sprite;
    public StateAction nextSprite;
    public int comboCount;
    /**
     * Loaded from lineBuffer[0] by startWait and zeroed by reset5.
     */
    public int fallTimer;
    /**
     * The scale, brightness, alpha and speed values are all set back to 4096 by resetTimers.
     */
    public int xScale;
    public int yScale;
    public int brightness;
    public int alpha;
    /**
     * Lowered by sendGarbage and sendGarbageAlt, which never let it drop below 81.
     */
    public int speed;
    public int rotation;
    /**
     * Nonzero while a swing is running; updateSwing shrinks it each call and zeroes it, together
     * with rotation and amplitude, once it reaches 8 or less.
     */
    public int swing;
    public int amplitude;
    /**
     * Holds the value state2 had before the most recent setState2 call.
     */
    private int prevState;
    private int state2;
    private PuyoFieldManager owner;
    /**
     * Always four slots long, since the constructor allocates four and copyFrom and reset5 loop
     * over the source's own length.
     */
    public int[] lineBuffer;
    public boolean floating;

    public FieldPlayer(PuyoFieldManager owner)
    {
        this.owner = owner;
        lineBuffer = new int[4];
    }

    public static void resetPlayer(FieldPlayer player)
    {
        player.reset5();
    }

    /**
     * Copies value by value into dst's own lineBuffer, so the two cells never share one array,
     * while sprite and nextSprite end up referring to the same objects; owner and floating are
     * left unchanged.
     */
    public static void copyFrom(FieldPlayer src, FieldPlayer dst)
    {
        dst.state = src.state;
        dst.flags = src.flags;
        dst.prevState = src.prevState;
        dst.state2 = src.state2;
        dst.column = src.column;
        dst.row = src.row;
        dst.lane = src.lane;
        dst.sprite = src.sprite;
        dst.nextSprite = src.nextSprite;

        for (int i = 0; i < src.lineBuffer.length; i++)
        {
            dst.lineBuffer[i] = src.lineBuffer[i];
        }

        dst.comboCount = src.comboCount;
        dst.fallTimer = src.fallTimer;
        dst.xScale = src.xScale;
        dst.yScale = src.yScale;
        dst.brightness = src.brightness;
        dst.alpha = src.alpha;
        dst.speed = src.speed;
        dst.rotation = src.rotation;
        dst.swing = src.swing;
        dst.amplitude = src.amplitude;
    }

    private FieldPlayer getLink(int directionIndex)
    {
        return (FieldPlayer) neighbors[directionIndex];
    }

    /**
     * Writes only into a column whose offset is still 0, so a value already pending in that column
     * is kept, and the column's timer restarts only when the write happens.
     */
    private void setSlot(int columnIndex, int value)
    {
        if (owner.columnOffsets[columnIndex] == 0)
        {
            owner.columnOffsets[columnIndex] = value;
            owner.columnTimers[columnIndex] = 0;
        }
    }

    @Override
    protected final boolean isConnectable()
    {
        // Because extra >> 3 is used as the row index in sendGarbage, this holds when that index
        // is 3 or more.
        return extra >= 24;
    }

    @Override
    protected final boolean isMovable()
    {
        return ((FieldPlayer) neighbors[1]).row >= -6;
    }

    /**
     * Bit 128 is always set on top of baseState. setState2(3) moves the old state2 into prevState,
     * and setupNext(8) matches neither 9 nor 4, so nextSprite always starts out null.
     */
    public final void init(int baseState, int column, int row, int spriteId, int line0, int line1, int line2)
    {
        state = (baseState | 128);
        flags = 0;
        setState2(3);
        this.column = column;
        this.row = row;
        resetTimers();
        sprite = GameContext.settings.getAction(spriteId);
        lineBuffer[0] = line0;
        lineBuffer[1] = line1;
        lineBuffer[2] = line2;
        lineBuffer[3] = 0;
        setupNext(8);
    }

    /**
     * Rotation runs on a 4096-step circle and wraps through the mask, for example 3584 + 1024 =
     * 4608 becomes 512. Swing decays by 240/256 on each call, so 100 becomes 93 and then 87, and
     * the motion stops once swing is 8 or less.
     */
    public final void updateSwing(boolean clockwise)
    {
        if (swing == 0)
        {
            return;
        }

        amplitude = swing * 32 * SinTable.sin(rotation) >> 9;
        rotation += (!clockwise) ? 512 : 1024;
        rotation &= 4095;
        swing = 240 * swing >> 8;

        if (swing <= 8)
        {
            amplitude = 0;
            swing = 0;
            rotation = 0;
        }
    }

    public final void setState2(int value)
    {
        prevState = state2;
        state2 = value;
    }

    /**
     * Only 9 and 4 pick a sprite: 9 chooses action 22 for types 9 to 13, and 4 chooses action 23
     * for types 14 and up. Any other value, or any other type, leaves nextSprite null.
     */
    public final void setupNext(int terminatorType)
    {
        if (terminatorType == 9)
        {
            int type = getType();

            if (9 <= type && type <= 13)
            {
                nextSprite = GameContext.settings.getAction(22);
            }
            else
            {
                nextSprite = null;
            }

            return;
        }

        if (terminatorType == 4)
        {
            if (getType() >= 14)
            {
                nextSprite = GameContext.settings.getAction(23);
            }
            else
            {
                nextSprite = null;
            }

            return;
        }

        nextSprite = null;
    }

    public final void sendGarbage(int amount)
    {
        // From 112 up, extra >> 3 is 14 or more and the loop would have no index left below 15.
        if (extra >= 112)
        {
            return;
        }

        FieldPlayer cur = getLink(0);
        // Starts one row past this cell's own row, so with extra = 40 (row 5) the walk covers
        // indices 6 to 14, which is at most nine cells.
        int index = (extra >> 3) + 1;

        for (; index < 15; index++)
        {
            if (cur.state == 0)
            {
                break;
            }

            int type = cur.getType();

            // An empty cell or a cell of type 14 or higher ends the walk.
            if (type >= 14)
            {
                break;
            }

            cur.speed -= amount;

            if (cur.speed < 81)
            {
                cur.speed = 81;
            }

            // The sideways spread happens only for cells whose state2 is 0 or 2, and only while
            // the scaled amount is still at least 204.
            if ((cur.state2 == 0) || (cur.state2 == 2))
            {
                int scaled = FixedMath.mul(1966, amount);

                if (scaled >= 204)
                {
                    if ((cur.flags & 8) != 0)
                    {
                        // Flag 4 on the side cell is cleared for the length of the recursive call,
                        // so any check of flag 4 on that cell during the recursion sees it unset;
                        // the flag is set again afterwards.
                        FieldPlayer link = cur.getLink(3);
                        link.clearFlags(4);
                        link.getLink(1).sendGarbage(scaled);
                        link.setFlags(4);
                    }
                    if ((cur.flags & 4) != 0)
                    {
                        FieldPlayer link = cur.getLink(2);
                        link.clearFlags(8);
                        link.getLink(1).sendGarbage(scaled);
                        link.setFlags(8);
                    }
                }
            }

            // The amount shrinks through FixedMath.mul at every step, and the walk stops as soon
            // as it falls below 204, so the recursion depth is bounded.
            amount = FixedMath.mul(2785, amount);

            if (amount < 204)
            {
                break;
            }

            cur = cur.getLink(0);
        }
    }

    /**
     * Works the same way as sendGarbage, except the walk ends at the side's fieldTimers.level
     * instead of 15 and the cell state is read through getState().
     */
    public final void sendGarbageAlt(int amount)
    {
        if (extra >= 112)
        {
            return;
        }

        FieldPlayer cur = getLink(0);
        int index = (extra >> 3) + 1;

        for (; index < owner.getSide().fieldTimers.level; index++)
        {
            if (cur.getState() == 0)
            {
                break;
            }

            int type = cur.getType();

            if (type >= 14)
            {
                break;
            }

            cur.speed -= amount;

            if (cur.speed < 81)
            {
                cur.speed = 81;
            }

            if ((cur.state2 == 0) || (cur.state2 == 2))
            {
                int scaled = FixedMath.mul(1966, amount);

                if (scaled >= 204)
                {
                    if ((cur.flags & 8) != 0)
                    {
                        FieldPlayer link = cur.getLink(3);
                        link.clearFlags(4);
                        link.getLink(1).sendGarbageAlt(scaled);
                        link.setFlags(4);
                    }
                    if ((cur.flags & 4) != 0)
                    {
                        FieldPlayer link = cur.getLink(2);
                        link.clearFlags(8);
                        link.getLink(1).sendGarbageAlt(scaled);
                        link.setFlags(8);
                    }
                }
            }

            amount = FixedMath.mul(2785, amount);

            if (amount < 204)
            {
                break;
            }

            cur = cur.getLink(0);
        }
    }

    public final boolean checkFinished()
    {
        return owner.getSide().hasSpecialFlag();
    }

    public final int getPrevState()
    {
        return prevState;
    }

    public final int getState2()
    {
        return state2;
    }

    public final void reset5()
    {
        // propagateFlags runs only when some flag is set, and it runs before state and the sprites
        // are cleared.
        if (flags != 0)
        {
            propagateFlags();
        }

        state = 0;
        prevState = 0;
        state2 = 0;
        sprite = null;
        nextSprite = null;

        for (int i = 0; i < lineBuffer.length; i++)
        {
            lineBuffer[i] = 0;
        }

        fallTimer = 0;
        resetTimers();
    }

    /**
     * Restores the neutral animation values, with every scale at 4096 and the swing stopped.
     */
    public final void resetTimers()
    {
        comboCount = 0;
        xScale = 4096;
        yScale = 4096;
        speed = 4096;
        alpha = 4096;
        brightness = 4096;
        rotation = 0;
        swing = 0;
        amplitude = 0;
    }

    public final int getPlayerIndex()
    {
        return owner.getSide().playerIndex;
    }

    public final boolean isChainReady()
    {
        return owner.hasStateFlag(4);
    }

    public final void setFloating(boolean floating)
    {
        this.floating = floating;
    }

    /** Starts the count-down of a waiting cell from the wait just stored in lineBuffer[0]. */
    public final void startWait()
    {
        fallTimer = lineBuffer[0];
    }

    public final void applyNext()
    {
        sprite = nextSprite;
    }

    /**
     * setState2(0) keeps the previous state2 in prevState. The queued sprite becomes the current
     * one, and the first two line slots are cleared while slot 2 is kept.
     */
    public final void resetAfterFall()
    {
        setState2(0);
        super.clearMark();
        sprite = nextSprite;
        lineBuffer[0] = 0;
        lineBuffer[1] = 0;
    }

    public final void playDropSound()
    {
        // Stage 18 forces the special sound for every type, and otherwise only types 8 to 13 get
        // it.
        boolean useSpecialSound = owner.getSide().stage == 18;

        switch (getType())
        {
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                useSpecialSound = true;
                break;
            default:
                break;
        }

        // col = extra & 7 is 0..7. The side slots get 64 and the centre slot gets 128. The side
        // writes only ever land in columns 1..6.
        if (useSpecialSound)
        {
            int col = extra & 7;
            setSlot(col, 128);

            if (col > 1)
            {
                setSlot(col - 1, 64);
            }

            if (col < 6)
            {
                setSlot(col + 1, 64);
            }

            GameContext.resourceLoader.getSoundControl().playSe(12);
        }
        else
        {
            GameContext.resourceLoader.getSoundControl().playSe(9);
        }
    }
}
