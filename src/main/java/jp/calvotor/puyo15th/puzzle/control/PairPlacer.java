/*
 * Lets one or two pairs be chosen from a 7-by-4 grid of cells, driving a CursorStateMachine whose
 * axis 0 is the grid row and axis 1 the column. init builds the machine, the starting cursors and
 * the tables of selectable cells and random choices. advance is then called once per frame: it
 * steps the machine and, depending on the machine's state, follows ids set in
 * GameContext.dataStore, skips cells that cannot be chosen after a move, or places the current
 * pair. Placing saves the cursor and moves on until getPairCount pairs are done, and undo steps
 * back one pair.
 */
package jp.calvotor.puyo15th.puzzle.control;

import jp.calvotor.puyo15th.common.util.MathUtils;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.pattern.table.PatternLoader;
import jp.calvotor.puyo15th.input.InputDevice;
import jp.calvotor.puyo15th.input.KeyboardInput;

public final class PairPlacer {
    private static final int CELL_QUESTION = 22;

    /**
     * Layout matrix for pair placement. Each cell holds a choice index,
     * CELL_QUESTION (22) for the random choice, or 23/24 for cells that cannot be chosen.
     */
    private static final int[][] layout = new int[][] {{0, 7, 24, 24}, {8, 2, 3, 5}, {12, 14, 17, 20},
            {22, 16, 19, 23}, {4, 13, 18, 21}, {10, 1, 6, 11}, {15, 9, 24, 24}};

    /**
     * Ids checked against GameContext.dataStore for each layout row and column.
     * -1 means the cell has no id.
     */
    private static final int[][] neighbors = new int[][] {{0, 7, -1, -1}, {1, 8, 14, 19}, {2, 9, 15, 20},
            {3, 10, 16, -1}, {4, 11, 17, 22}, {5, 12, 18, 23}, {6, 13, -1, -1}};

    /**
     * Number of pairs to choose, indexed by GameContext.slotStore.getMode().
     */
    private static final int[] pairCounts = new int[] {1, 1, 1, 1, 1, 2};

    private CursorStateMachine machine;
    /**
     * Raw layout cell of each pair, so a question cell keeps 22 here while currentPair holds the
     * drawn choice.
     */
    private int[] pairCells;
    /**
     * Result of advance: 0 idle, 1 a pair placed with more to go, 2 all pairs placed, 3 the cursor
     * moved; advance resets 1 and 3 to 0 on its next call, while 2 stays.
     */
    private int state;
    private InputDevice target;
    private int ticks;
    private boolean[][] filled;
    private int pairIndex;
    /**
     * Count of valid entries at the front of pairChoices, used as the bound of the random draw.
     */
    private int pairTotal;
    private int[] pairChoices;
    /**
     * Saved row and column per pair, so switching pairs in placePair or undo returns the cursor to
     * where that pair was left.
     */
    private int[][] cursor;
    private int currentPair;

    public PairPlacer() {
        this.pairChoices = new int[22];
        this.currentPair = 0;
        this.filled = new boolean[layout.length][];
        for (int row = 0; row < layout.length; row++) {
            this.filled[row] = new boolean[layout[0].length];
        }
        this.cursor = new int[2][];
        for (int pair = 0; pair < 2; pair++) {
            this.cursor[pair] = new int[2];
        }
        this.pairCells = new int[2];
    }

    /**
     * Searches the whole layout; each id from 0 to 22 appears once, so 15 gives row 6, column 0,
     * and an id not found leaves the cursor unchanged.
     */
    private void setCell(int pair, int cellIndex) {
        this.pairCells[pair] = cellIndex;
        for (int row = 0; row < layout.length; row++) {
            for (int col = 0; col < layout[row].length; col++) {
                if (cellIndex == layout[row][col]) {
                    this.cursor[pair][0] = row;
                    this.cursor[pair][1] = col;
                }
            }
        }
    }

    public static void playSound() {
        PatternLoader.loadGroup(10);
    }

    private void setState(int newState) {
        this.state = newState;
        this.ticks = 0;
    }

    public static int getPairCount() {
        return pairCounts[GameContext.slotStore.getMode()];
    }

    private void placePair() {
        boolean doAction = true;
        // Without gameStateA active, only resolved id 0 can be placed.
        if (!GameContext.gameStateA.isActive() && refreshCurrent() != 0) {
            doAction = false;
        }
        // refreshCurrent has just written pairCells[pairIndex], so the placed pair keeps its cell
        // there after the increment.
        if (GameContext.saveSlots.isEnabled(refreshCurrent()) && doAction) {
            this.cursor[this.pairIndex][0] = this.machine.getPosition(0);
            this.cursor[this.pairIndex][1] = this.machine.getPosition(1);
            this.pairIndex++;
            if (this.pairIndex >= getPairCount()) {
                setState(2);
            } else {
                setState(1);
                this.machine.setPosition(0, this.cursor[this.pairIndex][0]);
                this.machine.setPosition(1, this.cursor[this.pairIndex][1]);
            }
        }
        // Runs whether or not a pair was placed, so the machine leaves state 65539 for idle.
        this.machine.release();
    }

