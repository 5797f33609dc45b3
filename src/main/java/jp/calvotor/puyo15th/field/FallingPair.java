/*
 * Moves one player's active falling piece through a grid of columns 1 to 6 and rows 1 to 15. It
 * fills a three-slot piece queue, then handles sideways moves, quarter turns with wall kicks and
 * one-row lifts, half-turn flips and gravity. Each turn is animated over several frames, and when
 * the piece locks its cells are dropped into the field. startNewPair shifts the queue and spawns
 * slot 0, then updatePiece runs once per frame until it returns true. Cell 0 is the pivot: moves
 * change only its column and row, and the other cells are rebuilt from pieceOffsets[rotation].
 * Sub-row progress, the animation angle and the pendingMove bit set carry state from one frame to
 * the next.
 */
package jp.calvotor.puyo15th.field;

import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.animation.frame.BattleScreen;
import jp.calvotor.puyo15th.math.SinTable;

public final class FallingPair {
    /**
     * Cell offsets from the pivot, indexed by rotation and then by cell, as {column delta, row
     * delta}. Rows grow downward, since falling increments the row. So in rotation 0 cell 1 sits
     * directly above the pivot, in 1 to its right, in 2 below it and in 3 to its left. Only the
     * first mode >> 4 entries of each row are used.
     */
    private static final int[][][] pieceOffsets = {
        {{0, 0}, {0, -1}, {1, 0}, {1, -1}},
        {{0, 0}, {1, 0}, {0, 1}, {1, 1}},
        {{0, 0}, {0, 1}, {-1, 0}, {-1, 1}},
        {{0, 0}, {-1, 0}, {0, -1}, {-1, -1}}
    };

    /**
     * Pivot shift for a four-cell piece when it turns: row 0 is clockwise, row 1 counterclockwise,
     * indexed by the rotation before the turn. It keeps the 2x2 block in place. In rotation 0 the
     * pivot is the bottom-left cell at (c, r). Clockwise moves it by (0, -1) to (c, r-1), and
     * pieceOffsets[1] then covers columns c..c+1 and rows r-1..r, the same square as before.
     */
    private static final int[][][] rotationOffsets = {
        {{0, -1}, {1, 0}, {0, 1}, {-1, 0}},
        {{1, 0}, {0, 1}, {-1, 0}, {0, -1}}
    };

    public static final int[][] columnOffsets = {
        {1, 0}, {1, 1}, {1, 1}, {1, 0}
    };

    /**
     * Order in which cells are handed to the field when the piece locks, one row per rotation.
     * Indices at or above the piece's cell count are skipped, so a two-cell piece in rotation 0
     * drops cell 0 and then cell 1.
     */
    public static final int[][] slotOrder = {
        {0, 2, 1, 3}, {2, 3, 0, 1}, {3, 1, 2, 0}, {1, 0, 3, 2}
    };

    /**
     * Animation angle for each rotation. A full turn is 4096 units, because angles are masked with
     * 0xfff, so a quarter turn is 1024.
     */
    private static final int[] angleSteps = {0, 1024, 2048, 3072};

    public PieceRandomizer colorSource;
    /**
     * Slot 0 is the piece under control; slots 1 and 2 are the next two. For each piece, mode >> 4
     * is the cell count (0x20 gives 2, 0x30 and 0x31 give 3, 0x40 and 65 give 4). Each cell uses
     * fieldY as its column, speedX as its row, fieldX as its color and offsetX/offsetY as its
     * drawn position, where one cell spans 1 << 17.
     */
    public LinkGroup[] pieces;
    /**
     * Orientation from 0 to 3, selecting the pieceOffsets row. It changes as soon as a turn is
     * accepted, before the turn animation has finished.
     */
    public int rotation;
    /**
     * Set during an updatePiece call that shifted, turned, flipped or recolored the piece; cleared
     * at the start of each call.
     */
    public boolean moved;
    public boolean controlling;
    public int fallOffsets[];
    /**
     * Frames left in a sideways slide. While it is non-zero, sideways input is ignored and the
     * drawn cells shift by slideOffset. updatePiece then returns before advancing any turn
     * animation.
     */
    public int fallWait;
    public int slideOffset;
    /**
     * Progress toward the next row, where 65536 is one whole row. The fall loop turns whole rows
     * into row changes. A value pinned at 65536 means the piece is resting on something.
     */
    public int fallProgress;
    /**
     * Added twice per frame to fallProgress. For example, 8192 adds 16384 per frame, which is one
     * row every four frames.
     */
    public int fallSpeed;
    public int angle;
    public int angleStep;
    /**
     * Bit set describing the move being animated: 1 is a clockwise turn, 2 counterclockwise, 0x10
     * adds a sideways kick and 0x20 a one-row lift. 0x40 and 0x80 are the two flip directions and
     * 0x100 is a flip with a lift. Zero means no animation is running.
     */
    public int pendingMove;
    /**
     * Turn attempts that found no room; once it reaches two, the flip block below runs.
     */
    public int idleCount;
    /**
     * Counters for cells 0 and 1 of consecutive supported grounded frames under the special flag,
     * capped at 16. A sideways move sets both to 16.
     */
    public int bounceCounts[];
    public int blinkTimers[];
    /**
     * Separate landings of the current piece. Above 8, input stops and the piece locks once it
     * rests with a full row of progress.
     */
    public int landCount;
    /**
     * Consecutive grounded frames; a frame without ground contact resets it to 0.
     */
    public int stuckCount;
    /**
     * Grounded frames allowed before input stops and the piece locks; reset sets it to 0.
     */
    public int stuckLimit;
    private PlayerData field;

    /**
     * Allocates the three piece slots and the per-piece counters. Colors and positions stay unset
     * until prepareNext and startNewPair run.
     */
    public FallingPair(PlayerData playerData) {
        field = playerData;
        colorSource = new PieceRandomizer(this);
        pieces = new LinkGroup[3];
        for (int i = 0; i < 3; i++) {
            pieces[i] = new LinkGroup();
        }
        blinkTimers = new int[4];
        bounceCounts = new int[2];
        fallOffsets = new int[2];
    }

