/*
 * Tracks a fixed table of ChainEvent cells, grouped into five sections, that become triggered when
 * counter values reach what each cell needs. Each game event (placeAt, placeRotated,
 * placeDiagonal, placeNext, trySpawn, applyRecords, growBottom, growGarbage) first updates one of
 * the five counters in handlers and then tests the matching rows of cells. Newly triggered indices
 * go to the pending queue, which callers read back with pollPending. applyPush gathers values
 * between calls, and placeAt consumes and clears them. The event methods save by serializing the
 * whole object to GameContext.dataBuffers[10], and loadOrReset restores it or writes a fresh
 * state.
 */
package jp.calvotor.puyo15th.chain;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import jp.calvotor.puyo15th.callback.Callback;
import jp.calvotor.puyo15th.callback.DialogManager;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.ranking2.ChallengeRecords;
import jp.calvotor.puyo15th.util.serial.SerialEntity;
import jp.calvotor.puyo15th.util.serial.SerialInputStream;
import jp.calvotor.puyo15th.util.serial.SerialOutputStream;
import jp.calvotor.puyo15th.util.serial.Serializer;
import jp.calvotor.puyo15th.version.VersionInfo;

public class BoardState implements SerialEntity, Callback {

    /**
     * Number of cells: the lengths of rows 0x0 to 0x11 plus 19 single cells (12, 3 and 4),
     * computed in the static block.
     */
    public static final int totalCells;

    private static final int topRowCount;
    private static final int pairOffset;
    private static final int garbageStart;
    private static final int garbageOffset;
    private static final int sideStart;
    private static final int nextStart;
    private static final int bottomStart;
    private static final int bottomOffset;
    private static final int specialIndex;
    private static final int bottomCount;
    /**
     * Start index and cell count of each of the five sections; the constructor, sectionPieceCount
     * and listCandidates scan from sectionStarts[s] to sectionStarts[s] + sectionSizes[s] - 1.
     */
    private static final int[] sectionStarts;
    private static final int[] sectionSizes;

    /**
     * Number of pages of up to listCapacity usable cells per section, rounded up.
     */
    private final int[] sectionLengths;
    /**
     * For each section and page, the index of the page's first usable cell, where listCandidates
     * starts scanning.
     */
    private final int[][] sectionFirstIndex;

    /**
     * Written and read first by the serializer and set to 0 by resetState.
     */
    private int counter;
    /**
     * One ChainEvent per index, laid out as in createStates; the triggered bit of each one is
     * persisted.
     */
    private ChainEvent[] cells;

    /**
     * Fixed at 2 by the constructor; isUsable admits rows 0xe and 0xf only in mode 1 and row 0x10
     * only in mode 0, and placeNext returns false in mode 2.
     */
    private final int mode;
    /**
     * Whether the cell at specialIndex, the one trySpawn tests, counts as usable.
     */
    private final boolean hasSpecial;

    /**
     * Five counters in a fixed order that methods cast by index (0 ChainCounter, 1 WinCounter, 2
     * ClearCounter, 3 LevelCounter, 4 OtherCounter), and the array is also serialized, so the
     * order must not change.
     */
    private ChainAction[] handlers;

    /**
     * Integer cell indices triggered by the latest event; placeAt, placeRotated, placeDiagonal and
     * placeNext clear it first, and trySpawn does so only when verify is true.
     */
    private LinkedList pending;
    /**
     * Page size used by the constructor and listCandidates.
     */
    private final int listCapacity;
    /**
     * Accumulator filled by applyPush and consumed by placeAt.
     */
    private final PendingUpdate update;

    public BoardState() {
        pending = new LinkedList();
        mode = 2;
        hasSpecial = false;
        handlers = new ChainAction[6 - 1];
        handlers[0] = new ChainCounter();
        handlers[1] = new WinCounter();
        handlers[2] = new ClearCounter();
        handlers[3] = new LevelCounter();
        handlers[4] = new OtherCounter();
        createStates();
        // mode, hasSpecial and listCapacity must be set before the loop below, which calls
        // isUsable and pages by listCapacity.
        listCapacity = 7;
        sectionLengths = new int[5];
        sectionFirstIndex = new int[5][];
        // Splits each section into pages of 7 usable cells. Unusable cells are skipped and not
        // counted. Example: usable cells 10, 11 and 13 to 20 give page 0 starting at 10 and page 1
        // starting at 18, the eighth usable cell.
        for (int section = 0; section < 5; section++) {
            sectionLengths[section] = sectionPieceCount(section);
            sectionFirstIndex[section] = new int[sectionLengths[section]];
            int idx = sectionStarts[section];
            int end = idx + sectionSizes[section] - 1;
            int slot = 0;
            int step = 0;
            while (idx <= end) {
                if (!isUsable(idx)) {
                    idx++;
                    continue;
                }
                if (step == 0) {
                    sectionFirstIndex[section][slot] = idx;
                }
                step++;
                if (listCapacity <= step) {
                    step = 0;
                    slot++;
                }
                idx++;
            }
        }
        update = new PendingUpdate(this, (byte) 0);
    }

