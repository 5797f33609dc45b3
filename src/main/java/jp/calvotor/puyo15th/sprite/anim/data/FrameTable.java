package jp.calvotor.puyo15th.sprite.anim.data;

/**
 * Frame and layout tables of the menu renderer (ResultView). Pairs hold {focused, other}
 * animation ids of block 5. A layout table holds one row set per sprite group (labels, digit
 * sprites, boxes, number fields) in SpriteLayout's row format {animation, playing, frame,
 * priority, target, kind, repeat}, null for a group left empty. The build ships no data for these
 * tables, so they hold the plainest rows the screens need: the main menu (stateTableC for members,
 * stateTableD otherwise) attaches its background, caption, dial, four panels (row r's animations
 * frameRowsA[r], focused or not), four icons and four boxes to layer 0, and the two-button
 * screens (cursorStateTableA) put one button on each of layers 2 and 3. The records screen
 * (playerStateTableD, ResultView mode 7) uses the labels the code leaves alone for its six rows
 * (labels 14-19: frame r of animation 233, the row one taps; the last row's frame also draws the
 * buttons below) and the highlight (label 6, whose frame the code sets to the chosen row:
 * animation 234); labels 3-5 (frames set by the code) and the number fields (score 225, time 226,
 * counts 227 and 228) go on layers 2-4, the detail's three records, which the code shows for rows
 * 1-4. Row 0's detail, on layer 1 (which holds six): box 3 (256, playing, whose frames the code
 * spreads the characters by) holding the 22 characters' boxes (digit sprites 0-21, animation 254),
 * list 4 their pictures and list 5 their rank badges (22-43, 255; both lists 257). Lists 6-8
 * (257 entries 1-3, on layer 2, as layers 3 and 4 are full) hold rows 1-4's record values that
 * StageController.applyPieceSet sets, one for each record.
 */
public interface FrameTable
{
    public static final int[] pairIndexAlt = { 234, 234 };
    public static final int[] indexPairA = { 80, 81 };
    public static final int[][] frameRowsA = { { 68, 69 }, { 72, 73 }, { 74, 75 }, { 76, 77 } };
    public static final int[][] mainMenuLabels = { { 47, 0, 0, 0, 0, 0, 0 }, { 49, 0, 0, 2, 0, 0, 0 }, { 48, 0, 0, 2, 0, 0, 0 } };
    public static final int[][] mainMenuItems = { { 68, 0, 0, 1, 0, 0, 3 }, { 66, 0, 0, 2, 0, 0, 3 } };
    public static final int[][] mainMenuBoxes = { { 64, 1, 0, 1, 0, 0, 3 } };
    public static final int[][] buttonLabels = { { 80, 0, 0, 1, 2, 0, 0 }, { 80, 0, 0, 1, 3, 0, 0 }, { 78, 0, 0, 2, 2, 0, 0 }, { 78, 0, 0, 2, 3, 0, 0 } };
    public static final int[][] recordRows = { { -1 }, { -1 }, { -1 }, { 229, 0, 0, 3, 2, 0, 0 }, { 229, 0, 0, 3, 3, 0, 0 }, { 229, 0, 0, 3, 4, 0, 0 }, { 234, 1, 0, 2, 0, 0, 0 }, { -1 }, { -1 }, { -1 }, { -1 }, { -1 }, { -1 }, { -1 }, { 233, 0, 0, 1, 0, 0, 0 }, { 233, 0, 1, 1, 0, 0, 0 }, { 233, 0, 2, 1, 0, 0, 0 }, { 233, 0, 3, 1, 0, 0, 0 }, { 233, 0, 4, 1, 0, 0, 0 }, { 233, 0, 5, 1, 0, 0, 0 } };
    public static final int[][] recordNumbers = { { 225, 0, 0, 3, 2, 0, 0 }, { 225, 0, 0, 3, 3, 0, 0 }, { 225, 0, 0, 3, 4, 0, 0 }, { 226, 0, 0, 3, 2, 0, 0 }, { 226, 0, 0, 3, 3, 0, 0 }, { 226, 0, 0, 3, 4, 0, 0 }, { 227, 0, 0, 3, 2, 0, 0 }, { 227, 0, 0, 3, 3, 0, 0 }, { 227, 0, 0, 3, 4, 0, 0 }, { 228, 0, 0, 3, 2, 0, 0 }, { 228, 0, 0, 3, 3, 0, 0 }, { 228, 0, 0, 3, 4, 0, 0 } };
    public static final int[][] recordCharacters = { { 254, 0, 0, 1, 3, 1, 21 }, { 255, 0, 0, 1, 5, 1, 21 } };
    public static final int[][] recordLists = { { -1 }, { -1 }, { -1 }, { 256, 1, 0, 0, 1, 0, 0 }, { 257, 0, 0, 30, 1, 0, 0 }, { 257, 0, 0, 31, 1, 0, 0 }, { 257, 0, 1, 5, 2, 0, 0 }, { 257, 0, 2, 5, 2, 0, 0 }, { 257, 0, 3, 5, 2, 0, 0 } };
    public static final int[][][] playerStateTableD = { recordRows, recordCharacters, recordLists, recordNumbers };
    public static final int[][][] stateTableC = { mainMenuLabels, mainMenuItems, mainMenuBoxes, null };
    public static final int[][][] stateTableD = { mainMenuLabels, mainMenuItems, mainMenuBoxes, null };
    public static final int[][][] cursorStateTableA = { buttonLabels, null, null, null };

    public int[] getIdleIndexPair();

    public int[] getTurnIndexPair();

    public int[][][] getPlayerStateTables();

    public int[][][] getBoardStateTableA();

    public int[][][] getBoardStateTableB();

    public int[][] getFrameRows();
}