    /**
     * Places the active piece in rotation 0 with its pivot at the given column and row 3, and sets
     * the drawn offsets to match. For spawnAt(3), cell 0 goes to column 3, row 3 with offsetX 3 <<
     * 17 = 393216, and cell 1 goes to column 3, row 2. The special flag draws every cell half a
     * cell (65536) higher.
     */
    private void spawnAt(int column) {
        int count = pieces[0].mode >> 4;
        PositionData[] cells = pieces[0].cells;

        for (int i = 0; i < count; i++) {
            cells[i].fieldY = column + pieceOffsets[0][i][0];
            cells[i].speedX = 3 + pieceOffsets[0][i][1];
            cells[i].offsetX = cells[i].fieldY << 17;
            cells[i].offsetY = cells[i].speedX << 17;

            if (field.hasSpecialFlag()) {
                cells[i].offsetY -= 65536;
            }
        }
    }

    /**
     * Tests the slot that pos would occupy after moving by the given column and row deltas. Here
     * only the top edge, the rule-8 row limit and field occupancy are checked; the column range
     * and the bottom row are checked in getBlockedMask.
     */
    private boolean isBlocked(PositionData pos, int offsetX, int offsetY) {
        int col = pos.fieldY + offsetX;
        int row = pos.speedX + offsetY;

        // Under rule 8, rows at or past field.fieldTimers.level count as occupied.
        if (GameContext.slotStore.getRule() == 8 && row >= field.fieldTimers.level) {
            return true;
        }

        if (row < 0) {
            return true;
        }

        // The field array is row-major with eight slots per row, so row 3, column 2 is index 26.
        int index = (row << 3) + col;
        return field.chainController.cells[index].getState() != 0;
    }