    @Override
    public final void readFrom(SerialInputStream in)
            throws IOException {
        // Must read in the same order writeTo writes: counter, the handler array, then one
        // triggered bit per cell in index order.
        counter = in.readInt();
        in.readSerializableArray(handlers);
        in.startRead();
        for (int i = 0; i < cells.length; i++) {
            cells[i].setTriggered(in.readBit());
        }
        in.finishRead();
    }

    @Override
    public final void writeTo(SerialOutputStream out)
            throws IOException {
        // The number of bits written equals cells.length, so the cell layout must match the layout
        // used when the data was saved.
        out.writeInt(counter);
        out.writeSerializableArray(handlers);
        out.finish();
        for (int i = 0; i < cells.length; i++) {
            out.writeBit(cells[i].getTriggered());
        }
        out.flushBits();
    }

    @Override
    public String toString() {
        // Concatenates the text of each handler, a header line, and then the text of each cell.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < handlers.length; i++) {
            sb.append(handlers[i].toString());
        }
        sb.append("[\u9054\u6210\u72b6\u6cc1\u30ea\u30b9\u30c8] -------------------------\n");
        for (int i = 0; i < cells.length; i++) {
            sb.append(cells[i].toString());
        }
        return sb.toString();
    }

    /**
     * Tests each cell of row mask from idx against threshold and returns idx plus the row length,
     * which is the start of the next row. Only the highest index for which tryTrigger reports true
     * is queued, so a row adds at most one index; a null queue triggers cells silently. Example: a
     * row of 3 at idx 20 where cells 20 and 21 report true queues 21 and returns 23.
     */
    private int collectFrom(int mask, int idx, int threshold, Queue queue) {
        int count = ChainTable.rowLength(mask);
        int found = -1;
        for (int i = 0; i < count; i++) {
            if (cells[idx + i].tryTrigger(threshold)) {
                found = idx + i;
            }
        }
        if (found >= 0 && queue != null) queue.add(found);
        return idx + count;
    }

    // The last cell of row 9 is unlocked by the flag instead of the threshold.
    private int collectSide(int idx, int threshold, boolean flag, Queue queue) {
        // Only the first length minus 1 cells use threshold. With flag set, the tail cell is tried
        // with 0x1 and replaces found if it reports true; otherwise found keeps its value from the
        // loop. The return steps over the full row, tail included.
        int len = ChainTable.rowLength(0x9) - 1;
        int found = -1;
        for (int i = 0; i < len; i++) {
            if (cells[idx + i].tryTrigger(threshold)) {
                found = idx + i;
            }
        }
        if (flag) {
            int tail = idx + len;
            int probe = tail;
            if (!cells[tail].tryTrigger(0x1)) {
                probe = found;
            }
            found = probe;
        }
        if (found >= 0 && queue != null) queue.add(found);
        return idx + len + 1;
    }

    /**
     * Updates the ChainCounter maxima, then tests rows 0x0 to 0x2 against the chain, pop and
     * colour counts, and at most one of rows 0x3 to 0x6, chosen by code (0x8, 0x5, 0x6, 0xb). Rows
     * that are skipped are stepped over by their lengths: for code 0x6, row 0x5 starts after row
     * 0x2 plus the lengths of rows 0x3 and 0x4.
     */
    private void placeCluster(int maxX, int maxY, int maxZ, int code) {
        ChainCounter counter = (ChainCounter) handlers[0];
        Queue queue = pending;
        counter.updateMax(maxX, maxY, maxZ, code);
        int next = collectFrom(0x0, 0, counter.getChain(), queue);
        next = collectFrom(0x1, next, counter.getPopCount(), queue);
        next = collectFrom(0x2, next, counter.getColorCount(), queue);
        if (code == 0x8) {
            collectFrom(0x3, next, counter.getWaterChain(), queue);
            return;
        }
        next += ChainTable.rowLength(0x3);
        if (code == 0x5) {
            collectFrom(0x4, next, counter.getBigTurnChain(), queue);
            return;
        }
        next += ChainTable.rowLength(0x4);
        if (code == 0x6) {
            collectFrom(0x5, next, counter.getSearchChain(), queue);
            return;
        }
        next += ChainTable.rowLength(0x5);
        if (code == 0xb) {
            collectFrom(0x6, next, counter.getDekaChain(), queue);
        }
    }

    /**
     * Adds to the OtherCounter, then tries the single cells at bottomOffset, +1 and +2 for left,
     * right and drop with threshold 0x1, and last tests row 0x11 against the total cleared. The
     * offset steps over the four single cells and rows 0xe, 0xf and 0x10, which are not tested
     * here.
     */
    private void placeBottom(boolean left, boolean right, boolean drop, int count) {
        OtherCounter counter = (OtherCounter) handlers[4];
        counter.accumulate(left, right, drop, count);
        Queue queue = pending;
        int idx = bottomOffset;
        if (left
                && cells[idx].tryTrigger(0x1)) {
            queue.add(idx);
        }
        idx++;
        if (right
                && cells[idx].tryTrigger(0x1)) {
            queue.add(idx);
        }
        idx++;
        if (drop
                && cells[idx].tryTrigger(0x1)) {
            queue.add(idx);
        }
        int offset = bottomOffset + 4
                + ChainTable.rowLength(0xe)
                + ChainTable.rowLength(0xf)
                + ChainTable.rowLength(0x10);
        collectFrom(0x11, offset, counter.getTotalPuyoCleared(), queue);
    }

    static {
        // Layout matching createStates: section 0 is rows 0x0 to 0x6; section 1 is 12 single cells
        // and then row 0x7; section 2 is 3 single cells and then rows 0x8 and 0x9; section 3 is
        // rows 0xa to 0xd; section 4 is 4 single cells and then rows 0xe to 0x11. Each offset is
        // the previous offset plus the previous section size.
        topRowCount = ChainTable.rowLength(0)
                + ChainTable.rowLength(0x1)
                + ChainTable.rowLength(0x2)
                + ChainTable.rowLength(0x3)
                + ChainTable.rowLength(0x4)
                + ChainTable.rowLength(0x5)
                + ChainTable.rowLength(0x6);
        pairOffset = topRowCount + 0;
        garbageStart = ChainTable.rowLength(0x7) + 12;
        garbageOffset = pairOffset + garbageStart;
        sideStart = ChainTable.rowLength(0x8) + 3
                + ChainTable.rowLength(0x9);
        nextStart = garbageOffset + sideStart;
        bottomStart = ChainTable.rowLength(0xa)
                + ChainTable.rowLength(0xb)
                + ChainTable.rowLength(0xc)
                + ChainTable.rowLength(0xd);
        bottomOffset = nextStart + bottomStart;
        // The fourth single cell of section 4, tested by trySpawn.
        specialIndex = bottomOffset + 3;
        bottomCount = ChainTable.rowLength(0xe) + 4
                + ChainTable.rowLength(0xf)
                + ChainTable.rowLength(0x10)
                + ChainTable.rowLength(0x11);
        totalCells = bottomOffset + bottomCount;
        sectionStarts = new int[]{0, pairOffset, garbageOffset, nextStart, bottomOffset};
        sectionSizes = new int[]{topRowCount, garbageStart, sideStart, bottomStart, bottomCount};
    }

    /**
     * Returns the index of the first cell of code by walking cellCodes, which must list rows and
     * single cells in the same order as createStates: a single cell adds 1 and a row adds its
     * length. For row 0x2 it returns the lengths of rows 0x0 and 0x1 added together; an unlisted
     * code gets the full sum, totalCells.
     */
    public static int countPieces(int code) {
        int count = 0;
        for (int i = 0; i < cellCodes.length; i++) {
            if (code == cellCodes[i]) return count;
            if ((cellCodes[i] & 0x80000000) != 0) {
                count++;
            } else {
                count += ChainTable.rowLength(cellCodes[i]);
            }
        }
        return count;
    }

    /**
     * Each cell of the row gets its position, the row code and the matching entry of
     * ChainTable.getRow(mask); returns the index just after the row.
     */
    private int createRange(int mask, int idx) {
        int count = ChainTable.rowLength(mask);
        int[] table = ChainTable.getRow(mask);
        for (int i = 0; i < count; i++) {
            int pos = idx + i;
            cells[pos] = new ChainEvent(pos, mask, table[i]);
        }
        return idx + count;
    }

    /**
     * Builds cells in the fixed order that the static offsets and cellCodes rely on. Single cells
     * get codes with the high bit set, which makes them negative ints, and listCandidates relies
     * on that.
     */
    private void createStates() {
        cells = new ChainEvent[totalCells];
        int idx = 0;
        idx = createRange(0x0, idx);
        idx = createRange(0x1, idx);
        idx = createRange(0x2, idx);
        idx = createRange(0x3, idx);
        idx = createRange(0x4, idx);
        idx = createRange(0x5, idx);
        idx = createRange(0x6, idx);
        for (int i = 0; i < 12; i++) {
            int pos = idx + i;
            cells[pos] = new ChainEvent(pos, 0x80000000 + i, 0x1);
        }
        idx += 12;
        idx = createRange(0x7, idx);
        for (int i = 0; i < 3; i++) {
            int pos = idx + i;
            cells[pos] = new ChainEvent(pos, 0x80010000 + i, 0x1);
        }
        idx += 3;
        idx = createRange(0x8, idx);
        idx = createRange(0x9, idx);
        idx = createRange(0xa, idx);
        idx = createRange(0xb, idx);
        idx = createRange(0xc, idx);
        idx = createRange(0xd, idx);
        int p = idx;
        cells[p] = new ChainEvent(p, 0x80020000, 0x1);
        cells[++p] = new ChainEvent(p, 0x80030000, 0x1);
        cells[++p] = new ChainEvent(p, 0x80040000, 0x1);
        cells[++p] = new ChainEvent(p, 0x80050000, 0x1);
        idx = p + 1;
        idx = createRange(0xe, idx);
        idx = createRange(0xf, idx);
        idx = createRange(0x10, idx);
        idx = createRange(0x11, idx);
        if (DebugLog.DEBUG_ENABLED) {
            for (int i = 0; i < cells.length; i++) {
                new StringBuilder().append(getClass().getSimpleName())
                        .append("#createState() : mState[").append(i).append("] is null!");
                DebugLog.noop();
            }
        }
    }

    /**
     * Serializes into a buffer of exactly Serializer.sizeOf(this) bytes and stores it only when
     * writeToBuffer succeeds.
     */
    private void saveState() {
        byte[] data = new byte[Serializer.sizeOf(this)];
        if (Serializer.writeToBuffer(this, data)) {
            GameContext.dataBuffers[10].write(data);
        }
    }

    private void resetState() {
        VersionInfo versionInfo = GameContext.soundManager;
        // Triggered bits are left as they are, so resetFromBoard clears them itself.
        counter = 0;
        for (int i = 0; i < handlers.length; i++) {
            handlers[i].perform();
        }
    }

    /**
     * Counts the usable cells in the section and rounds up to whole pages of 7, as (n + 6) / 7: 15
     * cells give 3 pages and 0 cells give 0.
     */
    private int sectionPieceCount(int section) {
        int idx = sectionStarts[section];
        int end = idx + sectionSizes[section] - 1;
        int count = 0;
        while (idx <= end) {
            if (isUsable(idx)) count++;
            idx++;
        }
        count += 7;
        return (count - 1) / 7 + 0;
    }

    // Some cells of the last section only count in a given mode.
    private boolean isUsable(int index) {
        // left to right covers rows 0xe and 0xf; right to right + hidden covers row 0x10.
        final int left = bottomOffset + 4;
        final int right = ChainTable.rowLength(0xe)
                + ChainTable.rowLength(0xf)
                + left;
        final int hidden = ChainTable.rowLength(0x10);
        if (left <= index && index < right) {
            return mode == 0x1;
        }
        if (right <= index && index < right + hidden) {
            return mode == 0x0;
        }
        if (index == specialIndex) {
            return hasSpecial;
        }
        return true;
    }

    /**
     * Page count of the section; listCandidates takes slots below it.
     */
    public final int sectionLength(int section) {
        return sectionLengths[section];
    }

    /**
     * Does nothing unless the game state is active. Otherwise evaluates the maxima and flags
     * gathered by applyPush, adds wins when value is positive, feeds the streak into row 0xa when
     * type is 0x1, saves, and clears the accumulator so the next round starts from zero.
     */
    public final void placeAt(int type, int code, int value) {
        if (!GameContext.gameState.isActive()) {
            return;
        }
        pending.clear();
        placeCluster(update.maxX, update.maxY, update.maxZ, code);
        if (value > 0) {
            WinCounter counter = (WinCounter) handlers[1];
            counter.addWin(code, value);
            Queue queue = pending;
            // code picks one of the 12 single cells at the start of section 1, so it must be 0 to
            // 11; row 0x7 follows at pairOffset + 12.
            int pos = pairOffset + code;
            if (cells[pos].tryTrigger(0x1)) {
                queue.add(pos);
            }
            collectFrom(0x7, pairOffset + 12, counter.getTotalWins(), queue);
        }
        if (type == 0x1) {
            int streak = ((LevelCounter) handlers[3]).updateStreak(value);
            collectFrom(0xa, nextStart, streak, pending);
        }
        placeBottom(update.hasLeft, update.hasRight, update.hasDrop, update.shiftTotal);
        saveState();
        update.maxX = 0;
        update.maxY = 0;
        update.maxZ = 0;
        update.hasLeft = false;
        update.hasRight = false;
        update.hasDrop = false;
        update.shiftTotal = 0;
    }

    /**
     * The mode parameter hides the field of the same name. Mode 0x1 does nothing; modes 2, 3 and 4
     * test rows 0xb, 0xd and 0xc; any other mode only updates the cluster and bottom rows. flag
     * goes to placeBottom as its drop flag.
     */
    public final void placeRotated(int mode, int code, int level,
                              int maxX, int maxY, int maxZ, boolean flag, int count) {
        if (mode == 0x1) {
            return;
        }
        pending.clear();
        placeCluster(maxX, maxY, maxZ, code);
        int value;
        int offset;
        switch (mode) {
            case 2:
                value = ((LevelCounter) handlers[3]).updatePuyoLevel(level);
                offset = nextStart + ChainTable.rowLength(0xa);
                collectFrom(0xb, offset, value, pending);
                break;
            case 3:
                value = ((LevelCounter) handlers[3]).updateFireLevel(level);
                // Row 0xd follows rows 0xa, 0xb and 0xc, so all three are stepped over.
                offset = nextStart + ChainTable.rowLength(0xa)
                        + ChainTable.rowLength(0xb)
                        + ChainTable.rowLength(0xc);
                collectFrom(0xd, offset, value, pending);
                break;
            case 4:
                value = ((LevelCounter) handlers[3]).updateNazoLevel(level);
                offset = nextStart + ChainTable.rowLength(0xa)
                        + ChainTable.rowLength(0xb);
                collectFrom(0xc, offset, value, pending);
                break;
        }
        placeBottom(false, false, flag, count);
        saveState();
    }

    /**
     * Updates the ClearCounter, then tries the single cell for kind 0 to 2 (other kinds skip it),
     * row 0x8 against value after the three single cells, and row 0x9 through collectSide with
     * count and flag.
     */
    public final void placeDiagonal(int kind, int value, int count, boolean flag) {
        int idx = garbageOffset;
        pending.clear();
        ClearCounter counter = (ClearCounter) handlers[2];
        counter.update(kind, value, count, flag);
        Queue queue = pending;
        if (kind == 0x0 || kind == 0x1 || kind == 0x2) {
            int pos = kind + idx;
            if (cells[pos].tryTrigger(0x1)) {
                queue.add(pos);
            }
        }
        int next = collectFrom(0x8, idx + 3, value, queue);
        collectSide(next, count, flag, queue);
        saveState();
    }

    /**
     * Merges one push into the accumulator: the maxima keep the largest value, the flags only turn
     * on, and counts add up. With reset true the accumulator is cleared first. Example: maxX 3
     * then 5 and counts 2 then 4 leave maxX 5 and shiftTotal 6.
     */
    public final void applyPush(boolean reset, int maxX, int maxY, int maxZ,
                            boolean left, boolean right, boolean drop, int count) {
        if (reset) {
            update.maxX = 0;
            update.maxY = 0;
            update.maxZ = 0;
            update.hasLeft = false;
            update.hasRight = false;
            update.hasDrop = false;
            update.shiftTotal = 0;
        }
        if (update.maxX < maxX) update.maxX = maxX;
        if (update.maxY < maxY) update.maxY = maxY;
        if (update.maxZ < maxZ) update.maxZ = maxZ;
        if (left) update.hasLeft = left;
        if (right) update.hasRight = right;
        if (drop) update.hasDrop = drop;
        update.shiftTotal += count;
    }

    /**
     * Returns false without changes in mode 2. In mode 0 it records the open level from the save
     * slots and tests row 0x10. Otherwise rows 0xe and 0xf are tested only when the counter
     * reports a change, and row 0xf is located after row 0xe either way. Returns true when a cell
     * was queued.
     */
    public final boolean placeNext(int rule, int version) {
        if (mode == 0x2) {
            return false;
        }
        OtherCounter counter = (OtherCounter) handlers[4];
        Queue queue = pending;
        queue.clear();
        if (mode == 0x0) {
            int slot = GameContext.saveSlots.getOpenLevel();
            counter.setOpenLevel(slot);
            int offset = bottomOffset + 4
                    + ChainTable.rowLength(0xe)
                    + ChainTable.rowLength(0xf);
            collectFrom(0x10, offset, slot, queue);
        } else {
            boolean hasRule = counter.updateRuleOpenCount(rule);
            boolean hasVersion = counter.updateCharOpenCount(version);
            int idx = bottomOffset + 4;
            if (hasRule) {
                idx = collectFrom(0xe, idx, rule, queue);
            } else {
                idx += ChainTable.rowLength(0xe);
            }
            if (hasVersion) {
                collectFrom(0xf, idx, version, queue);
            }
        }
        saveState();
        return true ^ queue.isEmpty();
    }

    /**
     * Registers a ranking on every call but saves only when the cell at specialIndex becomes
     * triggered, which queues its index and returns true.
     */
    public final boolean trySpawn(boolean verify) {
        if (verify) {
            pending.clear();
        }
        ((OtherCounter) handlers[4]).registerRanking();
        int pos = bottomOffset + 4 - 1;
        if (cells[pos].tryTrigger(0x1)) {
            pending.add(Integer.valueOf(pos));
            saveState();
            return true;
        }
        return false;
    }

    /**
     * code is a cell index here; returns the indices from the first cell of its row up to it, so
     * the third cell of a row yields three indices and a single cell yields only itself.
     */
    public final ArrayList listStatesUpTo(int code) {
        ArrayList list = new ArrayList(totalCells);
        for (int i = countPieces(cells[code].getCode()); i <= code; i++) {
            list.add(Integer.valueOf(i));
        }
        return list;
    }

    /**
     * Returns exactly 7 entries for a page: a triggered cell as its index, an untriggered one as
     * 0x10000 + index, or -2 when the previous cell has the same row code and is still
     * untriggered. Unusable cells are skipped, and slots past the section end are filled with -1.
     */
    public final ArrayList listCandidates(int section, int slot) {
        int capacity = listCapacity;
        ArrayList list = new ArrayList(capacity);
        int start = sectionStarts[section];
        int idx = sectionFirstIndex[section][slot];
        int end = start + sectionSizes[section] - 1;
        while (true) {
            Integer candidate;
            if (idx <= end) {
                if (isUsable(idx)) {
                    if (cells[idx].getTriggered()) {
                        candidate = Integer.valueOf(idx);
                    } else {
                        int code = cells[idx].getCode();
                        boolean enabled = true;
                        // code >= 0 excludes single cells, whose codes are negative, so no
                        // neighbour ever gates them.
                        if (code >= 0 && idx != 0) {
                            int prev = idx - 1;
                            if (cells[prev].getCode() == code) {
                                enabled = cells[prev].getTriggered();
                            }
                        }
                        candidate = Integer.valueOf(enabled ? 0x10000 + idx : -2);
                    }
                    list.add(candidate);
                    if (capacity <= list.size()) break;
                }
                idx++;
                continue;
            }
            for (int i = list.size(); i < capacity; i++) {
                list.add(Integer.valueOf(-1));
            }
            break;
        }
        return list;
    }

    /**
     * Resets the counters, clears every triggered bit, then rebuilds rows 0x8 and 0x9 from the
     * records without queuing.
     */
    public final void resetFromBoard(ChallengeRecords records) {
        resetState();
        for (int i = 0; i < cells.length; i++) {
            cells[i].setTriggered(false);
        }
        applyRecords(records);
    }

    public final void applyRecords(ChallengeRecords records) {
        // best becomes the highest rank of the 22 entries, or -1 if every rank is lower. It is
        // passed with kind -1, so no single cell of section 2 is tried.
        int best = -1;
        for (int i = 0; i < 22; i++) {
            int rank = records.getRank(i);
            if (best < rank) best = rank;
        }
        int total = records.countRanked();
        boolean full = records.isFullyRanked();
        ((ClearCounter) handlers[2]).update(-1, best, total, full);
        int tail = garbageOffset + 3;
        // A null queue makes these cells trigger without being reported through pollPending.
        int next = collectFrom(0x8, tail, best, null);
        collectSide(next, total, full, null);
        saveState();
    }

    /**
     * Dismisses dialog 12; the other two callback methods do nothing.
     */
    @Override
    public final void onCancel() {
        DialogManager.getInstance().dismissDialog(12);
    }

    @Override
    public final void cancelRequest() {
    }

    @Override
    public final void onBack() {
    }

    /**
     * Row code of the cell at idx; negative for single cells.
     */
    public final int getStateValue(int idx) {
        return cells[idx].getCode();
    }

    /**
     * Raises the OtherCounter total to target only if it is lower, and tests row 0x11 silently. A
     * total of 40 with target 50 adds 10; target 30 changes and saves nothing.
     */
    public final void growBottom(int target) {
        OtherCounter counter = (OtherCounter) handlers[4];
        int add = target - counter.getTotalPuyoCleared();
        if (add <= 0) return;
        counter.accumulate(false, false, false, add);
        int offset = bottomOffset + 4
                + ChainTable.rowLength(0xe)
                + ChainTable.rowLength(0xf)
                + ChainTable.rowLength(0x10);
        collectFrom(0x11, offset, counter.getTotalPuyoCleared(), null);
        saveState();
    }

    /**
     * Same pattern as growBottom, for the total wins and row 0x7, with addWin given code -1.
     */
    public final void growGarbage(int target) {
        WinCounter counter = (WinCounter) handlers[1];
        int add = target - counter.getTotalWins();
        if (add <= 0) return;
        counter.addWin(-1, add);
        collectFrom(0x7, pairOffset + 12, counter.getTotalWins(), null);
        saveState();
    }

    public final boolean isPendingEmpty() {
        return pending.isEmpty();
    }

    /**
     * Returns the next queued cell index, or -1 when the queue is empty.
     */
    public final int pollPending() {
        Integer v = (Integer) pending.poll();
        return v != null ? v.intValue() : -1;
    }

    public final int getPieceCount() {
        WinCounter counter = (WinCounter) handlers[1];
        return counter.getTotalWins();
    }

    /**
     * Indices of all triggered cells in ascending order.
     */
    public final ArrayList listFilledStates() {
        ArrayList list = new ArrayList(totalCells);
        for (int i = 0; i < totalCells; i++) {
            if (cells[i].getTriggered()) {
                list.add(Integer.valueOf(i));
            }
        }
        return list;
    }

    public final void loadOrReset() {
        byte[] data = GameContext.dataBuffers[10].read();
        // A missing or empty buffer counts as no saved data: the counters are reset and that state
        // is written at once.
        if (data != null && data.length > 0) {
            Serializer.readFromBuffer(this, data);
            VersionInfo versionInfo = GameContext.soundManager;
        } else {
            resetState();
            saveState();
        }
    }

    // Row ids in cell order; entries with the high bit set stand for a single cell.
    private static final int[] cellCodes = new int[]{
            0x0, 0x1, 0x2, 0x3, 0x4, 0x5, 0x6,
            0x80000000, 0x80000001, 0x80000002, 0x80000003, 0x80000004, 0x80000005, 0x80000006, 0x80000007, 0x80000008,
            0x80000009, 0x8000000a, 0x8000000b, 0x7,
            0x80010000, 0x80010001, 0x80010002, 0x8,
            0x9, 0xa, 0xb, 0xc, 0xd,
            0x80020000, 0x80030000, 0x80040000, 0x80050000,
            0xe, 0xf, 0x10, 0x11
    };

}
