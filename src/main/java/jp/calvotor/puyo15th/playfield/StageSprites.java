/*
 * Builds stage screens by feeding one of three layout tables to SpriteLayout over 62 cell sprites
 * and 29 line sprite lists, then setting frames and visibility from GameContext state. applyStage
 * picks the layout and stage options. Other methods then change single frames or flip a two-way
 * choice held in cell 49's frame. For the third mode, updateRoutes reveals columns one after
 * another and moves layers 1 to 7 with them. Cells and lists are reached by fixed slot numbers
 * that follow the row order of the tables.
 */
package jp.calvotor.puyo15th.playfield;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;
import jp.calvotor.puyo15th.sprite2.SpriteList;
import jp.calvotor.puyo15th.math.Rect;

/**
 * Holds the cell sprites and line sprite lists built from resource block 2
 * of the play field, together with the layout tables for the three stage modes.
 */
public final class StageSprites
{
    /**
     * Rows fill cells in order: cell 0, then cells 1 to 24 and 25 to 48 from the two repeat-23
     * rows, then one cell each for 49 to 61, 62 in all.
     */
    private static final int[][] CELL_LAYOUT = {
            {2, 0, 0, 11, 3, 0, 0}, {3, 0, 0, 10, 0, -1, 23}, {4, 0, 0, 10, 0, 0, 23}, {6, 0, 0, 4, 8, 1, 0},
            {7, 1, 0, 5, 9, 1, 0}, {8, 1, 0, 5, 10, 1, 0}, {16, 0, 0, 3, 0, 1, 0}, {16, 0, 0, 3, 1, 1, 0},
            {13, 0, 0, 3, 3, 1, 0}, {13, 0, 0, 3, 4, 1, 0}, {15, 0, 0, 3, 5, 1, 0}, {15, 0, 0, 3, 6, 1, 0},
            {22, 0, 0, 3, 2, 1, 0}, {9, 1, 0, 2, 7, 1, 0}, {11, 1, 0, 2, 11, 1, 0}, {11, 1, 0, 2, 12, 1, 0}
    };
    /**
     * Every row has repeat 0, so each row, the -1 skips included, maps to one line list from 0 to
     * 10; lists 11 to 28 are left reset.
     */
    private static final int[][] LINE_LAYOUT_1 = {
            {0, 0, 3, 0, 4, 0, 0}, {-1, 0, 0, 0, 0, 0, 0}, {0, 0, 1, 0, 4, 0, 0}, {0, 0, 4, 0, 4, 0, 0},
            {-1, 0, 0, 0, 0, 0, 0}, {-1, 0, 0, 0, 0, 0, 0}, {-1, 0, 0, 0, 0, 0, 0}, {0, 0, 5, 0, 3, 0, 0},
            {5, 0, 0, 1, 10, 0, 0}, {5, 0, 0, 2, 11, 0, 0}, {-1, 0, 0, 0, 0, 0, 0}
    };
    private static final int[][] LINE_LAYOUT_2 = {
            {1, 0, 2, 0, 4, 0, 0}, {1, 0, 7, 0, 5, 0, 0}, {-1, 0, 0, 0, 0, 0, 0}, {1, 0, 3, 0, 4, 0, 0},
            {1, 0, 8, 0, 5, 0, 0}, {1, 0, 4, 0, 4, 0, 0}, {1, 0, 9, 0, 5, 0, 0}, {1, 0, 10, 0, 0, 0, 0},
            {5, 0, 0, 1, 10, 0, 0}, {5, 0, 0, 2, 11, 0, 0}, {5, 0, 0, 2, 11, 0, 0}, {10, 0, 0, 2, 12, 0, 0},
            {10, 0, 1, 2, 12, 0, 0}
    };
    private static final int[][][] LAYOUT_1 = { CELL_LAYOUT, LINE_LAYOUT_1 };
    private static final int[][][] LAYOUT_2 = { CELL_LAYOUT, LINE_LAYOUT_2 };