    /**
     * Fills the given queue slot with a shape drawn from the bag and colors drawn from the table.
     * Every cell first takes the first color, then the shape decides which cells get a second one.
     * For 0x30, cells 0 and 1 share one color and cells 2 and 3 another; for 0x31 the pairs are
     * cells 0 and 2 against cells 1 and 3. Modes absent from the switch, such as 65, keep one
     * color on all cells.
     */
    private void assignColors(int index) {
        LinkGroup piece = pieces[index];
        piece.mode = colorSource.nextFromBag();
        piece.cells[0].fieldX = colorSource.nextFromTable();

        for (int i = 1; i < 4; i++) {
            piece.cells[i].fieldX = piece.cells[0].fieldX;
        }

        switch (piece.mode) {
            case 0x20:
                piece.cells[1].fieldX = colorSource.nextFromTable();
                break;

            case 0x30:
                piece.cells[1].fieldX = piece.cells[0].fieldX;
                piece.cells[2].fieldX = colorSource.nextFromTable();
                piece.cells[3].fieldX = piece.cells[2].fieldX;
                break;

            case 0x31:
                piece.cells[2].fieldX = piece.cells[0].fieldX;
                piece.cells[1].fieldX = colorSource.nextFromTable();
                piece.cells[3].fieldX = piece.cells[1].fieldX;
                break;

            // The 0x40 shape needs two different colors. A second color equal to the first is
            // bumped by one and wraps past colorCount to 1, so with four colors a repeat of 4
            // becomes 1.
            case 0x40:
                piece.cells[2].fieldX = colorSource.nextFromTable();

                if (piece.cells[2].fieldX == piece.cells[0].fieldX) {
                    if (++piece.cells[2].fieldX > colorSource.colorCount) {
                        piece.cells[2].fieldX = 1;
                    }
                }

                if (DebugLog.enabled) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("puyo.KumiPuyoManager#puyoNextGet(int):2x2 type color error! color = ");
                    sb.append(piece.cells[0].fieldX);
                    DebugLog.noop();
                }

                piece.cells[1].fieldX = piece.cells[0].fieldX;
                piece.cells[3].fieldX = piece.cells[2].fieldX;
                break;
        }
    }

    /**
     * Recomputes drawn positions during a turn or flip animation, then corrects them for the kind
     * of move. With a sideways kick, cell 1 keeps its horizontal offset and the pivot slides by
     * the difference, and pressure is marked in a column beside cell 1. With a lift, cell 1 is
     * never drawn lower than one row below its row (or its own row under the special flag), and
     * the pivot moves by the same amount.
     */
    private void adjustRotation() {
        PositionData[] cells = pieces[0].cells;

        if ((pendingMove & 0x10) != 0) {
            // Cell 1's offset must be read before updateBlockPositions overwrites it; otherwise
            // the difference would always be zero.
            int baseX = cells[1].offsetX;
            updateBlockPositions();
            cells[0].offsetX = cells[0].offsetX - (cells[1].offsetX - baseX);
            cells[1].offsetX = baseX;

            // The marked side depends on the turn direction and on the rotation already stored for
            // the new orientation.
            int shift = -1;
            if ((pendingMove & 1) != 0) {
                switch (rotation) {
                    case 1:
                    case 2:
                        shift = 1;
                        break;
                }
            } else {
                switch (rotation) {
                    case 0:
                    case 1:
                        shift = 1;
                        break;
                }
            }

            if (!field.hasSpecialFlag()) {
                field.chainController.markPressure(cells[1].fieldY + shift, cells[1].speedX);
            }

        } else if ((pendingMove & 0x120) != 0) {
            // Under rule 8, when the row under cell 1 reaches the level limit, the field's move
            // point for cell 1's column (four entries per column) is nudged by 16384.
            if (GameContext.slotStore.getRule() == 8 && (cells[1].speedX + 1) >= field.fieldTimers.level) {
                field.chainController.m_ymove_point[cells[1].fieldY * 4 + 2].offsetY += 16384;
            }

            updateBlockPositions();

            int maxY;
            if (field.hasSpecialFlag()) {
                maxY = cells[1].speedX << 17;
            } else {
                maxY = (cells[1].speedX + 1) << 17;
            }

            // For example, with cell 1 on row 5 and no special flag, the limit is 6 << 17 =
            // 786432, and any excess is taken off both cells.
            if (cells[1].offsetY > maxY) {
                cells[0].offsetY = cells[0].offsetY - (cells[1].offsetY - maxY);
                cells[1].offsetY = maxY;
            }

        } else {
            updateBlockPositions();
        }
    }

    /**
     * Derives drawn offsets from grid positions. The pivot's vertical offset follows its row plus
     * sub-row progress; its horizontal offset is left alone here. The other cells are placed
     * rigidly at pieceOffsets[rotation], or, while pendingMove is set, at their rotation-0 offsets
     * turned by angle around the pivot using the sine table.
     */
    private void updateBlockPositions() {
        int count = pieces[0].mode >> 4;
        PositionData[] cells = pieces[0].cells;

        // Progress is capped at one row. (offset >> 4) << 5 doubles it in steps of 32, so 65536
        // adds 131072 (a whole cell) and 32768 adds half a cell.
        int offset = fallProgress;
        if (offset > 65536) {
            offset = 65536;
        }

        // Under the special flag the pivot moves in half-cell steps: it is drawn half a cell above
        // its row until progress reaches 32768.
        if (field.hasSpecialFlag()) {
            cells[0].offsetY = cells[0].speedX << 17;
            if (offset < 32768) {
                cells[0].offsetY = cells[0].offsetY - 65536;
            }
        } else {
            cells[0].offsetY = (cells[0].speedX << 17) + (((offset >> 4) << 5));
        }

        if (pendingMove == 0) {
            for (int i = 1; i < count; i++) {
                int offsetX = pieceOffsets[rotation][i][0] << 17;
                int offsetY = pieceOffsets[rotation][i][1] << 17;
                cells[i].offsetX = cells[0].offsetX + offsetX;
                cells[i].offsetY = cells[0].offsetY + offsetY;
            }
        } else {
            // The angle runs from 0 to 4095; offsets are scaled by 32 before they are multiplied
            // by the table values.
            int cosA = SinTable.cos(angle);
            int sinA = SinTable.sin(angle);

            for (int i = 1; i < count; i++) {
                int baseOffsetX = pieceOffsets[0][i][0] << 5;
                int baseOffsetY = pieceOffsets[0][i][1] << 5;

                cells[i].offsetX = cells[0].offsetX + baseOffsetX * cosA - baseOffsetY * sinA;
                cells[i].offsetY = cells[0].offsetY + baseOffsetX * sinA + baseOffsetY * cosA;
            }
        }
    }

    /**
     * Returns one bit per cell (bit i for cell i) that would be off the grid or on an occupied
     * slot after moving every cell by the deltas; zero means the move fits. Only columns 1 to 6
     * and rows 1 to 15 are valid, so a pivot at column 6 sets bit 0 for a move of +1.
     */
    public final int getBlockedMask(int offsetX, int offsetY) {
        int count = pieces[0].mode >> 4;
        PositionData[] cells = pieces[0].cells;
        int mask = 0;

        for (int i = 0; i < count; i++) {
            if ((cells[i].fieldY + offsetX <= 0) ||
                (cells[i].fieldY + offsetX > 6) ||
                (cells[i].speedX + offsetY <= 0) ||
                (cells[i].speedX + offsetY > 15) ||
                isBlocked(cells[i], offsetX, offsetY)) {
                mask |= 1 << i;
            }
        }

        return mask;
    }

    public final PlayerData getField() {
        return field;
    }

    /**
     * Returns the object to its state before the first piece, including the color source.
     * stuckLimit is cleared as well.
     */
    public final void reset() {
        colorSource.reset();
        for (int i = 0; i < 3; i++) {
            pieces[i].clear();
        }
        for (int i = 0; i < 4; i++) {
            blinkTimers[i] = 0;
        }
        rotation = 0;
        idleCount = 0;
        moved = false;
        controlling = false;
        fallWait = 0;
        slideOffset = 0;
        fallProgress = 0;
        fallSpeed = 0;
        angle = 0;
        angleStep = 0;
        pendingMove = 0;
        landCount = 0;
        stuckCount = 0;
        stuckLimit = 0;
    }

    /**
     * Marks the piece as controlled and enables this player's combo view with the active piece and
     * the special-flag state. The beam is made visible only under that flag, but the beam flag is
     * set in both cases.
     */
    public final void beginControl() {
        controlling = true;

        int playerIndex = field.playerIndex;
        int index = playerIndex;
        BattleScreen b = GameContext.effectPool;

        LinkGroup group = pieces[0];
        boolean sideChange = field.hasSpecialFlag();

        b.comboViews[index].setEnabled(true);
        b.comboViews[index].setState(group, sideChange);
        if (sideChange) {
            b.comboViews[index].setBeamVisible(true);
        }
        b.comboViews[index].setBeamFlag(true);
    }

    /**
     * Undoes beginControl for this player's combo view; the lock step in updatePiece calls it
     * before dropping cells.
     */
    public final void endControl() {
        controlling = false;

        int playerIndex = field.playerIndex;
        int index = playerIndex;
        BattleScreen b = GameContext.effectPool;
        boolean sideChange = field.hasSpecialFlag();

        b.comboViews[index].setEnabled(false);
        if (sideChange) {
            b.comboViews[index].setBeamVisible(false);
        }
        b.comboViews[index].setBeamFlag(false);
    }

    /**
     * Fills both queue slots and refreshes the player's counter display, passing whether rule 11
     * is in force. startNewPair copies out of these slots, so they must be filled first.
     */
    public final void prepareNext() {
        assignColors(1);
        assignColors(2);
        GameContext.effectPool.updatePlayerCounter(field.playerIndex, this, GameContext.slotStore.getRule() == 11);
    }

    /**
     * Shifts the queue toward slot 0, refills slot 2 and spawns the new active piece at column 3,
     * or column 2 under rule 11. Position, progress, animation, landing counters and bounce
     * counters are reset. idleCount, stuckLimit and fallSpeed carry over.
     */
    public final void startNewPair() {
        LinkGroup.copyFrom(pieces[1], pieces[0]);
        LinkGroup.copyFrom(pieces[2], pieces[1]);
        assignColors(2);

        if (GameContext.slotStore.getRule() == 11) {
            spawnAt(2);
        } else {
            spawnAt(3);
        }

        field.matchState.turnCount = 0;
        fallProgress = 0;
        landCount = 0;
        stuckCount = 0;
        fallWait = 0;
        slideOffset = 0;
        pendingMove = 0;
        angle = 0;
        rotation = 0;
        bounceCounts[0] = 0;
        bounceCounts[1] = 0;
        GameContext.effectPool.applyPieceList(field.playerIndex, pieces, field.hasSpecialFlag(), false);
    }

    /**
     * Runs one frame of the active piece and returns true only on the frame it locks into the
     * field. The steps run in a fixed order: sideways move, turn or recolor, flip, rebuild of the
     * non-pivot cells, gravity or locking, grounded bookkeeping, drawn positions, and one frame of
     * any slide or turn animation. Input flag bits are 1 left, 2 right, 16 and 32 the two turn
     * directions, and 8 soft drop.
     */
    public final boolean updatePiece() {
        InputController input = field.moveController;
        LinkGroup group = pieces[0];
        PositionData[] cells = group.cells;
        int count = group.mode >> 4;
        int moveDir = 0;
        moved = false;

        // Sideways input counts only when no slide is running and the landing limits are not used
        // up. If both directions are held, right wins because it is tested last.
        if ((fallWait == 0) && (landCount <= 8) && (stuckCount <= stuckLimit)) {
            if (input.hasFlag(1)) {
                moveDir = -1;
            }
            if (input.hasFlag(2)) {
                moveDir = 1;
            }
        }

        if (moveDir != 0) {
            int blockMask = getBlockedMask(moveDir, 0);

            // Only the pivot's column changes here; the other cells follow when they are rebuilt
            // from the rotation further down.
            if (blockMask == 0) {
                input.clearLockFlag();
                cells[0].fieldY = cells[0].fieldY + moveDir;
                fallWait = 1;
                // One full column in drawn units (1 << 17). It is added in the slide step near the
                // end, because updateBlockPositions never touches the pivot's horizontal offset.
                slideOffset = moveDir * 131072;
                moved = true;
                GameContext.resourceLoader.getSoundPlayer().playSe(7);
                bounceCounts[0] = 16;
                bounceCounts[1] = 16;
            }
        }

        if (fallWait > 0) {
            input.clearLockFlag();
        }

        boolean grounded = false;

        if ((landCount <= 8) && (stuckCount <= stuckLimit)) {
            // Holding both turn buttons cancels out to no turn.
            int rotateDir = 0;
            if (input.hasFlag(32)) {
                rotateDir = 1;
            }
            if (input.hasFlag(16)) {
                rotateDir--;
            }

            // A quarter turn of 1024 therefore animates over four frames.
            angleStep = 256;

            if (rotateDir != 0) {
                // A new turn during a running turn animation first snaps that animation to its
                // final angle, so turns never stack.
                if ((pendingMove & 3) != 0) {
                    angle = angleSteps[rotation];
                    adjustRotation();
                    pendingMove = 0;
                    idleCount = 0;
                }

                // Turns start only when nothing is animating, which also blocks turning during a
                // flip.
                if (pendingMove == 0) {
                    int size = pieces[0].mode >> 4;
                    PositionData[] pos = pieces[0].cells;

                    // a rotation that lifts the piece by one row (floor kick) snaps the fall progress and grounds it
                    switch (size) {
                    // Two-cell piece. Each case tries the plain turn first. Then, depending on
                    // display flags 32768 and 8192, it tries a one-row lift (pendingMove 33 or 34)
                    // or a sideways kick (17 or 18) that moves the pivot away from the blocked
                    // side. An attempt that finds no room only adds to idleCount.
                    case 2:
                        if (rotateDir == 1) {
                            switch (rotation) {
                            case 0:
                                // Clockwise from rotation 0 moves cell 1 to the pivot's right.
                                // With flag 8192, a pivot on row 1 may not be lifted.
                                if (!isBlocked(pos[0], 1, 0)) {
                                    pendingMove = 1;
                                    rotation++;
                                } else if (field.hasDisplayFlag(32768)
                                        && (!field.hasDisplayFlag(8192) || pos[0].speedX > 1)
                                        && !isBlocked(pos[0], 1, -1)) {
                                    pendingMove = 33;
                                    rotation++;
                                    pos[0].speedX--;
                                    if (fallProgress < 65536) {
                                        fallProgress = 65536;
                                    }
                                    grounded = true;
                                } else if (!isBlocked(pos[0], -1, 0)) {
                                    pendingMove = 17;
                                    rotation++;
                                    pos[0].fieldY--;
                                } else if (field.hasDisplayFlag(8192) && pos[0].speedX <= 1
                                        || isBlocked(pos[0], 1, -1)) {
                                    // Both sides are blocked, and the lift is either forbidden by
                                    // flag 8192 or blocked, so the attempt only counts toward a
                                    // flip.
                                    idleCount++;
                                } else {
                                    // Both sides are blocked but the row above is free, so the
                                    // piece lifts even without flag 32768.
                                    pendingMove = 33;
                                    rotation++;
                                    pos[0].speedX--;
                                    if (fallProgress < 65536) {
                                        fallProgress = 65536;
                                    }
                                    grounded = true;
                                }
                                break;

                            case 1:
                                // From the right to below. Unless the lift is taken, grounded is
                                // set when the slot two rows under the pivot is occupied, which is
                                // where the lower cell would rest.
                                if (!isBlocked(pos[0], 0, 1)) {
                                    pendingMove = 1;
                                    rotation++;
                                } else if ((!field.hasDisplayFlag(8192) || pos[0].speedX > 1)
                                        && !isBlocked(pos[0], 0, -1)) {
                                    pendingMove = 33;
                                    rotation++;
                                    pos[0].speedX--;
                                    if (fallProgress < 65536) {
                                        fallProgress = 65536;
                                    }
                                    grounded = true;
                                    break;
                                }
                                if (isBlocked(pos[0], 0, 2)) {
                                    grounded = true;
                                }
                                break;

                            // From below to the left. With the left blocked the pivot kicks one
                            // column right; with both sides blocked the attempt only counts.
                            case 2:
                                if (!isBlocked(pos[0], -1, 0)) {
                                    pendingMove = 1;
                                    rotation++;
                                } else if (!isBlocked(pos[0], 1, 0)) {
                                    pendingMove = 17;
                                    rotation++;
                                    pos[0].fieldY++;
                                } else {
                                    idleCount++;
                                }
                                break;

                            // From the left back to above; only the plain turn is tried.
                            case 3:
                                if (!isBlocked(pos[0], 0, -1)) {
                                    pendingMove = 1;
                                    rotation = 0;
                                }
                                break;
                            }
                        } else if (rotateDir == -1) {
                            // Counterclockwise mirrors the clockwise cases: from rotation 0 cell 1
                            // goes to the left, and a kick moves the pivot right.
                            switch (rotation) {
                            case 0:
                                if (!isBlocked(pos[0], -1, 0)) {
                                    pendingMove = 2;
                                    rotation = 3;
                                } else if (field.hasDisplayFlag(32768)
                                        && (!field.hasDisplayFlag(8192) || pos[0].speedX > 1)
                                        && !isBlocked(pos[0], -1, -1)) {
                                    pendingMove = 34;
                                    // rotation becomes -1 here; the mask after the switch turns it
                                    // into 3.
                                    rotation--;
                                    pos[0].speedX--;
                                    if (fallProgress < 65536) {
                                        fallProgress = 65536;
                                    }
                                    grounded = true;
                                } else if (!isBlocked(pos[0], 1, 0)) {
                                    pendingMove = 18;
                                    rotation--;
                                    pos[0].fieldY++;
                                } else if (field.hasDisplayFlag(8192) && pos[0].speedX <= 1
                                        || isBlocked(pos[0], -1, -1)) {
                                    idleCount++;
                                } else {
                                    pendingMove = 34;
                                    rotation--;
                                    pos[0].speedX--;
                                    if (fallProgress < 65536) {
                                        fallProgress = 65536;
                                    }
                                    grounded = true;
                                }
                                break;

                            case 1:
                                if (!isBlocked(pos[0], 0, -1)) {
                                    pendingMove = 2;
                                    rotation--;
                                }
                                break;

                            case 2:
                                if (!isBlocked(pos[0], 1, 0)) {
                                    pendingMove = 2;
                                    rotation--;
                                } else if (!isBlocked(pos[0], -1, 0)) {
                                    pendingMove = 18;
                                    rotation--;
                                    pos[0].fieldY--;
                                } else {
                                    idleCount++;
                                }
                                break;

                            case 3:
                                if (!isBlocked(pos[0], 0, 1)) {
                                    pendingMove = 2;
                                    rotation--;
                                } else if ((!field.hasDisplayFlag(8192) || pos[0].speedX > 1)
                                        && !isBlocked(pos[0], 0, -1)) {
                                    pendingMove = 34;
                                    rotation--;
                                    pos[0].speedX--;
                                    if (fallProgress < 65536) {
                                        fallProgress = 65536;
                                    }
                                    grounded = true;
                                    break;
                                }
                                if (isBlocked(pos[0], 0, 2)) {
                                    grounded = true;
                                }
                                break;
                            }
                        }
                        break;

                    // Three-cell piece. Its fallbacks can move the pivot sideways, up with a lift,
                    // or down one row (speedX++). An attempt with no room changes nothing and does
                    // not add to idleCount.
                    case 3:
                        if (rotateDir == 1) {
                            switch (rotation) {
                            case 0:
                                if (!isBlocked(pos[0], 0, 1)) {
                                    pendingMove = 1;
                                    rotation++;
                                } else if (!isBlocked(pos[0], 1, -1)) {
                                    pendingMove = 33;
                                    rotation++;
                                    pos[0].speedX--;
                                    if (fallProgress < 65536) {
                                        fallProgress = 65536;
                                    }
                                    grounded = true;
                                }
                                break;

                            case 1:
                                if (!isBlocked(pos[0], -1, 0)) {
                                    pendingMove = 1;
                                    rotation++;
                                } else if (!isBlocked(pos[0], 1, 1)) {
                                    pendingMove = 17;
                                    rotation++;
                                    pos[0].fieldY++;
                                } else if (!isBlocked(pos[0], 0, -1) && !isBlocked(pos[0], 1, -1)) {
                                    pendingMove = 17;
                                    rotation++;
                                    pos[0].fieldY++;
                                    pos[0].speedX--;
                                    if (fallProgress < 65536) {
                                        fallProgress = 65536;
                                    }
                                    grounded = true;
                                }
                                break;

                            case 2:
                                if (!isBlocked(pos[0], 0, -1)) {
                                    pendingMove = 1;
                                    rotation++;
                                } else if (!isBlocked(pos[0], -1, 1)) {
                                    pendingMove = 33;
                                    rotation++;
                                    pos[0].speedX++;
                                    if (fallProgress < 65536) {
                                        fallProgress = 65536;
                                    }
                                    grounded = true;
                                } else if (!isBlocked(pos[0], 1, 0) && !isBlocked(pos[0], 1, 1)) {
                                    pendingMove = 17;
                                    rotation++;
                                    pos[0].fieldY++;
                                }
                                break;

                            case 3:
                                if (!isBlocked(pos[0], 1, 0)) {
                                    pendingMove = 1;
                                    rotation = 0;
                                } else if (!isBlocked(pos[0], -1, -1)) {
                                    pendingMove = 17;
                                    rotation = 0;
                                    pos[0].fieldY--;
                                }
                                break;
                            }
                        } else if (rotateDir == -1) {
                            switch (rotation) {
                            case 0:
                                if (!isBlocked(pos[0], -1, 0)) {
                                    pendingMove = 2;
                                    rotation = 3;
                                } else if (!isBlocked(pos[0], 1, -1)) {
                                    pendingMove = 18;
                                    rotation = 3;
                                    pos[0].fieldY++;
                                }
                                break;

                            case 1:
                                if (!isBlocked(pos[0], 0, -1)) {
                                    pendingMove = 2;
                                    rotation--;
                                } else if (!isBlocked(pos[0], 1, 1)) {
                                    pendingMove = 34;
                                    rotation--;
                                    pos[0].speedX++;
                                    if (fallProgress < 65536) {
                                        fallProgress = 65536;
                                    }
                                    grounded = true;
                                } else if (!isBlocked(pos[0], -1, 0) && !isBlocked(pos[0], -1, 1)) {
                                    pendingMove = 18;
                                    rotation--;
                                    pos[0].fieldY--;
                                }
                                break;

                            case 2:
                                if (!isBlocked(pos[0], 1, 0)) {
                                    pendingMove = 2;
                                    rotation--;
                                } else if (!isBlocked(pos[0], -1, 1)) {
                                    pendingMove = 18;
                                    rotation--;
                                    pos[0].fieldY--;
                                } else if (!isBlocked(pos[0], -1, -1)) {
                                    pendingMove = 18;
                                    rotation--;
                                    pos[0].fieldY--;
                                    pos[0].speedX--;
                                    if (fallProgress < 65536) {
                                        fallProgress = 65536;
                                    }
                                    grounded = true;
                                }
                                break;

                            case 3:
                                if (!isBlocked(pos[0], 0, 1)) {
                                    pendingMove = 2;
                                    rotation--;
                                } else if (!isBlocked(pos[0], -1, -1)) {
                                    pendingMove = 34;
                                    rotation--;
                                    pos[0].speedX--;
                                    if (fallProgress < 65536) {
                                        fallProgress = 65536;
                                    }
                                    grounded = true;
                                }
                                break;
                            }
                        }
                        break;

                    // Four-cell shapes. Mode 65 recolors; the others always turn in place with no
                    // collision test, because the occupied square stays the same (see
                    // rotationOffsets).
                    case 4:
                        if (pieces[0].mode == 65) {
                            // this piece changes its color instead of turning
                            moved = true;

                            // Colors cycle from 1 to colorCount; with four colors, 4 goes to 1 and
                            // 1 goes back to 4.
                            if (rotateDir == 1) {
                                pos[0].fieldX++;
                                if (pos[0].fieldX > colorSource.colorCount) {
                                    pos[0].fieldX = 1;
                                }
                            } else {
                                pos[0].fieldX--;
                                if (pos[0].fieldX <= 0) {
                                    pos[0].fieldX = colorSource.colorCount;
                                }
                            }

                            // All four cells share the new color. pendingMove stays 0, so a
                            // recolor plays no sound and starts no animation.
                            int color = pos[0].fieldX;
                            pos[3].fieldX = color;
                            pos[2].fieldX = color;
                            pos[1].fieldX = color;
                            break;
                        }

                        // rotationOffsets is indexed by the rotation before the turn; the pivot is
                        // moved first and rotation is updated after.
                        if (rotateDir == 1) {
                            pos[0].fieldY = pos[0].fieldY + rotationOffsets[0][rotation][0];
                            pos[0].speedX = pos[0].speedX + rotationOffsets[0][rotation][1];
                            pendingMove = 0x1;
                            rotation = rotation + 1;

                            if (rotation > 3) {
                                rotation = 0;
                            }
                        } else {
                            pos[0].fieldY = pos[0].fieldY + rotationOffsets[1][rotation][0];
                            pos[0].speedX = pos[0].speedX + rotationOffsets[1][rotation][1];
                            pendingMove = 0x2;
                            rotation = rotation - 1;

                            if (rotation < 0) {
                                rotation = 3;
                            }
                        }
                        break;
                    }

                    // The floor check uses the pivot's new slot while the other cells are still at
                    // their old slots, because they are rebuilt only after this block. A two- or
                    // three-cell piece that turns while resting with a full row of progress is set
                    // back half a row (65536 becomes 32768) and counted as grounded.
                    if (pendingMove != 0) {
                        if (count != 4 && getBlockedMask(0, 1) != 0 && fallProgress >= 65536) {
                            fallProgress = fallProgress - 32768;
                            grounded = true;
                        }

                        moved = true;
                        GameContext.resourceLoader.getSoundPlayer().playSe(8);
                    }
                    // Brings a rotation left at -1 back into 0 to 3.
                    rotation = rotation & 3;
                }
            }
        }

        // two rotation attempts that could not turn the piece flip it by 180 degrees
        if (!field.hasDisplayFlag(2048) &&
            pendingMove == 0 &&
            idleCount >= 2 &&
            landCount <= 8 &&
            stuckCount <= stuckLimit) {
            // Flag 2048 disables the flip. If both turn buttons are held, 0x80 wins because it is
            // assigned last. Whenever this block runs, it resets idleCount and adds two to
            // rotation.
            if (input.hasFlag(32)) {
                pendingMove = 0x40;
            }

            if (input.hasFlag(16)) {
                pendingMove = 0x80;
            }

            if (pendingMove != 0) {
                moved = true;
                GameContext.resourceLoader.getSoundPlayer().playSe(8);
            }

            idleCount = 0;
            // A flip from rotation 0 puts cell 1 under the pivot. When that slot is occupied, the
            // pivot rises one row, progress is raised to at least half a row, and bit 0x100 tells
            // adjustRotation to clamp the drawing.
            if (isBlocked(cells[0], 0, 1)
                && rotation == 0
                && (!field.hasDisplayFlag(8192) ||
                    cells[0].speedX > 1)) {
                pendingMove |= 0x100;
                if (fallProgress < 32768) {
                    fallProgress = 32768;
                }
                cells[0].speedX--;
                grounded = true;
            }
            rotation += 2;
            rotation &= 3;
        }

        // Rebuilds every non-pivot cell from the pivot and the final rotation; all later checks
        // use these slots.
        for (int i = 1; i < count; i++) {
            cells[i].fieldY = cells[0].fieldY + pieceOffsets[rotation][i][0];
            cells[i].speedX = cells[0].speedX + pieceOffsets[rotation][i][1];
        }

        // Bit i is set when cell i has no free slot directly below it.
        int floorMask = getBlockedMask(0, 1);

        // A piece resting with at least a full row of progress is pinned at exactly one row.
        if (floorMask != 0 && fallProgress >= 65536) {
            fallProgress = 65536;
            grounded = true;
        }

        // Gravity runs when nothing is below. It also runs when progress is under a full row and
        // this frame's turn was not a lift (bit 0x20). Because && binds tighter than ||, the floor
        // test alone is enough.
        if (floorMask == 0 || fallProgress < 65536 && (pendingMove & 0x20) == 0) {
            int[] prevRows = new int[4];
            for (int i = 0; i < count; i++) {
                prevRows[i] = cells[i].speedX;
            }

            // Soft drop on a slow piece (double speed below one row) advances a whole row per
            // frame and drops any fraction. For example, 40000 becomes 105536, then 65536 after
            // masking, which scores a point.
            if (input.hasFlag(8) && (fallSpeed << 1) < 65536) {
                fallProgress += 65536;
                fallProgress &= ~0xffff;
                if (fallProgress >= 65536) {
                    field.matchState.addScore(1);
                }
            } else if (field.levelEnabled) {
                // Under levelEnabled, soft drop on a fast piece adds double speed. Without soft
                // drop, the piece falls at full speed once it matches the target in
                // field.animation (rotation and column, or color and column for mode 65) or is
                // below the target row. Otherwise it crawls at 2048 a frame, 32 frames per row.
                if (input.hasFlag(8)) {
                    fallProgress = fallProgress + (fallSpeed << 1);
                } else {
                    PuyoThinkData think = field.animation;
                    boolean onTarget;
                    if (group.mode != 65) {
                        onTarget = think.targetRotation == rotation && think.targetColumn == cells[0].fieldY;
                    } else {
                        onTarget = think.targetRotation == cells[0].fieldX && think.targetColumn == cells[0].fieldY;
                    }

                    if (onTarget || cells[0].speedX > think.targetRow) {
                        fallProgress = fallProgress + (fallSpeed << 1);
                    } else {
                        fallProgress = fallProgress + 2048;
                    }
                }
            } else {
                fallProgress = fallProgress + (fallSpeed << 1);
            }

            // Turns whole rows of progress into row moves one at a time, so a fast piece stops at
            // the first occupied slot. At the floor, progress is pinned at one row. For example,
            // 150000 with two free rows below moves down two rows and leaves 18928.
            while (fallProgress >= 65536) {
                floorMask = getBlockedMask(0, 1);
                if (floorMask != 0) {
                    fallProgress = 65536;
                    grounded = true;
                    break;
                }
                fallProgress -= 65536;
                for (int i = 0; i < count; i++) {
                    cells[i].speedX++;
                }
            }

            // Trails appear only at double speeds of 262144 or more, which is four rows a frame.
            if (fallSpeed >= 131072) {
                for (int i = 0; i < count; i++) {
                    // A cell leaves a trail when it sits at least two rows below the row stored in
                    // speedY and no cell of the piece in the same column is above it, so only the
                    // top cell of each column draws one.
                    boolean showTrail = cells[i].speedX >= cells[i].speedY + 2;
                    for (int other = 0; other < count; other++) {
                        if (i != other && cells[i].fieldY == cells[other].fieldY && cells[i].speedX > cells[other].speedX) {
                            showTrail = false;
                            break;
                        }
                    }
                    if (showTrail) {
                        int trailKind = grounded ? 4 : 1;
                        GameContext.effectPool.addFallTrail(field.playerIndex, cells[i].fieldX, cells[i].fieldY,
                                cells[i].speedY, cells[i].speedX, trailKind);
                    }
                }
            }
        } else if ((input.hasFlag(8) || landCount > 8 || stuckCount > stuckLimit) && pendingMove == 0 && fallWait == 0) {
            // Locking is reached when the piece rests with a full row of progress and soft drop is
            // held or a landing limit is exceeded, with no animation or slide running. The cells
            // are dropped in slotOrder; this is the only path that returns true.
            int size = pieces[0].mode >> 4;
            PositionData[] cellsx = pieces[0].cells;

            int mode = GameContext.slotStore.getRule();
            // Under rule 6, each column (index column - 1) records the smallest starting row of
            // its cells and the largest landing row, starting from 15 and 2.
            int[] topRow = new int[6];
            int[] maxSegments = new int[6];
            for (int idx = 0; idx < 6; idx++) {
                topRow[idx] = 15;
                maxSegments[idx] = 2;
            }
            endControl();

            field.chainController.candidateCount = 0;
            for (int idxx = 0; idxx < 4; idxx++) {
                int order = slotOrder[rotation][idxx];
                if (order >= size) {
                    continue;
                }

                int xx = cellsx[0].fieldY + pieceOffsets[rotation][order][0];
                int yy = cellsx[0].speedX + pieceOffsets[rotation][order][1];
                // Cells outside columns 1 to 6 are not placed.
                if (xx > 0 && xx <= 6) {
                    if (mode == 8) {
                        field.chainController.fallWaterPuyo2(xx, yy, cellsx[order].fieldX);
                        field.chainController.activeCount++;
                    } else {
                        // The row from findTopFreeRow is where the cell will settle. Rows of 3 or
                        // more are also stored in fallCandidates as row * 8 + column, the same
                        // layout as the field array.
                        int topy = field.chainController.findTopFreeRow(xx);
                        if (topy >= 3) {
                            field.chainController.fallCandidates[field.chainController.candidateCount++] = (topy << 3) + xx;
                        }

                        // Rows of 2 or more get a falling animation that starts from the cell's
                        // current row plus 3; the special flag selects a different fall call.
                        if (topy >= 2) {
                            if (!field.hasSpecialFlag()) {
                                field.chainController.fallPuyo2(xx, topy, yy + 3, 0, cellsx[order].fieldX, false);
                            } else {
                                field.chainController.fallPuyo32(xx, topy, yy + 3, cellsx[order].fieldX, bounceCounts[order]);
                            }

                            field.chainController.activeCount++;
                            if (mode == 6) {
                                xx--;
                                if (yy < topRow[xx]) {
                                    topRow[xx] = yy;
                                }
                                if (maxSegments[xx] < topy) {
                                    maxSegments[xx] = topy;
                                }
                            }
                        } else if (topy == 1 && field.hasDisplayFlag(8192)) {
                            // A cell that can only reach row 1 is written straight into the field
                            // when flag 8192 is set, with no fall animation.
                            field.chainController.setCellKind(xx, topy, cellsx[order].fieldX);
                        }
                    }
                }
            }

            if (mode == 6) {
                field.chainController.setColumnRangePairs(topRow, maxSegments);
            }

            return true;
        }

        // A grounded frame stores each cell's row in speedY, which the trail check compares
        // against. landCount grows only on the first frame of a grounded streak. With stuckLimit
        // 10, input stops after 11 consecutive grounded frames, and the ninth separate landing
        // also stops it.
        if (grounded) {
            for (int idxx = 0; idxx < count; idxx++) {
                cells[idxx].speedY = cells[idxx].speedX;
            }

            if (stuckCount == 0) {
                landCount++;
            }

            stuckCount++;

            // Under the special flag, bounceCounts[0] grows while cell 0 is supported, either
            // directly (bit 0) or by cell 1 lying under it in rotation 2. bounceCounts[1] does the
            // same for cell 1, with rotation 0. Each is capped at 16.
            if (field.hasSpecialFlag() && pendingMove == 0) {
                boolean boundR = (floorMask & 1) != 0;
                boolean boundP = (floorMask & 2) != 0;

                if (boundR) {
                    bounceCounts[0]++;
                } else if (boundP && rotation == 2) {
                    bounceCounts[0]++;
                } else {
                    bounceCounts[0] = 0;
                }

                if (boundP) {
                    bounceCounts[1]++;
                } else if (boundR && rotation == 0) {
                    bounceCounts[1]++;
                } else {
                    bounceCounts[1] = 0;
                }

                if (bounceCounts[0] > 16) {
                    bounceCounts[0] = 16;
                }
                if (bounceCounts[1] > 16) {
                    bounceCounts[1] = 16;
                }
            }
        } else {
            // A frame without ground contact restarts the streak and clears the bounce counters.
            stuckCount = 0;
            bounceCounts[0] = 0;
            bounceCounts[1] = 0;
        }

        // Each of the two bounce counters in turn sets the combo view's beam alpha: 0 for a
        // counter at zero, and the counter's index otherwise.
        if (field.hasSpecialFlag()) {
            for (int idxx = 0; idxx < 2; idxx++) {
                if (bounceCounts[idxx] == 0) {
                    BattleScreen b = GameContext.effectPool;
                    int playerIndex = field.playerIndex;
                    int index = playerIndex;
                    b.comboViews[index].setBeamAlpha(0);
                } else {
                    BattleScreen b = GameContext.effectPool;
                    int playerIndex = field.playerIndex;
                    int index = playerIndex;
                    b.comboViews[index].setBeamAlpha(idxx);
                }
            }
        }

        // Static positions are recomputed only when nothing is animating; animated frames get
        // theirs from adjustRotation below.
        if (pendingMove == 0) {
            updateBlockPositions();
        }

        // Because a move sets fallWait to 1, the full-column shift happens on the same frame as
        // the move. The early return then skips the animation steps for that frame.
        if (fallWait != 0) {
            for (int idxx = 0; idxx < count; idxx++) {
                cells[idxx].offsetX += slideOffset;
            }
            fallWait--;
            return false;
        }

        // Advances a quarter turn by angleStep. Clockwise from rotation 0, angle goes 256, 512,
        // 768, 1024, and the turn ends on the fourth frame. Counterclockwise from 0 wraps: 0 - 256
        // masked with 0xfff gives 3840.
        if ((pendingMove & 3) != 0) {
            idleCount = 0;

            if ((pendingMove & 1) != 0) {
                angle += angleStep;
            } else {
                angle -= angleStep;
            }

            angle = angle & 0xfff;
            adjustRotation();

            if ((angle % 1024) == 0) {
                pendingMove = 0;
            }
        }

        // A flip turns at twice the speed, 512 a frame, and ends when the angle reaches 0 or 2048.
        // Each frame also marks pressure in a column beside the pivot unless the special flag is
        // set.
        if ((pendingMove & 0xc0) != 0) {

            if ((pendingMove & 0x40) != 0) {
                int dir;

                if (rotation == 2) {
                    dir = 1;
                } else {
                    dir = -1;
                }

                angle += angleStep << 1;

                if (!field.hasSpecialFlag()) {
                    field.chainController.markPressure(cells[0].fieldY + dir, cells[0].speedX);
                }

            } else {
                int dir;

                if (rotation == 2) {
                    dir = -1;
                } else {
                    dir = 1;
                }

                angle -= angleStep << 1;

                if (!field.hasSpecialFlag()) {
                    field.chainController.markPressure(cells[0].fieldY + dir, cells[0].speedX);
                }
            }

            angle = angle & 0xfff;
            adjustRotation();

            if (angle == 0 || angle == 2048) {
                pendingMove = 0;
            }
        }

        return false;
    }

    /**
     * Leftmost column of the active piece; starting from 6 keeps the result at most 6.
     */
    public final int getMinColumn() {
        int count = pieces[0].mode >> 4;
        PositionData[] cells = pieces[0].cells;
        int minColumn = 6;

        for (int i = 0; i < count; i++) {
            if (cells[i].fieldY < minColumn) {
                minColumn = cells[i].fieldY;
            }
        }

        return minColumn;
    }

    /**
     * Rightmost column of the active piece; starting from 1 keeps the result at least 1.
     */
    public final int getMaxColumn() {
        int count = pieces[0].mode >> 4;
        PositionData[] cells = pieces[0].cells;
        int maxColumn = 1;

        for (int i = 0; i < count; i++) {
            if (maxColumn < cells[i].fieldY) {
                maxColumn = cells[i].fieldY;
            }
        }

        return maxColumn;
    }
}