    /**
     * Reads the current layout cell, stores it in pairCells, resolves CELL_QUESTION (22)
     * to one of the valid choices, and updates currentPair.
     * 
     * @return the resolved pair index
     */
    private int refreshCurrent() {
        int resolved = layout[this.machine.getPosition(0)][this.machine.getPosition(1)];
        this.pairCells[this.pairIndex] = resolved;
        // Resolve CELL_QUESTION to a random pair from the valid choices
        if (resolved == CELL_QUESTION) {
            resolved = this.pairChoices[MathUtils.getRandom2(this.pairTotal)];
        }
        if (DebugLog.enabled) {
            DebugLog.noop();
        }
        this.currentPair = resolved;
        return resolved;
    }

    public final int getPairCell(int pairIndex) {
        return this.pairCells[pairIndex];
    }

    public final void init() {
        int row, col;
        boolean found;
        this.target = new KeyboardInput();
        this.machine = new CursorStateMachine();
        this.machine.setListener(this.target);
        // Limits match the layout (7 rows, 4 columns), both wrapping.
        this.machine.setLimit(0, layout.length);
        this.machine.setLimit(1, layout[0].length);
        this.machine.resetTimers();
        // A character id of -1 means none is stored: pair 0 then starts on cell 0, and pair 1 on
        // cell 15 if that slot is enabled, else on cell 1.
        if (GameContext.slotStore.getCharacterId(0) == -1) {
            setCell(0, 0);
        } else {
            setCell(0, GameContext.slotStore.getCharacterId(0));
        }
        if (GameContext.slotStore.getCharacterId(1) == -1) {
            if (GameContext.saveSlots.isEnabled(15)) {
                setCell(1, 15);
            } else {
                setCell(1, 1);
            }
        } else {
            setCell(1, GameContext.slotStore.getCharacterId(1));
        }
        for (row = 0; row < layout.length; row++) {
            for (col = 0; col < layout[row].length; col++) {
                // Cells 23 and 24 are never selectable, the question cell only while gameStateA is
                // active, and every other cell always.
                if (24 == layout[row][col] || 23 == layout[row][col]) {
                    this.filled[row][col] = false;
                } else if (22 != layout[row][col] || GameContext.gameStateA.isActive()) {
                    this.filled[row][col] = true;
                } else {
                    this.filled[row][col] = false;
                }
            }
        }
        this.pairTotal = 0;
        int i = 0;
        while (i < 22) {
            // With gameStateA active and slots 0, 3 and 5 enabled, pairChoices starts 0, 3, 5 and
            // pairTotal is 3; without it only id 0 can enter.
            if (GameContext.gameStateA.isActive() || i == 0) {
                found = true;
            } else {
                found = false;
            }
            if (GameContext.saveSlots.isEnabled(i) && found) {
                this.pairChoices[this.pairTotal] = i;
                this.pairTotal++;
            }
            i++;
        }
        this.pairIndex = 0;
        this.state = 0;
        this.machine.setPosition(0, this.cursor[0][0]);
        this.machine.setPosition(1, this.cursor[0][1]);
    }