    private static final int[] COLUMN_FRAMES = {0, 12, 8, 14, 4, 19, 18, 7, 1, 13, 5, 23, 2, 11, 9, 6, 10, 15, 17, 16, 20, 22, 3, 21};
    private static final int[] CELL_FRAMES = {0, 4, 6, 2, 3, 3, 6, 6, 6, 5, 1, 0, 5, 1, 4, 2, 1, 6, 5, 3, 4, 2};
    /**
     * Indexed by applyStage's index argument, and the last row is used when j is 0. Each entry is
     * the first of a pair of line lists to show, and -1 means none.
     */
    public static final int[][] ROUTE_TABLE = {
            {-1}, {-1}, {3, 0}, {-1}, {-1}, {-1}, {3, 0}, {-1}, {-1}, {5}, {-1}, {-1}, {3, 0},
    };

    /**
     * One row per cell, 0 to 28. Cells 0 to 6 go straight onto layers 1 to 7, and the rest are
     * added to line lists 7 to 28. updateRoutes reveals those cells by enabling these lists.
     */
    private static final int[][] CELL_LAYOUT_3 = {
            {29, 0, 0, 0, 1, 0, 0}, {29, 0, 0, 0, 2, 0, 0}, {29, 0, 0, 0, 3, 0, 0}, {29, 0, 0, 0, 4, 0, 0},
            {29, 0, 0, 0, 5, 0, 0}, {29, 0, 0, 0, 6, 0, 0}, {29, 0, 0, 0, 7, 0, 0}, {31, 0, 0, 0, 7, 1, 0},
            {31, 0, 1, 0, 8, 1, 0}, {31, 0, 2, 0, 9, 1, 0}, {31, 0, 3, 0, 10, 1, 0}, {31, 0, 4, 0, 11, 1, 0},
            {31, 0, 5, 0, 12, 1, 0}, {31, 0, 6, 0, 13, 1, 0}, {23, 0, 0, 0, 21, 1, 0}, {23, 0, 0, 0, 22, 1, 0},
            {23, 0, 0, 0, 23, 1, 0}, {23, 0, 0, 0, 24, 1, 0}, {23, 0, 0, 0, 25, 1, 0}, {23, 0, 0, 0, 26, 1, 0},
            {23, 0, 0, 0, 27, 1, 0}, {24, 0, 0, 1, 14, 1, 0}, {24, 0, 0, 1, 15, 1, 0}, {24, 0, 0, 1, 16, 1, 0},
            {24, 0, 0, 1, 17, 1, 0}, {24, 0, 0, 1, 18, 1, 0}, {24, 0, 0, 1, 19, 1, 0}, {24, 0, 0, 1, 20, 1, 0},
            {22, 0, 0, 0, 28, 1, 0},
    };
    /**
     * Lists 0 to 6 use animations 26 and 27 on layers 1 to 7, and only list 0 starts playing.
     * Lists 7 to 27 take animation 30 at frames 0 to 2, and list 28 takes animation 28 on layer 8.
     */
    private static final int[][] LINE_LAYOUT_3 = {
            {26, 1, 1, 1, 1, 0, 0}, {27, 0, 1, 1, 2, 0, 0}, {27, 0, 1, 1, 3, 0, 0}, {27, 0, 1, 1, 4, 0, 0},
            {27, 0, 1, 1, 5, 0, 0}, {27, 0, 1, 1, 6, 0, 0}, {27, 0, 1, 1, 7, 0, 0}, {30, 0, 0, 1, 1, 0, 0},
            {30, 0, 0, 1, 2, 0, 0}, {30, 0, 0, 1, 3, 0, 0}, {30, 0, 0, 1, 4, 0, 0}, {30, 0, 0, 1, 5, 0, 0},
            {30, 0, 0, 1, 6, 0, 0}, {30, 0, 0, 1, 7, 0, 0}, {30, 0, 1, 1, 1, 0, 0}, {30, 0, 1, 1, 2, 0, 0},
            {30, 0, 1, 1, 3, 0, 0}, {30, 0, 1, 1, 4, 0, 0}, {30, 0, 1, 1, 5, 0, 0}, {30, 0, 1, 1, 6, 0, 0},
            {30, 0, 1, 1, 7, 0, 0}, {30, 0, 2, 1, 1, 0, 0}, {30, 0, 2, 1, 2, 0, 0}, {30, 0, 2, 1, 3, 0, 0},
            {30, 0, 2, 1, 4, 0, 0}, {30, 0, 2, 1, 5, 0, 0}, {30, 0, 2, 1, 6, 0, 0}, {30, 0, 2, 1, 7, 0, 0},
            {28, 0, 0, 0, 8, 0, 0},
    };
    private static final int[][][] LAYOUT_3 = { CELL_LAYOUT_3, LINE_LAYOUT_3 };

