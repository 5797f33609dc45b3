/*
 * Holds 128 cells laid out as 16 rows of 8, along with 72 flag ints and a count. The constructor
 * creates and links the cells once, and reset clears the flags, the count and each cell. linkCells
 * marks border cells and stage-specific cells with state 7.
 */
package jp.calvotor.puyo15th.field;

import jp.calvotor.puyo15th.app.context.GameContext;

public final class FieldGrid {
    public int[] cellFlags;
    public CellState[] cells;
    public int count;

    // Builds a 16x8 grid of cells, each linked to its four neighbours.
    public FieldGrid() {
        this.cellFlags = new int[72];
        this.cells = new CellState[128];
        // Index is (row << 3) + column, so row 3, column 5 is cell 29.
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 8; j++) {
                this.cells[(i << 3) + j] = new CellState();
            }
        }
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 8; j++) {
                // Neighbours are passed as the previous row, next row, next column and previous
                // column, with null past each edge of the grid.
                this.cells[(i << 3) + j].setNeighbors(i > 0 ? this.cells[((i - 1) << 3) + j] : null, i < 15 ? this.cells[((i + 1) << 3) + j] : null, j < 7 ? this.cells[(i << 3) + (j + 1)] : null, j > 0 ? this.cells[(i << 3) + (j - 1)] : null);
            }
        }
    }

    public final void reset() {
        for (int i = 0; i < this.cellFlags.length; i++) {
            this.cellFlags[i] = 0;
        }
        this.count = 0;
        for (int i2 = 0; i2 < 128; i2++) {
            this.cells[i2].reset2();
        }
    }

    public final void linkCells() {
        // Each cell records its own index, 0 to 127, in extra.
        for (int i = 0; i < 128; i++) {
            this.cells[i].extra = i;
        }
        // First and last column of each row, and the whole first row, get state 7.
        for (int row = 1; row < 16; row++) {
            this.cells[(row << 3) + 0].setState(7);
            this.cells[(row << 3) + 7].setState(7);
        }
        for (int col = 0; col < 8; col++) {
            this.cells[col + 0].setState(7);
        }
        // Stage 11 also sets rows 9 to 15, columns 4 to 7, and all of rows 0 to 8 to state 7.
        if (GameContext.slotStore.getStageId() == 11) {
            // Together with the border pass, this leaves only columns 1 to 3 of rows 9 to 15
            // unmarked.
            for (int row3 = 9; row3 < 16; row3++) {
                for (int col3 = 4; col3 < 8; col3++) {
                    this.cells[(row3 << 3) + col3].setState(7);
                }
            }
            for (int row4 = 0; row4 < 9; row4++) {
                int id = (row4 << 3) + 0;
                for (int col4 = 0; col4 < 8; col4++) {
                    this.cells[id + col4].setState(7);
                }
            }
        }
    }
}