    public final int advance() {
        this.ticks++;
        int machineState = this.machine.update();
        // This reset makes states 1 and 3 last for a single call; state 2 makes every later call
        // return before the switch.
        if (!(this.state == 0 || this.state == 2)) {
            setState(0);
        }
        if (this.state != 0) {
            return this.state;
        }
        switch (machineState) {
            case 0: {
                // A set cell id moves the cursor there, or places the pair when the cursor is already there
                refreshCurrent();
                int pos0 = this.machine.getPosition(0);
                int pos1 = this.machine.getPosition(1);
                // Only id 0 is followed here, and it places the pair without moving the cursor.
                if (!GameContext.gameStateA.isActive()) {
                    if (GameContext.dataStore.isSet(neighbors[0][0])) {
                        placePair();
                    }
                    return this.state;
                }
                // The scan is row-major and the first set id wins: with ids 1 and 8 both set, id 1
                // at row 1, column 0 is found first.
                for (int nrow = 0; nrow < neighbors.length; nrow++) {
                    for (int ncol = 0; ncol < neighbors[nrow].length; ncol++) {
                        if (neighbors[nrow][ncol] != -1 && GameContext.dataStore.isSet(neighbors[nrow][ncol])) {
                            if (pos0 == nrow && pos1 == ncol) {
                                placePair();
                                return this.state;
                            }
                            this.machine.setPosition(0, nrow);
                            this.machine.setPosition(1, ncol);
                            setState(3);
                            refreshCurrent();
                            return this.state;
                        }
                    }
                }
                return this.state;
            }
            case 1: {
                // The cursor moved: skip over cells that cannot be chosen in the direction of movement
                int row = this.machine.getPosition(0);
                int col = this.machine.getPosition(1);
                if (!this.filled[row][col]) {
                    // Moving from row 0 to row 6 on the 7-row grid gives 6, which the check below
                    // turns into -1.
                    int rowDir = this.machine.getPosition(0) - this.machine.getPrevPosition(0);
                    // A jump larger than one step means the cursor wrapped around the edge
                    if (rowDir > 1) {
                        rowDir = -1;
                    } else if (rowDir < -1) {
                        rowDir = 1;
                    }
                    int colDir = this.machine.getPosition(1) - this.machine.getPrevPosition(1);
                    if (colDir > 1) {
                        colDir = -1;
                    } else if (colDir < -1) {
                        colDir = 1;
                    }
                    // The sideways shifts used when an edge is hit while the machine reports a
                    // change; they flip sign at each restart, and the two counters bound how many
                    // shifts are tried.
                    int rowWrap = -1;
                    int rowSearches = this.machine.getLimit(0);
                    int colSearches = this.machine.getLimit(1);
                    int colWrap = -1;
                    // Moving right from row 0, column 1 to column 2 (cell 24): column 3 is also
                    // 24, column 4 wraps to 0, and cell 0 is selectable, so the cursor stops
                    // there.
                    while (!this.filled[row][col]) {
                        row += rowDir;
                        col += colDir;
                        // While isChanged is false, a coordinate that leaves the grid wraps;
                        // otherwise the other coordinate shifts by one, a search is used up, and
                        // the stepped coordinate restarts from the cursor.
                        if (row < 0) {
                            if (!this.machine.isChanged()) {
                                row += this.machine.getLimit(0);
                            } else {
                                col += rowWrap;
                                colSearches--;
                                row = this.machine.getPosition(0);
                            }
                        } else if (row < this.machine.getLimit(0)) {
                            if (col < 0) {
                                if (!this.machine.isChanged()) {
                                    col += this.machine.getLimit(1);
                                } else {
                                    row += colWrap;
                                    rowSearches--;
                                    col = this.machine.getPosition(1);
                                }
                            } else if (col >= this.machine.getLimit(1)) {
                                if (!this.machine.isChanged()) {
                                    col %= this.machine.getLimit(1);
                                } else {
                                    row += colWrap;
                                    rowSearches--;
                                    col = this.machine.getPosition(1);
                                }
                            }
                        } else if (!this.machine.isChanged()) {
                            row %= this.machine.getLimit(0);
                        } else {
                            col += rowWrap;
                            colSearches--;
                            row = this.machine.getPosition(0);
                        }
                        if (row >= 0 && row < this.machine.getLimit(0) && col >= 0
                                && col < this.machine.getLimit(1)) {
                            continue;
                        }
                        if (rowSearches > 0 && colSearches > 0) {
                            row = this.machine.getPosition(0);
                            col = this.machine.getPosition(1);
                            colWrap *= -1;
                            rowWrap *= -1;
                            continue;
                        }
                        // No searches left: fall back to the previous position or the origin
                        row = this.machine.getPrevPosition(0);
                        col = this.machine.getPrevPosition(1);
                        // -1 means no previous position, so the origin is used.
                        if (row < 0 || col < 0) {
                            row = 0;
                            col = 0;
                        }
                        break;
                    }
                    this.machine.setPosition(0, row);
                    this.machine.setPosition(1, col);
                }
                break;
            }
            // The machine's wait has run out.
            case 65539:
                placePair();
                return this.state;
            default:
                refreshCurrent();
                return this.state;
        }
        // Reached only after a move: report state 3 and read the cell under the new cursor.
        setState(3);
        refreshCurrent();
        return this.state;
    }

    public final boolean undo() {
        if (this.pairIndex <= 0) {
            return false;
        }
        // Saves the current pair's cursor so that choosing it again starts where it was left; at
        // index 0 nothing changes.
        this.cursor[this.pairIndex][0] = this.machine.getPosition(0);
        this.cursor[this.pairIndex][1] = this.machine.getPosition(1);
        this.pairIndex--;
        this.machine.setPosition(0, this.cursor[this.pairIndex][0]);
        this.machine.setPosition(1, this.cursor[this.pairIndex][1]);
        refreshCurrent();
        setState(0);
        return true;
    }

    public final int getCurrentPair() {
        return this.currentPair;
    }

    public final int getPairIndex() {
        return this.pairIndex;
    }

    /**
     * Clearing dataStore keeps earlier ids from being followed on the next idle step.
     */
    public final void reset() {
        this.machine.clear();
        GameContext.dataStore.clear();
    }
}
