/*
 * Produces the next piece value for one falling pair, either by walking a supplied sequence in a
 * cycle or by reading shared shuffled lookup tables. initialize fills tables 0 to 2 with values
 * taken modulo a color count and shuffles each 16-entry block. nextFromTable then maps an entry
 * through bagOrder to a value from 1 upward. Flags 8 and 4 on the owner's field switch each method
 * to another source and are cleared when that source runs out. All instances share the static
 * tables, so initialize must run before the first draw. In some modes, wrapping past 256 entries
 * calls initialize(2) again.
 */
package jp.calvotor.puyo15th.field;

import jp.calvotor.puyo15th.app.context.GameContext;

public final class PieceRandomizer
{
    /**
     * bagOrder has five slots, so every value drawn from tables 0 to 2 (at most 4) has a slot.
     */
    private static int[] bagOrder;
    private static int bagSize;
    private static int[][] randomTables;
    private FallingPair owner;
    private int[] bagTable;
    public int colorCount;
    public int bagPosition;
    public int tablePosition;
    public int tableLimit;
    private int[] bagSequence;
    public PieceRandomizer(FallingPair fallingPair)
    {
        this.owner = fallingPair;
    }
    /**
     * Allocates the shared arrays once; they hold zeros until initialize fills them.
     */
    static 
    {
        bagOrder = new int[5];
        randomTables = new int[4][];
        for (int index = 0; index < 4; ++index)
        {
            randomTables[index] = new int[256];
        }
    }
    public static void initialize(int playerCount)
    {
        int index;
        // A two-player call keeps the current bagOrder, so the rebuild from nextFromTable
        // reshuffles the tables without changing the slot mapping. Other counts reset bagOrder to
        // identity, and a single player also shuffles it.
        if (playerCount != 2)
        {
            for (index = 0; index < bagOrder.length; ++index)
            {
                bagOrder[index] = index;
            }
            if (playerCount == 1)
            {
                int slotIndex;
                int swapValue;
                for (index = 0; index < bagOrder.length; ++index)
                {
                    swapValue = bagOrder[index];
                    // Swaps each position with a random one, which may be itself.
                    slotIndex = jp.calvotor.puyo15th.math2.RandomUtil.nextStaticInt(bagOrder.length);
                    bagOrder[index] = bagOrder[slotIndex];
                    bagOrder[slotIndex] = swapValue;
                }
            }
        }
        int sizeValue = 3;
        // Rule 11 lowers the base modulus from 3 to 2, so the three tables hold 0..1, 0..2 and
        // 0..3 instead of 0..2, 0..3 and 0..4. nextFromTable subtracts the matching 2 instead of
        // 3.
        if (GameContext.slotStore.getRule() == 11)
        {
            sizeValue = 2;
        }
        for (index = 0; index < 256; ++index)
        {
            randomTables[0][index] = index % sizeValue;
            randomTables[1][index] = index % (sizeValue + 1);
            randomTables[2][index] = index % (sizeValue + 2);
        }
        for (index = 0; index <= 2; ++index)
        {
            int rangeValue;
            int swapValue;
            int outerIndex;
            for (rangeValue = 0; rangeValue < 16; ++rangeValue)
            {
                for (swapValue = 0; swapValue < 16; ++swapValue)
                {
                    // Both ends of each swap stay inside block rangeValue, so each 16-entry block
                    // keeps its own mix of values. For example, block 0 of table 0 keeps six 0s,
                    // five 1s and five 2s.
                    outerIndex = rangeValue * 16 + jp.calvotor.puyo15th.math2.RandomUtil.nextStaticInt(16);
                    int innerIndex = rangeValue * 16 + jp.calvotor.puyo15th.math2.RandomUtil.nextStaticInt(16);
                    int randomValue = randomTables[index][outerIndex];
                    randomTables[index][outerIndex] = randomTables[index][innerIndex];
                    randomTables[index][innerIndex] = randomValue;
                }
            }
        }
        if (playerCount != 2)
        {
            boolean differenceFlag = false;
            int firstValue = randomTables[0][0];
            // Compares entries 1 to 3 with entry 0. If all four opening draws would be equal,
            // entry 0 moves by one: a value above 0 drops and 0 rises to 1, staying in range.
            for (sizeValue = 1; sizeValue < 4; ++sizeValue)
            {
                if (firstValue != randomTables[0][sizeValue])
                {
                    differenceFlag = true;
                }
            }
            if (!differenceFlag)
            {
                if (firstValue > 0)
                {
                    randomTables[0][0] = firstValue - 1;
                }
                else
                {
                    randomTables[0][0] = firstValue + 1;
                }
            }
            // Copies the first four entries of table 0 into tables 1 and 2, so the opening draws
            // agree whatever the color count. Values from table 0 fit both wider ranges.
            for (sizeValue = 0; sizeValue < 4; ++sizeValue)
            {
                randomTables[1][sizeValue] = randomTables[0][sizeValue];
                randomTables[2][sizeValue] = randomTables[0][sizeValue];
            }
        }
    }
    /**
     * Sets bagSequence and bagTable to null, so setBagSequence must be called again before
     * nextFromBag draws without flag 8.
     */
    public final void reset()
    {
        this.colorCount = 0;
        this.bagPosition = 0;
        this.tablePosition = 0;
        this.bagSequence = null;
        this.bagTable = null;
        this.tableLimit = 0;
    }
    public final void setBagSequence(int[] sequence)
    {
        this.bagSequence = sequence;
    }
    /**
     * Returns the entry at bagPosition and then advances it. Without flag 8 the sequence repeats:
     * with four entries, position 3 returns entry 3 and wraps to 0.
     */
    public final int nextFromBag()
    {
        int pieceValue;
        if (this.owner.getField().hasFlag(8))
        {
            pieceValue = this.bagTable[this.bagPosition++];
            // A table shorter than 16 entries is read only once. Flag 8 clears when bagPosition
            // reaches tableLimit, so later calls read bagSequence. A longer table wraps modulo
            // tableLimit instead.
            if (this.tableLimit < 16)
            {
                if (this.tableLimit <= this.bagPosition)
                {
                    this.owner.getField().clearFlags(8);
                }
                return pieceValue;
            }
            if (this.bagPosition < this.tableLimit)
            {
                return pieceValue;
            }
            this.bagPosition %= this.tableLimit;
        }
        else
        {
            pieceValue = this.bagSequence[this.bagPosition++];
            if (this.bagPosition < this.bagSequence.length)
            {
                return pieceValue;
            }
            this.bagPosition %= this.bagSequence.length;
        }
        return pieceValue;
    }
    public final int nextFromTable()
    {
        // With flag 4 set, draws come from table 3 in order, and the flag clears once
        // tablePosition reaches bagSize. The result is the entry plus 1.
        if (this.owner.getField().hasFlag(4))
        {
            int tableIndex = randomTables[3][this.tablePosition++];
            if (this.tablePosition >= bagSize)
            {
                this.owner.getField().clearFlags(4);
            }
            if (this.tablePosition >= 256)
            {
                this.tablePosition = 0;
            }
            return tableIndex + 1;
        }
        // The table index is colorCount minus the base modulus. Under the default rule, four
        // colors read table 1 (values 0..3) and return that slot's bagOrder value plus 1.
        int safe = (GameContext.slotStore.getRule() == 11) ? (this.colorCount - 2) : (this.colorCount - 3);
        int slotIndex = randomTables[safe][this.tablePosition++];
        // After 256 draws the position wraps to 0. In modes 1 to 4 the tables are also rebuilt
        // with initialize(2).
        if (this.tablePosition >= 256)
        {
            this.tablePosition = 0;
            safe = GameContext.slotStore.getMode();
            if (safe == 2 || safe == 3 || safe == 4 || safe == 1)
            {
                initialize(2);
            }
        }
        return bagOrder[slotIndex] + 1;
    }
}