    private EncodedSprite[] cellSprites;
    private SpriteList[] lineSprites;
    private SpriteLayout layout;
    /**
     * Scratch rectangle reused by updateRoutes for every column.
     */
    Rect point;

    public StageSprites(PlayField playField)
    {
        cellSprites = new EncodedSprite[62];
        for (int i1 = 0; i1 < 62; i1++) {
            cellSprites[i1] = new EncodedSprite();
            cellSprites[i1].setData(playField.blocks[2]);
        }
        lineSprites = new SpriteList[29];
        for (int i1 = 0; i1 < 29; i1++) {
            lineSprites[i1] = new SpriteList(3);
            lineSprites[i1].setData(playField.blocks[2]);
        }

        layout = new SpriteLayout(new EncodedSprite[][]{ cellSprites, lineSprites });
        point = new Rect();
    }

    // Frame index for a value: 4 - value, or frame 5 for the alternate form of 4.
    private static int toFrame(int i, boolean bool)
    {
        // E.g. 1 gives 3 and 0 gives 4; 4 gives 0, or 5 when bool is set.
        if (bool && i == 4) {
            return 5;
        }
        return 4 - i;
    }

    /**
     * Values of i beyond COLUMN_FRAMES' 24 entries are ignored. List 8 and list 9 + i1 get the
     * same frame; e.g. i = 2 and i1 = 1 put frame 8 on lists 8 and 10.
     */
    public final void setColumn(int i, int i1)
    {
        if (i < COLUMN_FRAMES.length) {
            lineSprites[8].setIndex(COLUMN_FRAMES[i]);
            lineSprites[i1 + 9].setIndex(COLUMN_FRAMES[i]);
        }
    }

    /**
     * 0 and 1 pick lists 9 and 10, and every other value falls back to list 8.
     */
    public final void setArrow(int i, boolean bool)
    {
        SpriteList sprite;

        if (i == 0) {
            sprite = lineSprites[9];
        } else if (i == 1) {
            sprite = lineSprites[10];
        } else {
            sprite = lineSprites[8];
        }

        sprite.setEnabled(bool);
    }

    public final void drawPoints(Rect rect)
    {
        SpriteList sprite = lineSprites[8];

        EncodedSprite.applyRectOrHide(rect, sprite.getData().getAnimation(sprite.getAnimationId()), sprite.getIndex());
    }

    /**
     * Only list 0's data is used; the animation is always 25, and i is the frame.
     */
    public final void drawLevel(Rect rect, int i)
    {
        SpriteList sprite = lineSprites[0];

        EncodedSprite.applyRectOrHide(rect, sprite.getData().getAnimation(25), i);
    }

    /**
     * The index is offset by one because cell 0 is the single sprite of the table's first row.
     */
    public final void attachCell(PlayField playField, int i)
    {
        playField.layers[0].add(cellSprites[i + 1]);
    }

