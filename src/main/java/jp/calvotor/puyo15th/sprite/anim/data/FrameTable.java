package jp.calvotor.puyo15th.sprite.anim.data;

/**
 * Layout tables of the result screens (ResultView modes 3, 7 and 8) and the animation pairs they
 * switch between. The tables themselves are not in the tree: these are placeholder layouts in the
 * format of ResultView's own tables, naming animations of PlayField's blocks[5] that the
 * placeholder art must hold.
 *
 * A layout has one table per sprite group (labels, digit sprites, boxes, number fields); each row
 * is {animation, playing, frame, priority, target, kind, repeat} as SpriteLayout.applyLayout reads
 * it, and a row starting with -1 skips one sprite.
 */
public interface FrameTable
{
    /* ----------------------------------------------------------------
        Animation pairs: entry 0 focused (or opening), entry 1 dimmed (or idle).
       ---------------------------------------------------------------- */

    /** Label 6 of the score result: opening, then idle. */
    int pairIndexAlt[] = { 246, 247 };

    /** The two buttons of the final result. */
    int indexPairA[] = { 82, 83 };

    /** Column labels of the score result, one pair per column. */
    int frameRowsA[][] =
    {
        { 56, 57 }, { 58, 59 }, { 60, 61 }, { 62, 63 },
    };

    /* ----------------------------------------------------------------
        Mode 3, score result: four columns, each a box on layers 1..4
        holding its label and icon; the dial and banners on layer 0.
       ---------------------------------------------------------------- */

    int[][] scoreLabels =
    {
        { 53, 0, 0, 3, 0, 0, 0 }, { 49, 0, 0, 3, 0, 0, 0 }, { 54, 0, 0, 2, 0, 0, 0 }, { -1 }, { -1 },
        { 55, 0, 0, 1, 0, 0, 0 }, { 246, 1, 0, 3, 0, 0, 0 },
    };

    /** Without the opening banner (label 5). */
    int[][] scoreLabelsB =
    {
        { 53, 0, 0, 3, 0, 0, 0 }, { 49, 0, 0, 3, 0, 0, 0 }, { 54, 0, 0, 2, 0, 0, 0 }, { -1 }, { -1 },
        { -1 }, { 246, 1, 0, 3, 0, 0, 0 },
    };

    int[][] scoreColumns =
    {
        { 57, 0, 0, 2, 0, 1, 0 }, { 59, 0, 0, 2, 1, 1, 0 }, { 61, 0, 0, 2, 2, 1, 0 }, { 63, 0, 0, 2, 3, 1, 0 },
        { 67, 0, 0, 3, 0, 1, 0 }, { 67, 0, 0, 3, 1, 1, 0 }, { 67, 0, 0, 3, 2, 1, 0 }, { 67, 0, 0, 3, 3, 1, 0 },
    };

    int[][] scoreBoxes =
    {
        { 65, 0, 0, 1, 1, 0, 0 }, { 65, 0, 0, 1, 2, 0, 0 }, { 65, 0, 0, 1, 3, 0, 0 }, { 65, 0, 0, 1, 4, 0, 0 },
        { 248, 1, 0, 1, 0, 0, 0 },
    };

    int stateTableC[][][] = { scoreLabels, scoreColumns, scoreBoxes, null };
    int stateTableD[][][] = { scoreLabelsB, scoreColumns, scoreBoxes, null };

    /* ----------------------------------------------------------------
        Mode 7, record result: 22 character slots in box 3 (whose
        animation moves the grid), their badges in box 5, the cells in
        box 4, and three record rows (boxes 6..8 on layers 2..4).
       ---------------------------------------------------------------- */

    int[][] recordLabels = { { 69, 0, 0, 3, 0, 0, 0 } };

    int[][] recordSlots = { { 70, 0, 0, 2, 3, 1, 21 }, { 71, 0, 1, 3, 5, 1, 21 } };

    int[][] recordBoxes =
    {
        { -1 }, { -1 }, { -1 }, { 73, 1, 0, 1, 1, 0, 0 }, { 74, 0, 0, 2, 1, 0, 0 }, { 74, 0, 0, 3, 1, 0, 0 },
        { 75, 0, 0, 1, 2, 0, 0 }, { 75, 0, 0, 1, 3, 0, 0 }, { 75, 0, 0, 1, 4, 0, 0 }, { 248, 1, 0, 1, 0, 0, 0 },
    };

    /** Score, time, first and second count of each row. */
    int[][] recordNumbers =
    {
        { 76, 0, 0, 2, 6, 1, 0 }, { 76, 0, 0, 2, 7, 1, 0 }, { 76, 0, 0, 2, 8, 1, 0 },
        { 77, 0, 0, 2, 6, 1, 0 }, { 77, 0, 0, 2, 7, 1, 0 }, { 77, 0, 0, 2, 8, 1, 0 },
        { 80, 0, 0, 2, 6, 1, 0 }, { 80, 0, 0, 2, 7, 1, 0 }, { 80, 0, 0, 2, 8, 1, 0 },
        { 81, 0, 0, 2, 6, 1, 0 }, { 81, 0, 0, 2, 7, 1, 0 }, { 81, 0, 0, 2, 8, 1, 0 },
    };

    int playerStateTableD[][][] = { recordLabels, recordSlots, recordBoxes, recordNumbers };

    /* ----------------------------------------------------------------
        Mode 8, final result: two buttons on layers 2 and 3, five rows
        on layers 4..8, the title (label 8) on layer 0.
       ---------------------------------------------------------------- */

    int[][] finalLabels =
    {
        { 83, 0, 0, 2, 2, 0, 0 }, { 83, 0, 0, 2, 3, 0, 0 }, { 79, 0, 0, 3, 2, 0, 0 }, { 79, 0, 0, 3, 3, 0, 0 },
        { -1 }, { -1 }, { -1 }, { -1 }, { 84, 1, 0, 1, 0, 0, 0 },
    };

    int[][] finalRows =
    {
        { 85, 0, 0, 2, 4, 0, 0 }, { 85, 0, 0, 2, 5, 0, 0 }, { 85, 0, 0, 2, 6, 0, 0 }, { 85, 0, 0, 2, 7, 0, 0 },
        { 85, 0, 0, 2, 8, 0, 0 },
    };

    int[][] finalBoxes = { { 248, 1, 0, 1, 0, 0, 0 } };

    int cursorStateTableA[][][] = { finalLabels, finalRows, finalBoxes, null };

    int[] getIdleIndexPair();
    int[] getTurnIndexPair();
    int[][][] getPlayerStateTables();
    int[][][] getBoardStateTableA();
    int[][][] getBoardStateTableB();
    int[][] getFrameRows();
}