    /**
     * i picks layout 1, 2 or 3. Mode 3 returns early after its own setup. Modes 1 and 2, and any
     * other i, which applies no layout, run the shared part below.
     */
    public final void applyStage(PlayField playField, int i, int j, int index)
    {
        if (i == 1) {
            layout.applyLayout(playField, lineSprites, LAYOUT_1);
        } else if (i == 2) {
            layout.applyLayout(playField, lineSprites, LAYOUT_2);
            // After the layout, cells 52 and 54 take animations 17 and 14, paused at frame 0, in
            // place of the 16 and 13 the table gave them.
            cellSprites[52].setAnimationId(17);
            cellSprites[52].setPlaying(false);
            cellSprites[52].setIndex(0);
            cellSprites[52].setPriority(3);

            cellSprites[54].setAnimationId(14);
            cellSprites[54].setPlaying(false);
            cellSprites[54].setIndex(0);
            cellSprites[54].setPriority(3);
        } else if (i == 3) {
            layout.applyLayout(playField, lineSprites, LAYOUT_3);

            // Cell 0 and lists 0, 7, 14 and 21 stay visible, so only the first column shows.
            // updateRoutes re-enables columns 1 to 6, and then list 28, as the column before each
            // one finishes.
            for (int i1 = 1; i1 < 7; i1++) {
                cellSprites[i1 + 0].setEnabled(false);
                lineSprites[i1 + 0].setEnabled(false);
                lineSprites[i1 + 14].setEnabled(false);
                lineSprites[i1 + 21].setEnabled(false);
                lineSprites[i1 + 7].setEnabled(false);
            }
            lineSprites[28].setEnabled(false);

            // Cells 21 to 27 show slot values directly, and cells 14 to 20 show statuses through
            // toFrame; e.g. status 1 shows frame 3.
            for (int i1 = 0; i1 < 7; i1++) {
                cellSprites[i1 + 21].setIndex(GameContext.slotTable.getValues()[i1]);
                cellSprites[i1 + 14].setIndex(toFrame(GameContext.slotTable.getStatuses()[i1], false));
            }

            // When statsStore item 3 equals 2, a sum of 4 uses frame 5 instead of 0.
            boolean flag = GameContext.statsStore.getItem(3) == 2;

            cellSprites[28].setIndex(toFrame(GameContext.slotTable.getSum(), flag));
            return;
        }

        // Each cell 25 + i1 gets frame i1. It is removed from layer 0 when that save slot is
        // enabled and either gameStateA is active or i1 is 0; e.g. with gameStateA inactive, slot
        // 3 stays on the layer even when enabled.
        for (int i1 = 0; i1 < 22; i1++) {
            cellSprites[i1 + 25].setIndex(i1);

            boolean flag1 = true;

            if (!GameContext.gameStateA.isActive() && i1 != 0) {
                flag1 = false;
            }

            if (!GameContext.saveSlots.isEnabled(i1) || !flag1) {
                continue;
            }

            playField.layers[0].remove(cellSprites[i1 + 25]);
        }

        if (GameContext.gameStateA.isActive()) {
            playField.layers[0].remove(cellSprites[47]);
        }

        // Cells 1 to 24 show frames 0 to 23 in order, and cells 47 and 48 take frames 22 and 23.
        for (int i1 = 0; i1 < 24; i1++) {
            cellSprites[i1 + 1].setIndex(i1);
        }

        cellSprites[47].setIndex(22);
        cellSprites[48].setIndex(23);

        // All route lists are hidden first, so only the pairs chosen from ROUTE_TABLE below end up
        // visible.
        lineSprites[11].setEnabled(false);
        lineSprites[12].setEnabled(false);
        lineSprites[3].setEnabled(false);
        lineSprites[4].setEnabled(false);
        lineSprites[0].setEnabled(false);
        lineSprites[1].setEnabled(false);
        lineSprites[5].setEnabled(false);
        lineSprites[6].setEnabled(false);

        // j of 0 uses the last row, {3, 0}.
        if (j == 0) {
            index = ROUTE_TABLE.length - 1;
        }

        // Each entry r shows lists r and r + 1, stopping at a -1, and j of 3 skips the loop. Row
        // 12, {3, 0}, shows lists 3, 4, 0 and 1; row 9, {5}, shows lists 5 and 6.
        for (int i1 = 0; i1 < ROUTE_TABLE[index].length && ROUTE_TABLE[index][i1] != -1 && j != 3; i1++) {
            lineSprites[ROUTE_TABLE[index][i1] + 0].setEnabled(true);
            lineSprites[ROUTE_TABLE[index][i1] + 1].setEnabled(true);
        }

        // List 2 stays visible only when j is 0.
        if (j != 0) {
            lineSprites[2].setEnabled(false);
        }
        return;
    }

    /**
     * With flag set and the choice already 1, nothing changes. Otherwise the choice in cell 49
     * flips, and list 8 copies the frame of list 9 + choice; a flip from 0 to 1 copies list 10.
     */
    public final void toggle(boolean flag)
    {
        if (flag && cellSprites[49].getIndex() == 1) {
            return;
        }

        int i = 1 - cellSprites[49].getIndex();

        cellSprites[49].setIndex(i);
        lineSprites[8].setIndex(lineSprites[i + 9].getIndex());
    }

    /**
     * Cells 60 and 61 are the two playing animation-11 cells from CELL_LAYOUT, the same ones
     * setMark changes.
     */
    public final boolean isDone()
    {
        return cellSprites[60].isAnimationFinished() && cellSprites[61].isAnimationFinished();
    }

    /**
     * i indexes the line lists directly, so it must lie in 0 to 28.
     */
    public final boolean isColumnSet(int i)
    {
        return lineSprites[i + 0].isAnimationFinished();
    }

    /**
     * Each call both advances the column cascade and repositions layers 1 to 7. It returns true
     * only once list 28, which starts after list 6 finishes, has finished too.
     */
    public final boolean updateRoutes(PlayField playField)
    {
        // Each column starts once the previous one has finished.
        for (int i = 1; i < 7; i++) {
            if (lineSprites[i + 0 - 1].isAnimationFinished()) {
                lineSprites[i + 0].setPlaying(true);
                cellSprites[i + 0].setEnabled(true);
                lineSprites[i + 14].setEnabled(true);
                lineSprites[i + 21].setEnabled(true);
                lineSprites[i + 7].setEnabled(true);
            }
        }

        boolean flag = false;

        if (lineSprites[6].isAnimationFinished()) {
            lineSprites[28].setPlaying(true);
            lineSprites[28].setEnabled(true);
            if (lineSprites[28].isAnimationFinished()) {
                flag = true;
            }
        }

        for (int i = 0; i < 7; i++) {
            SpriteList sprite = lineSprites[i + 0];

            // Layer i + 1 follows list i's current frame rectangle, read back from point after
            // applyRect. From column 2 on, the top is pushed down by (i - 1) * 48, e.g. by 96 for
            // column 3.
            EncodedSprite.applyRect(point, sprite.getData().getAnimation(sprite.getAnimationId()), sprite.getIndex());
            if (i > 1) {
                point.top += (i - 1) * 48;
            }
            playField.layers[i + 1].setPosition(point.left, point.top);
        }

        return flag;
    }

    /**
     * With flag set, list 11 + choice is shown and cell 60 + choice switches to animation 11. With
     * flag clear, the list for the other choice, 11 + (1 - choice), is hidden instead.
     */
    public final void setMark(boolean flag)
    {
        if (flag) {
            int i = cellSprites[49].getIndex();

            lineSprites[i + 11].setEnabled(true);
            cellSprites[i + 60].setAnimationId(11);
            return;
        }

        int j = 1 - cellSprites[49].getIndex();

        lineSprites[j + 11].setEnabled(false);
        return;
    }

    /**
     * Always animation 30 at frame 3, taken from list 0's data.
     */
    public final void drawTime(Rect rect)
    {
        SpriteList sprite = lineSprites[0];

        EncodedSprite.applyRectOrHide(rect, sprite.getData().getAnimation(30), 3);
    }

    /**
     * Values of i outside 0 to 21 are ignored. j of 0 updates cells 52, 54 and 56 and the rank
     * cell 58, and any other j updates only 53, 55 and 57. E.g. i = 2 gives cell 52 frame 6 from
     * CELL_FRAMES.
     */
    public final void setCell(int i, int j)
    {
        if (i >= 0 && i < 22) {
            if (j == 0) {
                cellSprites[52].setIndex(CELL_FRAMES[i]);
                cellSprites[54].setIndex(i);
                cellSprites[56].setIndex(i);

                int k = GameContext.ruleA.getRank(i);

                // Ranks -1 and -2 hide the rank cell. Other ranks map through toFrame, in the
                // alternate form when ruleA's score for i is 2.
                if (k == -1 || k == -2) {
                    cellSprites[58].setEnabled(false);
                } else {
                    cellSprites[58].setEnabled(true);
                    boolean flag = GameContext.ruleA.getScore(i) == 2;

                    cellSprites[58].setIndex(toFrame(k, flag));
                }
                return;
            }
            cellSprites[53].setIndex(CELL_FRAMES[i]);
            cellSprites[55].setIndex(i);
            cellSprites[57].setIndex(i);
        }
    }
}
