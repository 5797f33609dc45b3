/*
 * Owns one player's grid of 128 FieldPlayer cells, 8 columns by 16 rows with index row * 8 +
 * column, and runs every change to it: placing pieces, dropping nuisance, finding and popping
 * connected groups, and the water stage's buoyancy and surface wave. A turn's usual path is
 * chkFall or chkFallWater moving cells and listing where they landed in fallCandidates, then
 * checkVanish flood-filling from those candidates through linkCount and handing each popped cell's
 * neighbours to vanishByFiledType. m_link_check and m_link_list are scratch shared by every flood
 * fill, and m_rensa_fd_bk_all holds a whole-field copy written by backupField and read by
 * restoreField and the finishing animation. Each started cell animation raises the m_fm counter
 * through incrementPending; decrementPending lowers it and isPendingEmpty reports when it is zero.
 * Positions are fixed point with 4096 as 1.0, and one cell spans 131072 (1 << 17).
 */
package jp.calvotor.puyo15th.field;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.debug.DebugUtil;
import jp.calvotor.puyo15th.math2.RandomUtil;
import jp.calvotor.puyo15th.field.sprite.StateAction;
import jp.calvotor.puyo15th.math.FixedMath;
import jp.calvotor.puyo15th.math.SinTable;

public final class PuyoFieldManager
{
    // squash amount by the number of puyos stacked above
    private static final int[] L_RANGE_CHAR_REVOLVE = {
        0, 306, 459, 612
    };
    /**
     * Indexed by the 3-bit mask built in checkOjamaArea (1 = empty cell above, 2 = right, 4 =
     * left), so it needs exactly eight entries; the value is passed on as a sprite frame.
     */
    private static final int[] OJAAREA_FLAG = {
        0, 2, 4, 3, 0, 1, 0, 0
    };
    public int m_sub_state;
    public int waitFrames;
    /**
     * Field state number, changed only through changeFD_ST; isActive treats values below 34 as
     * still playing, and win_Anm ends by choosing 6, 14 or 9.
     */
    private int m_fd_st;
    /**
     * Bit set: addLock ORs bits in, isLocked is true if any given bit is set, clearReadyLock
     * clears bit 1.
     */
    private int m_lock_flags;
    /**
     * Always written through setHeight, so it holds the SinTable.wrap of what was asked.
     */
    private int m_height;
    /**
     * Count of cell animations started and not yet counted down; decrementPending never takes it
     * below zero.
     */
    private int m_fm;
    /**
     * Capped at 999 by setLimitValue; setLimitFlag stores 999 or 998.
     */
    private int m_limit_value;
    /**
     * Number of valid entries at the front of fallCandidates; checkVanish reads only these.
     */
    public int candidateCount;
    public int m_board_porgress;
    public int m_anim_count;
    public int active;
    /**
     * Bit set; pose adds 12 (bits 4 and 8) and win_Anm later clears 0xc and toggles 0x10.
     */
    public int m_state_flags;
    public int m_wave_phase;
    public int shakeLevel;
    public int bounceTimer;
    public int m_chain_rate;
    public int chainStepFrame;
    public int activeCount;
    public boolean seedDropPending;
    /**
     * When display flag 4 is set, hasOjama reports incoming nuisance only while this is zero.
     */
    public int m_hold_rensa_point;
    /**
     * Selects index 1 of gridState counts and offsets in fallOjama and hasOjama, and the fever
     * vanish action in vanishOjaSingle2.
     */
    public boolean feverMode;
    /**
     * activeCount saved by backupField and put back by restoreField.
     */
    public int m_puyo_count_bk;
    public FieldStatus physics = new FieldStatus();
    private PlayerData m_pc;
    /**
     * One mark per cell index; every flood fill and vanishOjaSingle2 set marks here, and
     * resetRensaCheckFlag clears them before a new pass, so a cell joins at most one group and a
     * nuisance cell vanishes at most once per pass.
     */
    private int[] m_link_check;
    /**
     * Flood-fill queue; 72 entries hold the 6 columns by 12 visible rows, the most cells one group
     * can have.
     */
    private FieldPlayer[] m_link_list;
    /**
     * Per-cell 3-bit mask of which sides of a group an empty cell touches, filled by
     * checkOjamaArea.
     */
    private int[] m_ojama_area;
    /**
     * Cell indices to start group searches from; written by chkFall, chkFallWater and
     * makeCheckList.
     */
    public int[] fallCandidates;
    /**
     * win_Anm's state: [0] phase, [1] sine angle, [2] decaying amplitude.
     */
    public int[] stateParams;
    public FieldPlayer[] m_rensa_fd_bk;
    /**
     * Backup of every cell, with the kind kept in CellData.kind and the link flags in
     * CellData.color.
     */
    public CellData[] m_rensa_fd_bk_all;
    /**
     * Per-cell flag: true where the cell's row lies inside its column's min..max range, recomputed
     * by changeGeneCounter.
     */
    public boolean[] m_rensa_fd_bk_vis;
    /**
     * Per playfield column (index 0 is column 1) row range; a min above the max, 15 over 14, marks
     * the column empty.
     */
    private int[] m_chage_g_min;
    private int[] m_chage_g_max;
    /**
     * Per column, the y just above the top of the stack; 1441792 is yOfRow(14), the value used for
     * an empty column.
     */
    public int[] columnScroll;
    public int[] columnOffsets;
    public int[] columnTimers;
    /**
     * Added to the starting y of each column in updateStackPosition.
     */
    public int[] columnBase;
    /**
     * 32 points of the water surface, four per column; depth is the position, offsetX the previous
     * depth, offsetY the velocity and width the displayed value.
     */
    public CellMotion[] m_ymove_point;
    // Callers' names: the live cells, the fever backup, and state-machine counters kept here.
    public FieldPlayer[] cells, blocks;
    public CellData[] overlayBlocks;
    public int dropChainLength, dangerLevel, moveCounter, dropPattern;
    public int[] pendingFlags = new int[7];

    /**
     * Builds the whole grid once; the second pass runs after all cells exist because each cell is
     * linked to its neighbours, and cells on the outer border get null on their outer sides, so
     * traversals depend on the wall cells that initField places to stop them.
     */
    public PuyoFieldManager(PlayerData pc)
    {
        m_pc = pc;
        m_link_check = new int[128];
        m_link_list = new FieldPlayer[72];
        m_ojama_area = new int[128];
        fallCandidates = new int[72];
        stateParams = new int[4];
        m_rensa_fd_bk = new FieldPlayer[128];
        m_rensa_fd_bk_all = new CellData[128];
        m_rensa_fd_bk_vis = new boolean[128];
        cells = blocks = m_rensa_fd_bk;
        overlayBlocks = m_rensa_fd_bk_all;
        m_chage_g_min = new int[6];
        m_chage_g_max = new int[6];
        for (int j = 0; j < 128; j++)
        {
            m_rensa_fd_bk[j] = new FieldPlayer(this);
            m_rensa_fd_bk_all[j] = new CellData();
        }
        for (int j = 0; j < 128; j++)
        {
            int l_x = j & 7;
            int l_y = j >> 3;
            FieldPlayer l_right = null;
            // Index j - 8 is the same column one row up, j + 8 one row down, j - 1 and j + 1 the
            // cells left and right.
            FieldPlayer l_up = l_y > 0 ? m_rensa_fd_bk[j - 8] : null;
            FieldPlayer l_down = l_y < 15 ? m_rensa_fd_bk[j + 8] : null;
            FieldPlayer l_left = l_x > 0 ? m_rensa_fd_bk[j - 1] : null;
            if (l_x < 7)
                l_right = m_rensa_fd_bk[j + 1];
            // The rest of the class reads neighbors[0] as the cell below, [1] above, [2] right and
            // [3] left, matching this argument order.
            m_rensa_fd_bk[j].setNeighbors(l_down, l_up, l_right, l_left);
        }
        columnScroll = new int[8];
        columnOffsets = new int[8];
        columnTimers = new int[8];
        columnBase = new int[8];
        m_ymove_point = new CellMotion[32];
        // One motion record per wave point; updateWave and fallWaterPuyo work on these.
        for (int j = 0; j < 32; j++)
            m_ymove_point[j] = new CellMotion(this);
    }

    /**
     * Resolves kind-8 cells after a pop pass: vanishByFiledType added one to lineBuffer[0] for
     * each popped neighbour, and here exactly one contact starts action 14 with holdScore + 1,
     * while two or more start action 15 with holdScore + 6 and gainRate + 1; cells with no contact
     * are left alone.
     */
    private void lockHoldSelect()
    {
        // Visible rows 14 up to 3, playfield columns 1 to 6 only.
        for (int l_i = 14; l_i >= 3; l_i--)
        {
            for (int l_j = 1; l_j <= 6; l_j++)
            {
                int l_pz = (l_i << 3) + l_j;
                FieldPlayer l_fd = m_rensa_fd_bk[l_pz];
                if (l_fd.getType() == 8)
                {
                    if (l_fd.lineBuffer[0] == 1)
                    {
                        GameContext.effectPool.setPlayerInfo(m_pc.playerIndex, l_fd);
                        l_fd.sprite = GameContext.settings.getAction(14);
                        if (DebugLog.enabled)
                        {
                            String l_msg = getClass().getName() + "#vanishKataPuyo()";
                            DebugLog.noop();
                        }
                        incrementPending();
                        m_pc.matchState.holdScore++;
                    } else if (l_fd.lineBuffer[0] > 1)
                    {
                        GameContext.effectPool.setPlayerInfo(m_pc.playerIndex, l_fd);
                        l_fd.sprite = GameContext.settings.getAction(15);
                        if (DebugLog.enabled)
                        {
                            String l_msg = getClass().getName() + "#vanishKataPuyo()";
                            DebugLog.noop();
                        }
                        incrementPending();
                        m_pc.matchState.holdScore += 6;
                        m_pc.matchState.gainRate++;
                    }
                }
            }
        }
    }

    /**
     * Min 15 above max 14 makes every column's range empty, so a following changeGeneCounter
     * clears all six columns.
     */
    private void initRensaWork()
    {
        for (int i = 0; i < 6; i++)
        {
            m_chage_g_max[i] = 14;
            m_chage_g_min[i] = 15;
        }

    }

    /**
     * Rewrites the visibility flags of all 16 rows of each playfield column; with min 3 and max 9
     * for column index 0, rows 3..9 of field column 1 become true and the rest false.
     */
    private void changeGeneCounter()
    {
        for (int i = 0; i < 6; i++)
        {
            for (int j = 0; j < 16; j++)
                m_rensa_fd_bk_vis[(j << 3) + (i + 1)] = m_chage_g_min[i] <= j && j <= m_chage_g_max[i];

        }

    }

    private void resetRensaCheckFlag()
    {
        for (int i = 0; i < m_link_check.length; i++)
            m_link_check[i] = 0;

    }

    private static int yofstLnch(int val, boolean sp)
    {
        int l_stage_type = GameContext.slotStore.getStageType();
        int l_ofs;
        if (l_stage_type == 11)
        {
            if (val >= 1179648)
                return val;
            l_ofs = (288 - (val >> 12)) * 612;
        } else if (l_stage_type == 8 || sp)
        {
            l_ofs = (480 - (val >> 12)) * 532;
        } else
        {
            if (val >= 1703936)
                return val;
            l_ofs = (416 - (val >> 12)) * 612;
        }
        return val + l_ofs;
    }

    /**
     * One step of a breadth-first flood fill: appends the unmarked neighbours whose state equals
     * this cell's to m_link_list from position l_color on, marking each, and returns the new
     * length. Callers loop "for i < n: n = linkCount(list[i], n)", so the loop ends once no new
     * cell is found; equal state means a wall, state 7, never joins a colour.
     */
    private int linkCount(FieldPlayer l_file, int l_color)
    {
        for (int l_i = 0; l_i < 4; l_i++)
        {
            FieldPlayer l_nfp = (FieldPlayer)l_file.neighbors[l_i];
            // Above (index 1) joins only when isConnectable() holds for that neighbour; below, right and
            // left join on an equal state alone. The second argument is the current list length
            // and is returned after growing.
            if ((l_i != 1 || l_nfp.isConnectable()) && m_link_check[l_nfp.extra] == 0 && l_file.getState() == l_nfp.getState())
            {
                m_link_check[l_nfp.extra] = 1;
                m_link_list[l_color] = (FieldPlayer)l_nfp;
                l_color++;
            }
        }

        return l_color;
    }

    /**
     * Places one nuisance cell at column l_x, row l_y, starting at y (hx - 16) << 12, so hx in
     * steps of 32 moves the start by whole cells; val is the kind, hy goes to lineBuffer[2] unless
     * the special flag is set, and fallTimer becomes f - 1, so f = 0 gives -1.
     */
    private void createOjaSingle(int l_x, int l_y, int hx, int hy, int val, int f)
    {
        int l_stage_type = GameContext.slotStore.getStageType();
        boolean is_effect1 = m_pc.hasSpecialFlag();
        FieldPlayer l_fd = m_rensa_fd_bk[(l_y << 3) + l_x];
        // Bit 0x80 is set on the kind of each cell placed falling, as in fallPuyo and chkFall.
        l_fd.setState(val | 0x80);
        l_fd.flags = 0;
        l_fd.setState2(3);
        l_fd.column = l_x - 1 << 17;
        l_fd.row = hx - 16 << 12;
        l_fd.resetTimers();
        // Stage 8 counts the empty cells from the surface row down to row 14 and compares them
        // with _num, the rows between the surface and the target.
        if (l_stage_type == 8)
        {
            int _pos = m_pc.fieldTimers.level;
            int _num = _pos - 1 - l_y + 1;
            FieldPlayer tmpfd = m_rensa_fd_bk[(_pos << 3) + l_x];
            int empty = 0;
            for (; _pos < 15; _pos++)
            {
                if (tmpfd.getState() == 0)
                    empty++;
                tmpfd = (FieldPlayer)tmpfd.neighbors[0];
            }

            // One cell above the surface y; if more rows must be crossed than there are empty
            // cells, the start moves further up: surface row 5, target 3 and no empty cell give
            // _num 2 and subtract (1 << 17) + 1.
            l_fd.lineBuffer[3] = m_pc.fieldTimers.scroll - 131072;
            if (_num > empty)
                l_fd.lineBuffer[3] -= (_num - empty - 1 << 17) + 1;
            l_fd.sprite = GameContext.settings.getAction(18);
        } else
        {
            // f is nonzero only for the first cell of each column in fallOjama, which gets action
            // 3 instead of 2.
            l_fd.sprite = f == 0 ? GameContext.settings.getAction(2) : GameContext.settings.getAction(3);
            l_fd.lineBuffer[3] = 4096;
        }
        l_fd.lineBuffer[0] = l_fd.row;
        l_fd.lineBuffer[1] = 31456;
        l_fd.lineBuffer[2] = is_effect1 ? 0 : hy;
        l_fd.fallTimer = f - 1;
        l_fd.setupNext(l_stage_type);
        if (DebugLog.enabled)
        {
            String l_msg = getClass().getName() + "#fallOja(int,int,int,int,int,int)";
            DebugLog.noop();
        }
        incrementPending();
    }

    /**
     * Reacts to a popped cell touching pfd; called four times per popped cell, once for each
     * neighbour, so any kind not listed, including colours and walls, is left alone.
     */
    private void vanishByFiledType(FieldPlayer pfd)
    {
        switch (pfd.getState())
        {
        case 6: // '\006'
            // Already vanished in this pass; the mark set by vanishOjaSingle2 makes later contacts
            // do nothing.
            if (m_link_check[pfd.extra] != 0)
                break;
            vanishOjaSingle2(pfd);
            break;

        case 8: // '\b'
            // Counts contacts; lockHoldSelect reads the count once the pass is done.
            pfd.lineBuffer[0]++;
            break;

        case 9: // '\t'
        case 10: // '\n'
        case 11: // '\013'
        case 12: // '\f'
        case 13: // '\r'
            // Kinds 9..13 become colours 1..5 in releaseOja (9 - 9 + 1 = 1), each adding one to
            // specialState.count.
            releaseOja(pfd);
            m_pc.specialState.count++;
            break;

        case 14: // '\016'
            // Kind 14 pops as treasure on stage 3 and as a bomb on stage 4; on other stage types
            // it stays.
            switch (GameContext.slotStore.getStageType())
            {
            case 3: // '\003'
                vanishOjaTreasure2(pfd);
                break;

            case 4: // '\004'
                vanishOjaBomb2(pfd);
                break;
            }
            break;

        case 15: // '\017'
            vanishBigOjaLeft(pfd);
            break;

        case 16: // '\020'
            vanishBigOjaRight(pfd);
            break;

        case 17: // '\021'
            vanishBigOjaUp(pfd);
            break;

        case 18: // '\022'
            vanishBigOjaDown(pfd);
            break;

        default:
            break;
        }
    }

    /**
     * Kind 15 is the top-left of a 2x2 piece made by makeBigOja: its right, lower and lower-right
     * parts revert to plain nuisance 6 and only this cell pops; the other three stay and can pop
     * through their own contacts.
     */
    private void vanishBigOjaLeft(FieldPlayer pfd)
    {
        ((FieldPlayer)pfd.neighbors[2]).setState(6);
        FieldPlayer lpfd = (FieldPlayer)pfd.neighbors[0];
        lpfd.setState(6);
        ((FieldPlayer)lpfd.neighbors[2]).setState(6);
        pfd.setState(6);
        vanishOjaSingle2(pfd);
    }

    /**
     * Top-right part 16: the left, lower and lower-left cells revert to 6 before this cell pops.
     */
    private void vanishBigOjaRight(FieldPlayer pfd)
    {
        ((FieldPlayer)pfd.neighbors[3]).setState(6);
        FieldPlayer lpfd = (FieldPlayer)pfd.neighbors[0];
        lpfd.setState(6);
        ((FieldPlayer)lpfd.neighbors[3]).setState(6);
        pfd.setState(6);
        vanishOjaSingle2(pfd);
    }

    /**
     * Bottom-left part 17: the right, upper and upper-right cells revert to 6 before this cell
     * pops.
     */
    private void vanishBigOjaUp(FieldPlayer pfd)
    {
        ((FieldPlayer)pfd.neighbors[2]).setState(6);
        FieldPlayer lpfd = (FieldPlayer)pfd.neighbors[1];
        lpfd.setState(6);
        ((FieldPlayer)lpfd.neighbors[2]).setState(6);
        pfd.setState(6);
        vanishOjaSingle2(pfd);
    }

    /**
     * Bottom-right part 18: the left, upper and upper-left cells revert to 6 before this cell
     * pops.
     */
    private void vanishBigOjaDown(FieldPlayer pfd)
    {
        ((FieldPlayer)pfd.neighbors[3]).setState(6);
        FieldPlayer lpfd = (FieldPlayer)pfd.neighbors[1];
        lpfd.setState(6);
        ((FieldPlayer)lpfd.neighbors[3]).setState(6);
        pfd.setState(6);
        vanishOjaSingle2(pfd);
    }

    /**
     * Starts one nuisance cell's vanish animation and books it: one fewer live cell and one more
     * in slot 5 of rowScores and columnScores, the slot after colour slots 0..4 used by
     * checkVanish.
     */
    private void vanishOjaSingle2(FieldPlayer pfd)
    {
        boolean isEffect1 = m_pc.hasSpecialFlag();
        // Marking first makes the case-6 test in vanishByFiledType skip this cell for the rest of
        // the pass.
        m_link_check[pfd.extra] = 1;
        pfd.resetTimers();
        StateAction tpm = null;
        if (!isEffect1)
        {
            // With the special flag, state2 is left as it was and action 13 is used instead of 11
            // or, in fever, 12.
            pfd.setState2(5);
            tpm = GameContext.settings.getAction(11 + (feverMode ? 1 : 0));
        } else
        {
            tpm = GameContext.settings.getAction(13);
        }
        pfd.sprite = tpm;
        // A nonzero lineBuffer[0] still holding a count adds one to holdScore before it is
        // cleared.
        if (pfd.lineBuffer[0] != 0)
            m_pc.matchState.holdScore++;
        pfd.lineBuffer[0] = 0;
        pfd.lineBuffer[1] = 0;
        if (DebugLog.enabled)
        {
            String l_msg_w = getClass().getName() + "#vanishOjaSingle(FieldData)";
            String l_msg = "PUYO_TASK_VANISH_OJA" + (isEffect1 ? "_CLASSIC1" : feverMode ? "_FEVER1" : "1");
            DebugLog.noop();
        }
        incrementPending();
        activeCount--;
        m_pc.matchState.rowScores[5]++;
        m_pc.matchState.columnScores[5]++;
    }

    /**
     * Column 1 maps to x 0 and column 6 to 5 << 17 = 655360.
     */
    public static int xOfColumn(int l_x)
    {
        return l_x - 1 << 17;
    }

    /**
     * Same vanish start as a plain nuisance cell, with action 11, but without the link mark or
     * score updates.
     */
    private void vanishOjaBomb2(FieldPlayer pfd)
    {
        pfd.resetTimers();
        pfd.setState2(5);
        pfd.sprite = GameContext.settings.getAction(11);
        pfd.lineBuffer[0] = 0;
        pfd.lineBuffer[1] = 0;
        if (DebugLog.enabled)
        {
            String l_msg = getClass().getName() + "#vanishOjaBomb(FieldData)";
            DebugLog.noop();
        }
        incrementPending();
        activeCount--;
    }

    /**
     * Row 3, the first visible row, maps to y 0; row 14 to 11 << 17 = 1441792.
     */
    public static int yOfRow(int l_y)
    {
        return l_y - 3 << 17;
    }

    /**
     * Pops a treasure cell and gives the treasure to this side alone: both sides' lock flag and
     * chainController.active are cleared first, then only this side is set.
     */
    private void vanishOjaTreasure2(FieldPlayer st_enf)
    {
        GameContext.resourceLoader.getSoundControl().playSe(46);
        st_enf.setState2(5);
        st_enf.resetTimers();
        st_enf.sprite = GameContext.settings.getAction(25);
        st_enf.lineBuffer[0] = 0;
        st_enf.lineBuffer[1] = 0;
        if (DebugLog.enabled)
        {
            String l_msg = getClass().getName() + "#vanishOjaTreasure(FieldData)";
            DebugLog.noop();
        }
        incrementPending();
        activeCount--;
        for (int l_i = 0; l_i < 2; l_i++)
        {
            PlayerData tmp_gs = GameContext.stages[l_i];
            tmp_gs.clearLockFlag();
            tmp_gs.chainController.active = 0;
        }

        // checkVanish skips its own setPosition on stage 3 while hitMode is 1, so this index stays
        // recorded.
        m_pc.gridState.setPosition(st_enf.extra);
        m_pc.chainController.active = 1;
        m_pc.hitState.hitMode = 1;
    }

    /**
     * Low three bits are the column: pz 113 is column 1, giving x 0.
     */
    public static int xOfPz(int pz)
    {
        return (pz & 7) - 1 << 17;
    }

    /**
     * Same reversion to four plain nuisance cells as the four methods above, without popping
     * anything; callers run it before moving or rebuilding cells so that a 2x2 piece is never
     * split across rows or columns.
     */
    private static void vanishBigOjaPart(FieldPlayer pfd)
    {
        switch (pfd.getState())
        {
        case 15: // '\017'
            ((FieldPlayer)pfd.neighbors[2]).setState(6);
            FieldPlayer lpfd = (FieldPlayer)pfd.neighbors[0];
            lpfd.setState(6);
            ((FieldPlayer)lpfd.neighbors[2]).setState(6);
            pfd.setState(6);
            break;

        case 16: // '\020'
            ((FieldPlayer)pfd.neighbors[3]).setState(6);
            FieldPlayer lpfd2 = (FieldPlayer)pfd.neighbors[0];
            lpfd2.setState(6);
            ((FieldPlayer)lpfd2.neighbors[3]).setState(6);
            pfd.setState(6);
            break;

        case 17: // '\021'
            ((FieldPlayer)pfd.neighbors[2]).setState(6);
            FieldPlayer lpfd3 = (FieldPlayer)pfd.neighbors[1];
            lpfd3.setState(6);
            ((FieldPlayer)lpfd3.neighbors[2]).setState(6);
            pfd.setState(6);
            break;

        case 18: // '\022'
            ((FieldPlayer)pfd.neighbors[3]).setState(6);
            FieldPlayer lpfd4 = (FieldPlayer)pfd.neighbors[1];
            lpfd4.setState(6);
            ((FieldPlayer)lpfd4.neighbors[3]).setState(6);
            pfd.setState(6);
            break;
        }
    }

    /**
     * High bits are the row: pz 113 is row 14, giving 1441792.
     */
    public static int yOfPz(int pz)
    {
        return (pz >> 3) - 3 << 17;
    }

    /**
     * Marks a cell moved by a water shift as settling in the water, with action 19, and counts the
     * animation.
     */
    private void setWaterPuyo2(FieldPlayer l_fd)
    {
        l_fd.sprite = GameContext.settings.getAction(19);
        l_fd.setState2(1);
        l_fd.lineBuffer[0] = 0;
        l_fd.lineBuffer[1] = 16384;
        l_fd.lineBuffer[2] = 0;
        if (DebugLog.enabled)
        {
            String l_msg = getClass().getName() + "#setWaterPuyo(FieldData)";
            DebugLog.noop();
        }
        incrementPending();
    }

    public final void clearReadyLock()
    {
        m_lock_flags &= ~1;
    }

    /**
     * Runs each occupied cell's action for this frame, column by column from row 14 upward; row 0
     * and walls are skipped.
     */
    public final void billFix()
    {
        for (int i = 1; i < 7; i++)
        {
            for (int j = 14; j > 0; j--)
            {
                FieldPlayer l_fd = m_rensa_fd_bk[(j << 3) + i];
                if (l_fd.getState() != 0 && l_fd.getState() != 7 && l_fd.sprite != null)
                    l_fd.sprite.update(m_pc, l_fd);
            }

        }

    }

    /**
     * Lays out each column's resting stack from the bottom up, giving every cell a height from its
     * squash scales, and records the y above the top in columnScroll; a second pass, only when
     * saveData is enabled, sets each cell's alpha from how many cells rest on it.
     */
    public final void updateStackPosition()
    {
        for (int l_x = 1; l_x < 8; l_x++)
        {
            // 12 << 17 is the bottom edge of row 14; each cell's height is subtracted, so row ends
            // as the cell's top edge.
            int l_y = columnBase[l_x] + 1572864;
            columnScroll[l_x] = columnBase[l_x] + 1441792;
            for (int l_i = 0; l_i <= 14; l_i++)
            {
                FieldPlayer l_fd = m_rensa_fd_bk[(14 - l_i << 3) + l_x];
                if (l_fd.getState() == 0)
                    break;
                if (l_fd.getState() != 7)
                {
                    // A falling or vanishing cell (state2 3 or more) ends the stack; it and
                    // everything above keep their own positions.
                    if (l_fd.getState2() >= 3)
                        break;
                    l_fd.setFloating(false);
                    // Speed eases toward 4096 by 20% of the gap per frame and snaps once within
                    // 80: 3000 goes to 3219, while 4050 snaps to 4096.
                    int l_diff = 4096 - l_fd.speed;
                    if (l_diff > -81 && l_diff < 81)
                        l_fd.speed = 4096;
                    else
                        l_fd.speed += l_diff * 20 / 100;
                    l_fd.yScale = FixedMath.mul(l_fd.brightness, l_fd.speed);
                    if (l_fd.yScale < 81)
                        l_fd.yScale = 81;
                    // Before alpha, xScale + yScale = 8192, so a shorter cell becomes wider.
                    l_fd.xScale = 8192 - l_fd.yScale;
                    l_fd.yScale = FixedMath.mul(l_fd.yScale, l_fd.alpha);
                    int l_type = l_fd.getType();
                    // Kinds 7 and above, except the top halves 15 and 16 of a 2x2 piece, stay at
                    // full scale and take a fixed step.
                    if (l_type >= 7 && l_type != 15 && l_type != 16)
                    {
                        l_fd.xScale = 4096;
                        l_fd.yScale = 4096;
                        if (!GameContext.saveData.isEnabled())
                            l_y -= 131072;
                        else
                            l_y -= 114048;
                    } else
                    {
                        // yScale << 5 turns 4096 into 131072, one full cell, so the height scales
                        // with yScale.
                        l_y -= l_fd.yScale << 5;
                    }
                } else
                {
                    l_y -= 131072;
                }
                l_fd.row = l_y;
                columnScroll[l_x] = l_y - 131072;
            }
        }

        // Runs top-down from row 14 to row 4 and stops at the first empty, wall or falling cell;
        // only colours and the top halves 15 and 16 get squashed.
        if (GameContext.saveData.isEnabled())
        {
            for (int l_x = 1; l_x < 7; l_x++)
            {
                for (int l_y = 14; l_y > 3; l_y--)
                {
                    FieldPlayer l_fd = m_rensa_fd_bk[(l_y << 3) + l_x];
                    if (l_fd.getState() == 0 || l_fd.getState() == 7 || l_fd.getState2() == 3)
                        break;
                    int l_type = l_fd.getType();
                    if (l_type < 7 || l_type == 15 || l_type == 16)
                    {
                        FieldPlayer l_up = (FieldPlayer)l_fd.neighbors[1];
                        int l_row = l_y - 1;
                        int l_n = 0;
                        // count the puyos stacked above, up to 3
                        for (; l_row >= 3 && l_up.getState() != 0 && l_up.getState() != 7 && l_up.getState2() != 3 && ++l_n < 3;
                            l_up = (FieldPlayer)l_up.neighbors[1], l_row--)
                        {
                        }
                        // Two cells above give 4096 - 459 = 3637; the alpha takes effect in the
                        // next layout pass.
                        l_fd.alpha = 4096 - L_RANGE_CHAR_REVOLVE[l_n];
                        // The top-right half takes the smaller alpha of itself and the top-left
                        // half to its left, already set because columns run left to right, so both
                        // halves squash the same.
                        if (l_type == 16)
                        {
                            FieldPlayer l_left = (FieldPlayer)l_fd.neighbors[3];
                            if (l_left.alpha <= l_fd.alpha)
                                l_fd.alpha = l_left.alpha;
                            else
                                l_left.alpha = l_fd.alpha;
                        }
                    }
                }
            }
        }
    }

    /**
     * Two steps of a spring model for the 32 surface points: move each point by its velocity, add
     * a travelling sine for width, pull neighbouring points toward each other, then derive the new
     * velocity from the change since the last step.
     */
    public final void updateWave()
    {
        for (int l_n = 0; l_n < 2; l_n++)
        {
            // Width may not go past the y of row 12 counted from the surface row: (12 - level) <<
            // 17.
            int l_limit = 12 - m_pc.fieldTimers.level << 17;
            // The phase advances 32 per step and each point is 128 further along, so the sine
            // travels along the surface.
            m_wave_phase += 32;
            for (int l_i = 0; l_i < 32; l_i++)
            {
                m_ymove_point[l_i].depth += m_ymove_point[l_i].offsetY;
                m_ymove_point[l_i].width = m_ymove_point[l_i].depth + SinTable.sin(m_wave_phase + l_i * 128) * 8;
                if (m_ymove_point[l_i].width > l_limit)
                    m_ymove_point[l_i].width = l_limit;
            }
            // l_len is sqrt(l_d * l_d), and the factor (l_len * 76 >> 8) / l_len is about 76/256,
            // so each neighbour pair closes about 30% of its gap per step; a zero gap moves
            // nothing.
            int l_i = 0;
            while (l_i < 31)
            {
                CellMotion l_p1 = m_ymove_point[l_i];
                l_i++;
                CellMotion l_p2 = m_ymove_point[l_i];
                int l_d = l_p1.depth - l_p2.depth;
                int l_len = FixedMath.sqrt(FixedMath.mul(l_d, l_d));
                int l_move = FixedMath.mul(l_d, l_len != 0 ? FixedMath.div(l_len * 76 >> 8, l_len) : 0);
                l_p1.depth -= l_move;
                l_p2.depth += l_move;
            }
            for (int l_j = 0; l_j < 32; l_j++)
            {
                if (l_j != 0 && l_j != 31)
                {
                    // Velocity is the change since the last step damped by 245/256, about 4% lost
                    // per step.
                    m_ymove_point[l_j].offsetY = (m_ymove_point[l_j].depth - m_ymove_point[l_j].offsetX) * 245 >> 8;
                    m_ymove_point[l_j].offsetX = m_ymove_point[l_j].depth;
                } else
                {
                    // Points 0 and 31 get zero velocity and go back to their stored offsetX, which
                    // pins the surface ends.
                    m_ymove_point[l_j].offsetY = 0;
                    m_ymove_point[l_j].depth = m_ymove_point[l_j].offsetX;
                }
            }
        }
    }

    /**
     * Lays out the water stage: advances the wave, then, for each column whose surface-row cell is
     * occupied, stacks the cells below the surface downward from it and the connected cells above
     * it upward from the surface y.
     */
    public final void updateWaterStack()
    {
        updateWave();
        int l_row = m_pc.fieldTimers.level;
        int l_surface = m_pc.fieldTimers.scroll;
        for (int l_x = 1; l_x < 8; l_x++)
        {
            columnScroll[l_x] = l_surface;
            FieldPlayer l_fd = m_rensa_fd_bk[(l_row << 3) + l_x];
            if (l_fd.getState() != 0 && l_fd.getState() != 7)
            {
                int l_base = columnScroll[l_x];
                // If the surface cell's bottom already reaches the surface y, it sets the base
                // instead of the surface.
                if (l_fd.row + 131072 >= l_surface)
                    l_base = l_fd.row;
                int l_y = l_base + 131072;
                for (int l_i = l_row + 1; l_i <= 14; l_i++)
                {
                    FieldPlayer l_under = m_rensa_fd_bk[(l_i << 3) + l_x];
                    if (l_under.getState() != 0 && l_under.getState() != 7)
                    {
                        // A falling cell keeps its y, and the cells below continue from it.
                        if (l_under.getState2() != 3)
                            l_under.row = l_y;
                        else
                            l_y = l_under.row;
                        l_under.setFloating(true);
                        int l_diff = 4096 - l_under.speed;
                        if (l_diff > -81 && l_diff < 81)
                            l_under.speed = 4096;
                        else
                            l_under.speed += l_diff * 20 / 100;
                        l_under.yScale = FixedMath.mul(l_under.brightness, l_under.speed);
                        if (l_under.yScale < 81)
                            l_under.yScale = 81;
                        l_under.xScale = 8192 - l_under.yScale;
                        l_under.yScale = FixedMath.mul(l_under.yScale, l_under.alpha);
                        if (l_under.getType() < 7)
                        {
                            // Colours advance by their squashed height; other occupied kinds reset
                            // to full scale and fall through to a full-cell step, as do empty and
                            // wall cells.
                            l_y += l_under.yScale << 5;
                            continue;
                        }
                        l_under.xScale = 4096;
                        l_under.yScale = 4096;
                    }
                    l_y += 131072;
                }
                int l_top = l_surface;
                // Only the run touching the surface floats: after the first empty or falling cell
                // above the surface, the flag stays false for the rest of the column.
                boolean l_link = true;
                for (int l_i = l_row - 1; l_i > 0; l_i--)
                {
                    FieldPlayer l_over = m_rensa_fd_bk[(l_i << 3) + l_x];
                    if (l_over.getState() == 0 || l_over.getState2() >= 3)
                    {
                        l_link = false;
                    } else if (l_link)
                    {
                        l_over.setFloating(true);
                        int l_diff = 4096 - l_over.speed;
                        if (l_diff > -81 && l_diff < 81)
                            l_over.speed = 4096;
                        else
                            l_over.speed += l_diff * 20 / 100;
                        l_over.yScale = FixedMath.mul(l_over.brightness, l_over.speed);
                        if (l_over.yScale < 81)
                            l_over.yScale = 81;
                        l_over.xScale = 8192 - l_over.yScale;
                        l_over.yScale = FixedMath.mul(l_over.yScale, l_over.alpha);
                        if (l_over.getType() >= 7)
                        {
                            l_over.xScale = 4096;
                            l_over.yScale = 4096;
                            l_top -= 131072;
                        } else
                        {
                            l_top -= l_over.yScale << 5;
                        }
                        l_over.row = l_top;
                    }
                }
            }
        }
    }

    /**
     * Builds a penalty field of hitValue rows, filled bottom-up and left to right with random
     * colours that never make three connected of one colour, around a kind-14 cell found on the
     * bottom row.
     */
    public final void fillFieldRandom()
    {
        // column of the bomb on the bottom row
        int l_bomb_col = 0;
        while (true)
        {
            // Finds the bomb among the six bottom-row cells (pz 113..118); if none is there,
            // column index 0 is used, so the same skip and ring still apply at column 1.
            if (l_bomb_col >= 6)
            {
                l_bomb_col = 0;
                break;
            }
            if (m_rensa_fd_bk[l_bomb_col + 113].getState() == 14)
                break;
            l_bomb_col++;
        }
        int l_row = 0;
        int l_ofs = 0;
        int l_colors = m_pc.cursor.colorSource.colorCount;
        while (l_row < m_pc.hitState.hitValue)
        {
            for (int l_col = 0; l_col < 6; l_col++)
            {
                // The bomb's own cell is left as it is.
                if (l_row == 0 && l_col == l_bomb_col)
                    continue;
                // cells around the bomb get kind 8, the rest a random color
                int l_color = 8;
                // Kind 8 surrounds the bomb: row 0 at columns b - 1 and b + 1, and row 1 at b - 1
                // to b + 1.
                if ((l_row != 0 || l_col != l_bomb_col - 1 && l_col != l_bomb_col + 1)
                    && (l_row != 1 || l_bomb_col - 1 > l_col || l_col > l_bomb_col + 1))
                    l_color = 0;
                if (l_color == 0)
                {
                    l_color = RandomUtil.nextInt(m_pc, m_pc.cursor.colorSource.colorCount) + 1;
                    // pick another color while it would join three of the same color
                    while (true)
                    {
                        // Only the left and lower neighbours are tested, because fallPuyo sets
                        // each cell's kind at once, and cells to the left and below are always
                        // placed before this one.
                        FieldPlayer l_fd = m_rensa_fd_bk[(14 - l_row << 3) + (l_col + 1)];
                        FieldPlayer l_left = (FieldPlayer)l_fd.neighbors[3];
                        // Rejects a colour that would join the left cell and any third cell
                        // touching them (left-left, lower-left, or directly below), then one that
                        // would join the cell below and any third cell around it.
                        if (l_left.getType() == l_color
                            && (((FieldPlayer)l_left.neighbors[3]).getType() == l_color
                                || ((FieldPlayer)l_fd.neighbors[3].neighbors[0]).getType() == l_color
                                || ((FieldPlayer)l_fd.neighbors[0]).getType() == l_color))
                        {
                        } else
                        {
                            FieldPlayer l_under = (FieldPlayer)l_fd.neighbors[0];
                            if (l_under.getType() != l_color)
                                break;
                            if (((FieldPlayer)l_under.neighbors[0]).getType() != l_color
                                && ((FieldPlayer)l_fd.neighbors[0].neighbors[3]).getType() != l_color
                                && ((FieldPlayer)l_fd.neighbors[0].neighbors[2]).getType() != l_color)
                                break;
                        }
                        // Rejected colours step up and wrap: with 4 colours, 4 becomes 5 and then
                        // 1.
                        l_color++;
                        if (l_color > m_pc.cursor.colorSource.colorCount)
                            l_color -= m_pc.cursor.colorSource.colorCount;
                    }
                }
                // Start row l_ofs and wait -l_ofs: row 0 starts at row 0 with wait 0, row 1 at row
                // -1 with wait 1, so higher rows begin higher and later.
                fallPuyo(l_col + 1, 14 - l_row, l_ofs, -l_ofs, l_color, true);
                activeCount++;
            }
            l_row++;
            l_ofs--;
        }
    }

    /**
     * True once points 4..27 all have height and velocity within ±65536 (±16.0).
     */
    public final boolean endAnm()
    {
        for (int i = 4; i < 28; i++)
            if (m_ymove_point[i].height < -65536 || 65536 < m_ymove_point[i].height || m_ymove_point[i].offsetY < -65536
                || 65536 < m_ymove_point[i].offsetY)
                return false;

        return true;
    }

    /**
     * Prepares win_Anm: sets bits 4 and 8 in m_state_flags, shows frame 7 and zeroes the phase,
     * counters and pending count that win_Anm steps through; call it before the first win_Anm.
     */
    public final void pose()
    {
        addState(12);
        GameContext.spriteBanks[m_pc.playerIndex].setFrame(7);
        setHeight(0);
        m_fm = 0;
        stateParams[0] = 0;
        stateParams[1] = 0;
        m_anim_count = 0;
    }

    /**
     * Per frame, returns false while the three phases run and true once phase 3 has rebuilt the
     * field flipped. Phase 0 raises height over 8 frames, phase 1 adds 153 per frame for 15
     * frames, and phase 2 swings around 2048 with amplitude cut by 10% per frame (4096, 3686,
     * 3317, ...); every height passes through setHeight's wrap.
     */
    public final boolean win_Anm()
    {
        switch (stateParams[0])
        {
        case 0: // '\0'
            stateParams[1] += 128;
            setHeight(4096 - SinTable.sinScaled(stateParams[1]));
            m_anim_count++;
            if (m_anim_count >= 8)
            {
                GameContext.resourceLoader.getSoundControl().playSe(37);
                setHeight(3840);
                m_anim_count = 0;
                stateParams[0] = 1;
            }
            return false;

        case 1: // '\001'
            setHeight(m_height + 153);
            m_anim_count++;
            if (m_anim_count >= 15)
            {
                GameContext.resourceLoader.getSoundControl().playSe(38);
                setHeight(2048);
                m_anim_count = 0;
                stateParams[1] = 0;
                stateParams[2] = 4096;
                stateParams[0] = 2;
            }
            return false;

        case 2: // '\002'
            stateParams[1] += 512;
            setHeight((SinTable.sinScaled(stateParams[1]) * stateParams[2] >> 12) + 2048);
            stateParams[2] = stateParams[2] * 90 / 100;
            m_anim_count++;
            if (m_anim_count >= 8)
            {
                setHeight(2048);
                stateParams[1] = 0;
                stateParams[2] = 0;
                stateParams[0] = 3;
            }
            return false;

        case 3: // '\003'
            // Phase 3 runs in one call: the finished pose flags are cleared and the field is
            // copied into the backup, then rebuilt from it.
            m_state_flags &= ~0xc;
            GameContext.spriteBanks[m_pc.playerIndex].setFrame(0);
            m_state_flags ^= 0x10;
            setHeight(0);
            clearBigOja();
            // backupField empties every live cell but the walls, so the loop below can write each
            // cell exactly once.
            backupField();
            activeCount = 0;
            // restore the field turned upside down and mirrored
            for (int j = 3; j < 15; j++)
            {
                for (int k = 1; k < 7; k++)
                {
                    // Upside down and mirrored: source row j goes to row 17 - j and column k to 7
                    // - k, so row 3 column 1 lands on row 14 column 6.
                    FieldPlayer l_fd = m_rensa_fd_bk[(14 - (j - 3) << 3) + (7 - k)];
                    CellData l_bk = m_rensa_fd_bk_all[(j << 3) + k];
                    l_fd.flags = 0;
                    if (l_fd.getState() != 7)
                        l_fd.reset5();
                    l_fd.setState(l_bk.kind);
                    l_fd.column = xOfPz(l_fd.extra);
                    l_fd.row = yOfPz(l_fd.extra);
                    // Rows start at their cell positions passed through yofstLnch, so the flipped
                    // cells visibly move into place.
                    l_fd.row = yofstLnch(l_fd.row, false);
                    if (l_fd.getState() != 0 && l_fd.getState() != 7)
                        activeCount++;
                }

            }

            // Links are built only after every cell has its new kind, since connections depend on
            // neighbours.
            for (int i = 3; i < 15; i++)
            {
                for (int k = 1; k < 7; k++)
                {
                    FieldPlayer l_fd = m_rensa_fd_bk[(i << 3) + k];
                    if (l_fd.getState() != 0 && l_fd.getState() != 7)
                        l_fd.checkConnections();
                }

            }

            for (int i = 1; i < 8; i++)
                columnScroll[i] = 1441792;

            m_pc.spawnState.savedLevels = m_pc.matchState.levelCount;
            m_pc.spawnState.savedDrops = m_pc.dropState.speed;
            m_pc.animation.loadFieldFromBoard();
            m_pc.lastMoveY = 0;
            m_pc.animation.settleDrops();
            if (m_pc.lastMoveY > 0)
            {
                m_pc.wasLocked = true;
                m_pc.lastMoveX = m_pc.animation.estimateChains(m_pc.lastMoveY);
            }
            // chkFall drops flipped cells into the gaps left below them and counts the animations
            // in m_fm; makeCheckList then replaces its list with every colour cell.
            chkFall();
            makeCheckList();
            if (m_pc.levelEnabled)
            {
                m_pc.animation.updateStrategy(2);
                m_pc.animation.updateSpeed(0, true);
            }
            m_pc.pendingNuisance = m_pc.dropState.target;
            // Only when nothing fell (m_fm still 0) and lastMoveY is 0 are 2x2 pieces formed and
            // state 6 entered; otherwise state 14. A defeat check then overrides with state 9.
            if (m_fm == 0 && m_pc.lastMoveY == 0)
            {
                makeBigOja();
                changeFD_ST(6);
            } else
            {
                changeFD_ST(14);
            }
            if (MainController.checkDefeat(m_pc))
                changeFD_ST(9);
            stateParams[0] = 0;
            return true;

        default:
            return false;
        }
    }

    /**
     * Clears counters, flags, timers and wave points for a new round; cells, backups and
     * columnScroll are left as they are.
     */
    public final void reset()
    {
        physics.reset();
        candidateCount = 0;
        for (int j = 0; j < 72; j++)
            fallCandidates[j] = 0;

        m_board_porgress = 0;
        m_anim_count = 0;
        for (int k = 0; k < stateParams.length; k++)
            stateParams[k] = 0;

        m_fd_st = 0;
        active = 0;
        m_lock_flags = 0;
        m_state_flags = 0;
        for (int i = 0; i < 8; i++)
        {
            columnOffsets[i] = 0;
            columnTimers[i] = 0;
            columnBase[i] = 0;
        }

        for (int j = 0; j < 32; j++)
        {
            CellMotion l_p = m_ymove_point[j];
            l_p.width = 0;
            l_p.height = 0;
            l_p.depth = 0;
            l_p.offsetX = 0;
            l_p.offsetY = 0;
        }

        m_wave_phase = 0;
        shakeLevel = 0;
        bounceTimer = 0;
        m_chain_rate = 0;
        chainStepFrame = 0;
        m_height = 0;
        activeCount = 0;
        seedDropPending = false;
        m_hold_rensa_point = 0;
        feverMode = false;
        m_puyo_count_bk = 0;
        m_fm = 0;
        m_sub_state = 0;
        waitFrames = 0;
        m_limit_value = 0;
    }

    public final void setHeight(int hight)
    {
        m_height = SinTable.wrap(hight);
    }

    /**
     * Marks a wobble from cell (l_x, l_y): cells of kind below 14 downward from it and upward from
     * the cell above get swing raised to at least a power that starts at 256 and is multiplied by
     * 2457/4096, about 0.6, per cell; each direction stops at an empty cell, kind 14 or above, the
     * field edge, or once the power falls below 8.
     */
    public final void startStretch(int l_x, int l_y)
    {
        FieldPlayer l_fd = m_rensa_fd_bk[(l_y << 3) + l_x];
        if (l_fd.getState() != 0 && l_fd.getType() < 14)
        {
            int l_up_power = 256;
            int l_row = l_y;
            int l_power = 256;
            for (FieldPlayer l_cur = l_fd; l_row < 15 && l_cur.getState() != 0 && l_cur.getType() < 14;
                l_cur = (FieldPlayer)l_cur.neighbors[0], l_row++)
            {
                if (l_cur.swing < l_power)
                    l_cur.swing = l_power;
                l_power = FixedMath.mul(2457, l_power);
                if (l_power < 8)
                    break;
            }
            FieldPlayer l_over = (FieldPlayer)l_fd.neighbors[1];
            int l_up_row = l_y - 1;
            for (; l_up_row > 2 && l_over.getState() != 0 && l_over.getType() < 14;
                l_over = (FieldPlayer)l_over.neighbors[1], l_up_row--)
            {
                if (l_over.swing < l_up_power)
                    l_over.swing = l_up_power;
                l_up_power = FixedMath.mul(2457, l_up_power);
                if (l_up_power < 8)
                    return;
            }
        }
    }

    /**
     * Sets one cell's kind at its resting position; only the upper bounds l_x < 8 and l_y < 16 are
     * checked, and walls and empty cells skip the animation setup.
     */
    public final void setType(int l_x, int l_y, int l_kind)
    {
        if (l_x < 8 && l_y < 16)
        {
            FieldPlayer l_fd = m_rensa_fd_bk[(l_y << 3) + l_x];
            boolean is_effect1 = m_pc.hasSpecialFlag();
            l_fd.setState(l_kind);
            l_fd.column = l_x - 1 << 17;
            // Row goes through yofstLnch, so it starts offset toward the line and not exactly at
            // the cell's row.
            l_fd.row = yofstLnch(l_y - 3 << 17, is_effect1);
            l_fd.lineBuffer[0] = 0;
            if (l_kind != 0 && l_kind != 7)
            {
                l_fd.flags = 0;
                l_fd.setState2(0);
                l_fd.resetTimers();
                l_fd.setupNext(GameContext.slotStore.getStageType());
                l_fd.applyNext();
            }
            return;
        }
        if (DebugLog.enabled)
            DebugLog.log("Debug:PuyoFieldManager#setData(int,int,int) : \u7bc4\u56f2\u5916(x,y,kind)=(" + l_x + "," + l_y + ","
                + l_kind + ")");
    }

    /**
     * Places a cell of kind l_kind at (l_x, l_y): with a nonzero l_wait it sits in place waiting
     * l_wait (action 6), otherwise it falls from l_start_row (action 4).
     */
    public final void fallPuyo3(int l_x, int l_y, int l_start_row, int l_kind, int l_wait)
    {
        FieldPlayer l_fd = m_rensa_fd_bk[(l_y << 3) + l_x];
        l_fd.setState(l_kind);
        l_fd.flags = 0;
        if (l_wait != 0)
        {
            l_fd.column = l_x - 1 << 17;
            l_fd.row = l_y - 3 << 17;
            l_fd.setState2(1);
            l_fd.resetTimers();
            l_fd.sprite = GameContext.settings.getAction(6);
            l_fd.lineBuffer[0] = l_wait;
            l_fd.startWait();
            if (DebugLog.enabled)
            {
                String l_msg = getClass().getName() + "#fallPuyo3(int,int,int,int,int,int)";
                DebugLog.noop();
            }
        } else
        {
            l_fd.setState2(3);
            l_fd.resetTimers();
            l_fd.column = l_x - 1 << 17;
            l_fd.row = yofstLnch(l_start_row - 3 << 17, m_pc.hasSpecialFlag());
            l_fd.sprite = GameContext.settings.getAction(4);
            l_fd.lineBuffer[0] = l_fd.row;
            l_fd.lineBuffer[1] = 4096;
            l_fd.lineBuffer[2] = 0;
            l_fd.lineBuffer[3] = 3276;
            if (DebugLog.enabled)
            {
                String l_msg = getClass().getName() + "#fallPuyo3(int,int,int,int,int,int)";
                DebugLog.noop();
            }
        }
        incrementPending();
        // Timers are reset again after either branch, so setupNext sees them cleared whichever
        // branch ran.
        l_fd.resetTimers();
        l_fd.setupNext(GameContext.slotStore.getStageType());
    }

    /**
     * Places a falling cell at its target (l_x, l_y) but starting at row l_start_row;
     * lineBuffer[0] keeps the start y, [2] the wait, and [1] and [3] fixed values chosen by stage
     * type.
     */
    public final void fallPuyo(int l_x, int l_y, int l_start_row, int l_wait, int l_kind, boolean l_fast)
    {
        FieldPlayer l_fd = m_rensa_fd_bk[(l_y << 3) + l_x];
        int l_stage_type = GameContext.slotStore.getStageType();
        boolean is_effect1 = m_pc.hasSpecialFlag();
        l_fd.setState(l_kind | 0x80);
        l_fd.flags = 0;
        l_fd.setState2(3);
        l_fd.column = l_x - 1 << 17;
        l_fd.row = yofstLnch(l_start_row - 3 << 17, is_effect1);
        l_fd.resetTimers();
        l_fd.sprite = GameContext.settings.getAction(4);
        l_fd.lineBuffer[0] = l_fd.row;
        if (l_stage_type != 11)
        {
            l_fd.lineBuffer[1] = 131072;
            // A slow drop that starts above its target begins half a cell (65536) lower, with 1966
            // in lineBuffer[1] instead of 131072.
            if (!l_fast && l_fd.row < l_y - 3 << 17)
            {
                l_fd.row += 65536;
                l_fd.lineBuffer[0] = l_fd.row;
                l_fd.lineBuffer[1] = 1966;
            }
        } else
        {
            l_fd.lineBuffer[1] = 31456;
        }
        l_fd.lineBuffer[2] = l_wait;
        l_fd.lineBuffer[3] = 3495;
        l_fd.setupNext(l_stage_type);
        if (DebugLog.enabled)
        {
            String l_msg = getClass().getName() + "#fallPuyo(int,int,int,int,int,boolean)";
            DebugLog.noop();
        }
        incrementPending();
    }

    /**
     * Triggers a kind-14 cell only if its current action is action 23; it switches to action 24
     * and raises delayTimer, which explodeAround lowers again when a blast runs.
     */
    public final void releaseOjaP(FieldPlayer l_fd)
    {
        StateAction tempsp = GameContext.settings.getAction(23);
        if (tempsp == null || !tempsp.equals(l_fd.sprite))
            return;
        GameContext.resourceLoader.getSoundControl().playSe(34);
        GameContext.effectPool.setPlayerData(m_pc.playerIndex, l_fd);
        l_fd.setState2(5);
        l_fd.sprite = GameContext.settings.getAction(24);
        l_fd.lineBuffer[3] = 8;
        m_pc.delayTimer.increment();
    }

    public final void setLimitFlag(boolean l_max)
    {
        setLimitValue(l_max ? 999 : 998);
    }

    /**
     * Column i's range becomes rows 3..l_max[i] when l_max[i] is 3..14, otherwise empty; l_max
     * needs at least 6 entries.
     */
    public final void setGeneHeight(int[] l_max)
    {
        for (int i = 0; i < 6; i++)
        {
            if (l_max[i] <= 14 && 3 <= l_max[i])
            {
                m_chage_g_max[i] = l_max[i];
                m_chage_g_min[i] = 3;
            } else
            {
                m_chage_g_max[i] = 14;
                m_chage_g_min[i] = 15;
            }
        }
        changeGeneCounter();
    }

    /**
     * Both bounds must lie in 3..14 or the column becomes empty; min 5 and max 9 flag rows 5..9,
     * and a min above the max gives no rows.
     */
    public final void setGeneRange(int[] l_min, int[] l_max)
    {
        for (int i = 0; i < 6; i++)
        {
            if (l_max[i] <= 14 && 3 <= l_max[i] && l_min[i] <= 14 && 3 <= l_min[i])
            {
                m_chage_g_min[i] = l_min[i];
                m_chage_g_max[i] = l_max[i];
            } else
            {
                m_chage_g_max[i] = 14;
                m_chage_g_min[i] = 15;
            }
        }
        changeGeneCounter();
    }

    public final int getHeight()
    {
        return m_height;
    }

    /**
     * Only player 0's value goes to the shared animationPool counter.
     */
    public final void setLimitValue(int l_value)
    {
        m_limit_value = l_value > 999 ? 999 : l_value;
        if (m_pc.playerIndex == 0)
            GameContext.animationPool.setCount(m_limit_value);
    }

    /**
     * Drops one cell into water column l_x. If row 14 is occupied, the cell goes to the first
     * empty row at or above the surface and settles there (action 21). Otherwise the column shifts
     * down one row, the new cell starts at y (l_y - 3) << 17 at the surface row, and the wave
     * points under the column are kicked.
     */
    public final void fallWaterPuyo(int l_x, int l_y, int l_kind)
    {
        if (m_rensa_fd_bk[l_x + 112].getState() != 0)
        {
            int exl;
            // Walks up from the surface row to the first empty cell, stopping at row 0.
            for (exl = m_pc.fieldTimers.level; exl > 0 && m_rensa_fd_bk[(exl << 3) + l_x].getState() != 0; exl--)
            {
            }
            FieldPlayer l_tfd = m_rensa_fd_bk[(exl << 3) + l_x];
            l_tfd.setState(l_kind);
            l_tfd.flags = 0;
            l_tfd.setState2(0);
            l_tfd.column = l_x - 1 << 17;
            l_tfd.row = l_y - 3 << 17;
            l_tfd.resetTimers();
            if (l_tfd.isConnectable())
                l_tfd.checkConnections();
            if (DebugLog.enabled)
            {
                String l_msg = getClass().getName() + "#fallWaterPuyo(int,int,int,int)";
                DebugLog.noop();
            }
            incrementPending();
            l_tfd.sprite = GameContext.settings.getAction(21);
            l_tfd.setupNext(8);
            return;
        }
        for (int l_i = 14; l_i > 1; l_i--)
        {
            FieldPlayer tmpfd = m_rensa_fd_bk[(l_i << 3) + l_x];
            // Shifting one column would misalign a 2x2 block, so blocks are broken into single
            // cells first, and linked cells drop their links (propagateFlags).
            if (tmpfd.getState() != 0 && tmpfd.getState() != 7)
            {
                if (tmpfd.getType() >= 15)
                    vanishBigOjaPart(tmpfd);
                else if (tmpfd.flags != 0)
                    tmpfd.propagateFlags();
            }
        }

        // shift the column down one row
        for (int l_i = 14; l_i > 1; l_i--)
        {
            FieldPlayer l_pfd = m_rensa_fd_bk[(l_i << 3) + l_x];
            FieldPlayer.copyFrom((FieldPlayer)l_pfd.neighbors[1], l_pfd);
            if (l_pfd.getState() != 0 && l_pfd.getState() != 7 && l_pfd.getState2() == 0)
                setWaterPuyo2(l_pfd);
        }

        FieldPlayer l_top = m_rensa_fd_bk[(m_pc.fieldTimers.level << 3) + l_x];
        int l_start_y = l_y - 3 << 17;
        l_top.init(l_kind, l_x - 1 << 17, l_start_y, 17, l_start_y, 57344, 0);
        // Column x kicks points x*4+1 to x*4+3, strongest in the middle: column 1 uses points 5, 6
        // and 7.
        int l_bx = (l_top.extra & 7) * 4;
        m_ymove_point[l_bx + 1].offsetY += 24576;
        m_ymove_point[l_bx + 2].offsetY += 98304;
        m_ymove_point[l_bx + 3].offsetY += 24576;
        if (DebugLog.enabled)
        {
            String l_msg = getClass().getName() + "#fallWaterPuyo(int,int,int,int)";
            DebugLog.noop();
        }
        incrementPending();
    }

    /**
     * Blasts the 3x3 block around l_center: 2x2 pieces and linked cells inside are broken up,
     * other kind-14 cells are passed to releaseOjaP, and every other occupied cell, l_center
     * included, becomes kind 8; walls and empty cells are skipped.
     */
    public final void explodeAround(FieldPlayer l_center)
    {
        int l_x = l_center.extra & 7;
        int l_y = l_center.extra >> 3;
        for (int i = 0; i < 3; i++)
        {
            for (int j = 0; j < 3; j++)
            {
                FieldPlayer l_fd = m_rensa_fd_bk[(l_y - 1 + i << 3) + (l_x - 1 + j)];
                if (l_fd.getState() != 0 && l_fd.getState() != 7)
                {
                    if (l_fd.getType() >= 15)
                        vanishBigOjaPart(l_fd);
                    else if (l_fd.flags != 0)
                        l_fd.propagateFlags();
                    if (l_fd.getType() == 14 && l_center != l_fd)
                    {
                        releaseOjaP(l_fd);
                    } else
                    {
                        l_fd.reset5();
                        l_fd.setState(8);
                        l_fd.setupNext(4);
                    }
                }
            }
        }
        m_pc.delayTimer.decrement();
    }

    public final int getLimitValue()
    {
        return m_limit_value;
    }

    /**
     * Forwarding names: each of these methods passes its arguments unchanged to the method it
     * wraps and returns its result; clearField and beginFallOut both run breakField.
     */
    public final void setFieldState(int st) { changeFD_ST(st); }

    public final int getFieldState() { return m_fd_st; }

    public final boolean hasLockFlag(int l_i) { return isLocked(l_i); }

    public final void addLockFlag(int l_i) { addLock(l_i); }

    public final boolean hasStateFlag(int l_i) { return hasState(l_i); }

    public final void addStateFlag(int l_i) { addState(l_i); }

    public final boolean isIdle() { return isPendingEmpty(); }

    public final int advance() { return decrementPending(); }

    public final PlayerData getSide() { return m_pc; }

    public final boolean isAlive() { return isActive(); }

    public final boolean isCleared() { return isAllClear(); }

    public final boolean canReceiveNuisance() { return hasOjama(); }

    public final int countPendingChains() { return getPending(); }

    public final void changeState(int st) { changeFD_ST(st); }

    public final void resetAll() { initField(); }

    public final void lockPiece() { clearGhost(); }

    public final void refreshPiece() { setGhost(); }

    public final void resetFallTimer() { resetPending(); }

    public final void setWaveAmplitude(int h) { setHeight(h); }

    public final void prepareChainCheck() { makeCheckList(); }

    public final boolean beginErase() { return checkVanish(); }

    public final void dropNuisance(int n) { fallOjama(n); }

    public final void dropPuyos() { chkFall(); }

    public final void dropPuyosSpecial() { chkFallWater(); }

    public final void checkField() { makeBigOja(); }

    public final void clearField() { breakField(); }

    public final void beginFallOut() { breakField(); }

    public final void beginFinish() { pose(); }

    public final boolean updateFinish() { return win_Anm(); }

    public final void runPenaltyDrop() { fillFieldRandom(); }

    public final void onFeverStart() { backupField(); }

    public final void onFeverEnd() { restoreField(); }

    public final int getRound() { return getLimitValue(); }

    public final void setRound(int round) { setLimitValue(round); }

    public final void setCountdown(boolean on) { setLimitFlag(on); }

    public final void debugSetChain(int type) { debugSetFieldDataWaterHugeChain(type); }

    public final void runCellActions() { billFix(); }

    public final void updateFallPositions() { updateStackPosition(); }

    public final void settleColumns() { updateWaterStack(); }

    public final void updateWaves() { updateWave(); }

    public final void clearBigOja2() { clearBigOja(); }

    public final void markPressure(int x, int y) { startStretch(x, y); }

    public final void setCellKind(int x, int y, int kind) { setType(x, y, kind); }

    public final void fallPuyo2(int x, int y, int startRow, int wait, int kind, boolean sp) { fallPuyo(x, y, startRow, wait, kind, sp); }

    public final void fallPuyo32(int x, int y, int startRow, int kind, int wait) { fallPuyo3(x, y, startRow, kind, wait); }

    public final void fallWaterPuyo2(int x, int y, int kind) { fallWaterPuyo(x, y, kind); }

    public final int findTopFreeRow(int x) { return getEmptyRow(x); }

    public final void setColumnRanges(int[] max) { setGeneHeight(max); }

    public final void setColumnRangePairs(int[] min, int[] max) { setGeneRange(min, max); }

    public final void landPuyo(FieldPlayer fd) { releaseOjaP(fd); }

    public final void rebuildColumn(FieldPlayer fd) { floatWaterPuyo(fd); }

    public final void settleAround(FieldPlayer fd) { explodeAround(fd); }

    public static int indexToX(int pz) { return xOfPz(pz); }

    public static int indexToY(int pz) { return yOfPz(pz); }

    public static int columnToX(int x) { return xOfColumn(x); }

    public static int rowToY(int y) { return yOfRow(y); }

    /**
     * Every field-state change goes through here, which lets the debug log record old and new
     * states.
     */
    public final void changeFD_ST(int st_pz)
    {
        if (DebugLog.enabled)
            DebugLog.log("フィールド状態(FD_ST)変更(" + (m_pc.playerIndex + 1) + "P側) : " + m_fd_st + " → " + st_pz
                + " : (PuyoFieldManager#changeFD_ST(int))");
        m_fd_st = st_pz;
    }

    /**
     * Lifts l_src to the water surface: if row 14 of its column is occupied nothing happens;
     * otherwise the cell is cleared, the column shifts down a row, and its kind restarts at the
     * surface row from its old y, with the same wave kick as fallWaterPuyo.
     */
    public final void floatWaterPuyo(FieldPlayer l_src)
    {
        int l_x = l_src.extra & 7;
        int l_y = l_src.row;
        int l_type = l_src.getType();
        if (m_rensa_fd_bk[l_x + 112].getState() != 0)
            return;
        l_src.reset5();
        for (int l_i = 14; l_i > 0; l_i--)
        {
            FieldPlayer tmpfd = m_rensa_fd_bk[(l_i << 3) + l_x];
            if (tmpfd.getState() != 0 && tmpfd.getState() != 7)
            {
                if (tmpfd.getType() >= 15)
                    vanishBigOjaPart(tmpfd);
                else if (tmpfd.flags != 0)
                    tmpfd.propagateFlags();
            }
        }

        for (int l_i = 14; l_i > 0; l_i--)
        {
            FieldPlayer l_pfd = m_rensa_fd_bk[(l_i << 3) + l_x];
            FieldPlayer.copyFrom((FieldPlayer)l_pfd.neighbors[1], l_pfd);
            if (l_pfd.getState() != 0 && l_pfd.getState() != 7 && l_pfd.getState2() == 0)
                setWaterPuyo2(l_pfd);
        }

        // Row 0's content was copied into row 1 by the shift, so row 0 is cleared.
        m_rensa_fd_bk[l_x].reset5();
        FieldPlayer l_top = m_rensa_fd_bk[(m_pc.fieldTimers.level << 3) + l_x];
        l_top.init(l_type, l_x - 1 << 17, l_y, 17, l_y, 57344, 0);
        int l_bx = (l_top.extra & 7) * 4;
        m_ymove_point[l_bx + 1].offsetY += 24576;
        m_ymove_point[l_bx + 2].offsetY += 98304;
        m_ymove_point[l_bx + 3].offsetY += 24576;
    }

    public final int getFD_ST()
    {
        return m_fd_st;
    }

    /**
     * Drops l_num nuisance cells, capped at gridState.dropLimit, over the columns in a shuffled or
     * fixed order, one row of cells per pass, each pass starting one cell higher. Stage 4 drops
     * bombs that use up six each, stage 8 drops into water, stage 9 drops a coloured pattern, and
     * stage 11 uses 3 columns.
     */
    public final void fallOjama(int l_num)
    {
        int l_stage_type = GameContext.slotStore.getStageType();
        boolean is_effect1 = m_pc.hasSpecialFlag();
        int[] l_base_y = {
            72, 76, 64, 84, 68, 80
        };
        int[] l_order = {
            0, 3, 2, 5, 1, 4
        };
        int[] l_pattern = new int[30];
        int[] l_rows = new int[6];
        int[] l_count = new int[6];
        if (l_num > m_pc.gridState.dropLimit)
            l_num = m_pc.gridState.dropLimit;
        // Plain nuisance 6 by default, kind 8 when statsStore item 4 is nonzero.
        int l_kind = GameContext.statsStore.getItem(4) == 0 ? 6 : 8;
        boolean l_bomb;
        boolean l_use_pattern;
        if (l_stage_type == 4)
        {
            // Rounded down to whole rows of six: 14 becomes 12.
            l_num = l_num / 6 * 6;
            // The array is GameContext.saveData.fallOrder itself, so the shuffle below writes into
            // that shared array.
            l_order = GameContext.saveData.fallOrder;
            l_bomb = true;
            l_use_pattern = false;
        } else if (l_stage_type == 8)
        {
            l_num = l_num / 6 * 6;
            l_bomb = false;
            l_use_pattern = false;
        } else if (l_stage_type == 9)
        {
            int l_colors = m_pc.cursor.colorSource.colorCount;
            int l_shift = RandomUtil.nextInt(m_pc, l_colors);
            int[] l_src = m_pc.specialState.getBuffer();
            for (int i = 0; i < 5; i++)
            {
                for (int j = 0; j < 6; j++)
                    l_pattern[i * 6 + j] = (l_src[(4 - i) * 6 + j] + l_shift) % l_colors + 9;
            }
            l_bomb = false;
            l_use_pattern = true;
        } else
        {
            l_bomb = false;
            l_use_pattern = false;
        }
        if (!m_pc.hasDisplayFlag(32) || l_stage_type == 11)
        {
            int l_cols;
            if (l_stage_type == 11)
                l_cols = 3;
            else
                l_cols = 6;
            for (int i = 0; i < l_cols; i++)
                l_rows[i] = i;
            // shuffle the column order
            int l_left = l_cols;
            int l_i = 0;
            while (l_i < l_cols)
            {
                int l_last = l_left - 1;
                int l_pick = RandomUtil.nextInt(m_pc, l_left);
                l_order[l_i] = l_rows[l_pick];
                for (; l_pick < l_last; l_pick++)
                    l_rows[l_pick] = l_rows[l_pick + 1];
                l_i++;
                l_left = l_last;
            }
        }
        // l_rows now holds each column's next free row: one above the surface on stage 8,
        // otherwise getEmptyRow.
        if (l_stage_type == 8)
        {
            for (int i = 0; i < 6; i++)
            {
                l_rows[i] = m_pc.fieldTimers.level - 1;
                l_count[i] = 0;
            }
        } else
        {
            for (int i = 1; i <= 6; i++)
            {
                l_rows[i - 1] = getEmptyRow(i);
                l_count[i - 1] = 0;
            }
        }
        int l_fever = feverMode ? 1 : 0;
        // A drop larger than the stored count zeroes it and takes the rest from offsets: count 4
        // and 6 dropped leave offsets lower by 2.
        m_pc.gridState.counts[l_fever] -= l_num;
        if (m_pc.gridState.counts[l_fever] < 0)
        {
            m_pc.gridState.offsets[l_fever] += m_pc.gridState.counts[l_fever];
            m_pc.gridState.counts[l_fever] = 0;
        }
        int l_vol = 256;
        int l_wait;
        int l_cols;
        if (l_stage_type == 11)
        {
            int l_tmp = ((l_num >> 1) * 5 << 8) / 30;
            l_wait = (l_tmp <= 256 ? l_tmp : l_vol) | 0x1000;
            l_cols = 3;
        } else
        {
            // The wait grows with full rows: 18 cells give (3 * 5 << 8) / 30 = 128, capped at 256;
            // bit 0x1000 is added once a full row of six is dropped, and always on stage 11.
            int l_tmp = (is_effect1 ? (l_num << 8) * 5 >> 1 : l_num / 6 * 5 << 8) / 30;
            if (l_tmp <= 256)
                l_vol = l_tmp;
            l_wait = l_num >= 6 ? l_vol | 0x1000 : l_vol;
            l_cols = 6;
        }
        if (l_stage_type == 6)
            initRensaWork();
        int l_ofs_y = 0;
        int l_line = 0;
        while (l_num > 0)
        {
            for (int i = 0; i < l_cols && l_num > 0; i++)
            {
                // gridState.columnIndex persists across calls, so the next drop continues the
                // order where this one stopped.
                int l_col = l_order[m_pc.gridState.columnIndex];
                int l_row = l_rows[l_col];
                // A column whose next free row is above 2 gets nothing, yet the cell is still
                // counted off below; stage 8 has no such limit.
                if (l_row >= 2 || l_stage_type == 8)
                {
                    l_rows[l_col]--;
                    activeCount++;
                    int l_k;
                    if (l_use_pattern)
                        l_k = l_pattern[l_col + l_count[l_col] * 6];
                    else
                        l_k = l_kind;
                    if (l_bomb)
                        l_k = 14;
                    if (is_effect1)
                        l_ofs_y = l_base_y[l_col];
                    if (l_count[l_col] == 0)
                    {
                        // Only the first cell per column carries the wait; l_line << 5 puts each
                        // pass one cell higher and -l_line numbers the pass.
                        createOjaSingle(l_col + 1, l_row, (l_line << 5) - l_ofs_y, -l_line, l_k, l_wait + 1);
                        if (l_stage_type == 6)
                        {
                            // Stage 6 records rows 3 up to the first nuisance row as that column's
                            // range.
                            m_chage_g_max[l_col] = l_row;
                            m_chage_g_min[l_col] = 3;
                        }
                    } else
                    {
                        createOjaSingle(l_col + 1, l_row, (l_line << 5) - l_ofs_y, -l_line, l_k, 0);
                    }
                    l_count[l_col]++;
                }
                m_pc.gridState.columnIndex++;
                if (m_pc.gridState.columnIndex >= l_cols)
                    m_pc.gridState.columnIndex = 0;
                if (l_bomb)
                {
                    // A bomb counts as six cells, matching the rounding done above.
                    if (l_num >= 6)
                        l_num -= 6;
                } else
                {
                    l_num--;
                }
            }
            l_line--;
        }
        if (l_stage_type == 6)
            changeGeneCounter();
        m_pc.gridState.prepare();
        GameContext.effectPool.enterPlayerState(m_pc.playerIndex);
    }

    /**
     * Turns a kind 9..13 cell into colour 1..5 and clears its actions; links are rebuilt only for
     * cells at index 24 and up, the visible rows 3..14.
     */
    public final void releaseOja(FieldPlayer pfd)
    {
        pfd.setState(pfd.getState() - 9 + 1);
        pfd.nextSprite = null;
        pfd.sprite = null;
        pfd.lineBuffer[3] = 0;
        if (pfd.extra >= 24)
            pfd.checkConnections();
        GameContext.effectPool.updatePlayerFrame(m_pc.playerIndex, pfd);
    }

    /**
     * First empty row from the bottom of column l_x: a column with three cells returns 11. If rows
     * 14..1 are all occupied, 0 comes back without row 0 being checked.
     */
    public final int getEmptyRow(int l_x)
    {
        int l_pz = l_x + 112;
        int l_row = 14;
        for (; l_row > 0; l_row--)
        {
            if (m_rensa_fd_bk[l_pz].getState() == 0)
                return l_row;
            l_pz -= 8;
        }
        return l_row;
    }

    public final boolean isActive()
    {
        return m_fd_st < 34;
    }

    /**
     * Every cell is cleared and learns its own index in extra, which the position helpers and
     * flood fills rely on; columns 0 and 7 and row 15 become walls (kind 7).
     */
    public final void initField()
    {
        for (int j = 0; j < 128; j++)
        {
            m_rensa_fd_bk[j].reset5();
            m_rensa_fd_bk[j].extra = j;
        }

        for (int j = 0; j < 15; j++)
        {
            setType(0, j, 7);
            setType(7, j, 7);
        }

        for (int j = 0; j < 8; j++)
            setType(j, 15, 7);

        // Stage 11 also walls columns 4..7 in rows 0..8 and every column in rows 9..14, leaving
        // columns 1..3 of rows 0..8 open, matching the 3 columns fallOjama uses there.
        if (GameContext.slotStore.getStageType() == 11)
        {
            for (int j = 0; j < 9; j++)
            {
                for (int k = 4; k < 8; k++)
                    setType(k, j, 7);

            }

            for (int j = 9; j < 15; j++)
            {
                for (int k = 0; k < 8; k++)
                    setType(k, j, 7);

            }

        }
        for (int i = 1; i < 8; i++)
            columnScroll[i] = 1441792;

    }

    public final boolean isLocked(int l_i)
    {
        return (l_i & m_lock_flags) != 0;
    }

    public final PlayerData getPlayer()
    {
        return m_pc;
    }

    public final void addLock(int l_i)
    {
        m_lock_flags = l_i | m_lock_flags;
    }

    /**
     * Saves kind and link flags of every cell and the live count, then empties every non-wall
     * cell; restoreField reverses it, and win_Anm reads the copy to rebuild the field flipped.
     */
    public final void backupField()
    {
        m_puyo_count_bk = activeCount;
        for (int i = 0; i < 128; i++)
        {
            m_rensa_fd_bk_all[i].kind = m_rensa_fd_bk[i].getState();
            m_rensa_fd_bk_all[i].color = m_rensa_fd_bk[i].flags;
            m_rensa_fd_bk[i].flags = 0;
            if (m_rensa_fd_bk[i].getState() != 7)
                m_rensa_fd_bk[i].reset5();
        }
    }

    public final boolean hasState(int l_i)
    {
        return (l_i & m_state_flags) != 0;
    }

    /**
     * Puts back the saved kinds, flags and activeCount, placing each cell at its own resting
     * position.
     */
    public final void restoreField()
    {
        for (int i = 0; i < 128; i++)
        {
            m_rensa_fd_bk[i].flags = 0;
            if (m_rensa_fd_bk[i].getState() != 7)
                m_rensa_fd_bk[i].reset5();
            m_rensa_fd_bk[i].setState(m_rensa_fd_bk_all[i].kind);
            m_rensa_fd_bk[i].flags = m_rensa_fd_bk_all[i].color;
            m_rensa_fd_bk[i].column = xOfPz(i);
            m_rensa_fd_bk[i].row = yOfPz(i);
        }
        activeCount = m_puyo_count_bk;
    }

    public final void addState(int l_i)
    {
        m_state_flags = l_i | m_state_flags;
    }

    /**
     * Starts the fall-out of every occupied cell with random motion; the debug label names the
     * four values vx, vy, vscale and vangle.
     */
    public final void breakField()
    {
        for (int i = 0; i < 128; i++)
        {
            FieldPlayer l_fd = m_rensa_fd_bk[i];
            if (l_fd.getState() != 0 && l_fd.getState() != 7)
            {
                l_fd.flags = 0;
                l_fd.sprite = GameContext.settings.getAction(16);
                l_fd.setState2(6);
                // vx = (4(x - 3) - 1 - 3(r - 3)) * 8192 for random r in 0..5: column 1 with r 3
                // gives -73728, column 6 with r 3 gives 90112.
                l_fd.lineBuffer[0] = ((i & 7) - 3 << 2 << 12) - 4096 - (RandomUtil.nextInt(m_pc, 6) - 3 << 12) * 3 << 1;
                l_fd.lineBuffer[1] = -((RandomUtil.nextInt(m_pc, 40) << 12) / 5);
                l_fd.lineBuffer[2] = (RandomUtil.nextInt(m_pc, 20) << 12) / 50;
                l_fd.lineBuffer[3] = RandomUtil.nextInt(m_pc, 512) + 512;
                // Spin takes the opposite sign to vx.
                if (l_fd.lineBuffer[0] > 0)
                    l_fd.lineBuffer[3] = -l_fd.lineBuffer[3];
                if (DebugLog.enabled)
                {
                    String l_msg_w = getClass().getName() + "#breakField()";
                    String l_msg = "(vx,vy,vscale,vangle)=(" + l_fd.lineBuffer[0] + "," + l_fd.lineBuffer[1] + ","
                        + l_fd.lineBuffer[2] + "," + l_fd.lineBuffer[3] + ")";
                    DebugLog.noop();
                }
                incrementPending();
            }
        }
    }

    /**
     * Flood-fills the group containing cell l_pz, marks the empty cells above, right and left of
     * its members, and sends each marked cell a sprite frame chosen by OJAAREA_FLAG from its mask;
     * cells below are not marked.
     */
    public final void checkOjamaArea(int l_pz)
    {
        resetRensaCheckFlag();
        for (int i = 0; i < m_ojama_area.length; i++)
            m_ojama_area[i] = 0;
        m_link_list[0] = m_rensa_fd_bk[l_pz];
        m_link_check[l_pz] = 1;
        int l_n = 1;
        for (int l_i = 0; l_i < l_n; l_i++)
            l_n = linkCount(m_link_list[l_i], l_n);
        // mark the empty cells above, right and left of the group
        for (int l_i = 0; l_i < l_n; l_i++)
        {
            Block l_blk = m_link_list[l_i];
            Block l_up = l_blk.neighbors[1];
            if (l_up.getState() == 0)
                m_ojama_area[l_up.extra] |= 1;
            Block l_right = l_blk.neighbors[2];
            if (l_right.getState() == 0)
                m_ojama_area[l_right.extra] |= 2;
            Block l_left = l_blk.neighbors[3];
            if (l_left.getState() == 0)
                m_ojama_area[l_left.extra] |= 4;
        }
        for (int i = 0; i < 128; i++)
        {
            if (m_ojama_area[i] != 0)
                GameContext.effectPool.setSpriteFrame(m_pc.playerIndex, i & 7, i >> 3, OJAAREA_FLAG[m_ojama_area[i]]);
        }
    }

    /**
     * Lists every colour cell of the visible rows, for use after the whole field may have changed,
     * unlike chkFall, which lists only cells that landed.
     */
    public final void makeCheckList()
    {
        candidateCount = 0;
        for (int l_pz = 24; l_pz < 120; l_pz++)
        {
            // Rows 3..14 only, colours 1..5 only. At most 72 entries fit in fallCandidates.
            if (m_rensa_fd_bk[l_pz].getState() != 0 && m_rensa_fd_bk[l_pz].getType() <= 5)
                fallCandidates[candidateCount++] = l_pz;
        }
    }

    /**
     * One pop pass: per-step scores are reset, each unmarked candidate with nonzero flags seeds a
     * flood fill, and each group of at least spawnState.minChain cells is scored and starts
     * vanishing, with its neighbours handed to vanishByFiledType. Returns whether anything popped;
     * lockHoldSelect then settles kind-8 cells.
     */
    public final boolean checkVanish()
    {
        ScoreBoard l_ms = m_pc.matchState;
        l_ms.gainRate = 0;
        l_ms.pieceCount = 0;
        l_ms.holdScore = 0;
        l_ms.clearMask = 0;
        for (int i = 0; i < 6; i++)
            l_ms.rowScores[i] = 0;
        resetRensaCheckFlag();
        boolean l_vanished = false;
        int l_last_pz = 0;
        int l_delay = 0;
        for (int i = 0; i < candidateCount; i++)
        {
            int l_pz = fallCandidates[i];
            FieldPlayer l_fd = m_rensa_fd_bk[l_pz];
            if (m_link_check[l_pz] == 0 && l_fd.flags != 0)
            {
                m_link_list[0] = l_fd;
                m_link_check[l_pz] = 1;
                int l_n = 1;
                for (int l_i = 0; l_i < l_n; l_i++)
                    l_n = linkCount(m_link_list[l_i], l_n);
                if (l_n >= m_pc.spawnState.minChain)
                {
                    // Colour c sets bit c - 1 of clearMask and adds to slot c - 1 of the score
                    // arrays.
                    int l_color = l_fd.getType() - 1;
                    l_ms.clearMask |= 1 << l_color;
                    l_ms.pieceCount += l_n;
                    l_ms.totalVanish += l_n;
                    l_ms.rowScores[l_color] += l_n;
                    l_ms.columnScores[l_color] += l_n;
                    // Size bonus comes from rowCounts with groups capped at 12: 4 cells read
                    // rowCounts[3], 15 cells read rowCounts[11].
                    int l_idx = 12;
                    if (l_n <= 12)
                        l_idx = l_n;
                    l_ms.gainRate += m_pc.spawnState.rowCounts[l_idx - 1];
                    if (l_ms.peakValue < l_n)
                        l_ms.peakValue = l_n;
                    l_last_pz = l_fd.extra;
                    for (int l_i = 0; l_i < l_n; l_i++)
                    {
                        FieldPlayer l_o_fld = m_link_list[l_i];
                        // Every neighbour of every popped cell is passed on; a plain nuisance cell
                        // vanishes once, while a hard one counts each contact.
                        vanishByFiledType((FieldPlayer)l_o_fld.neighbors[1]);
                        vanishByFiledType((FieldPlayer)l_o_fld.neighbors[0]);
                        vanishByFiledType((FieldPlayer)l_o_fld.neighbors[3]);
                        vanishByFiledType((FieldPlayer)l_o_fld.neighbors[2]);
                        l_o_fld.lineBuffer[0] = 0;
                        l_o_fld.lineBuffer[1] = 0;
                        // Start delays cycle 0..4 over all cells popped in the pass; the special
                        // flag doubles them.
                        l_o_fld.lineBuffer[2] = l_delay;
                        StateAction l_temp_spmat;
                        if (!m_pc.hasSpecialFlag())
                        {
                            l_o_fld.setState2(5);
                            l_temp_spmat = GameContext.settings.getAction(8);
                        } else
                        {
                            l_o_fld.lineBuffer[2] *= 2;
                            l_temp_spmat = GameContext.settings.getAction(10);
                        }
                        l_o_fld.sprite = l_temp_spmat;
                        // On stage 10 with the loader ready in mode 5, a cell accepted by
                        // checkPuyo records its index + 1 in chainCounter.index.
                        if (GameContext.slotStore.getStageType() == 10 && GameContext.dataLoader.isReady()
                            && GameContext.dataLoader.current().getMode() == 5 && GameContext.dataLoader.checkPuyo(m_pc, l_o_fld, true))
                            m_pc.chainCounter.index = l_o_fld.extra + 1;
                        if (DebugLog.enabled)
                        {
                            String l_msg = getClass().getName() + "#vanishPuyo(FieldData,int)";
                            DebugLog.noop();
                        }
                        incrementPending();
                        activeCount--;
                        l_delay++;
                        l_delay %= 5;
                    }
                    l_vanished = true;
                }
            }
        }
        lockHoldSelect();
        if (l_vanished)
        {
            if (GameContext.slotStore.getStageType() != 3 || m_pc.hitState.hitMode != 1)
                m_pc.gridState.setPosition(l_last_pz);
            l_ms.levelCount++;
            if (l_ms.clearMask != 0)
            {
                // A colour-combination bonus indexed by the 5-bit clearMask.
                l_ms.gainRate += m_pc.spawnState.columnHeights[l_ms.clearMask];
                l_ms.updateMaxChain();
            }
        }
        return l_vanished;
    }

    /**
     * Gravity pass: scans the rows from 14 upward and moves each cell that has an empty cell below
     * to the lowest free cell of its column, keeping its old position so it animates down. Landed
     * cells in visible rows go into fallCandidates for the next checkVanish.
     */
    public final void chkFall()
    {
        int l_stage_type = GameContext.slotStore.getStageType();
        FieldPlayer[] l_dest = new FieldPlayer[6];
        int[] l_delay = new int[6];
        for (int i = 0; i < 6; i++)
        {
            // Each column's landing slot starts at row 14 and moves up past every cell that rests
            // or lands.
            l_dest[i] = m_rensa_fd_bk[113 + i];
            l_delay[i] = 0;
        }
        if (l_stage_type == 6)
            initRensaWork();
        candidateCount = 0;
        for (int l_row = 14; l_row > 1; l_row--)
        {
            int l_base = (l_row << 3) + 1;
            for (int l_c = 0; l_c < 6; l_c++)
            {
                FieldPlayer l_fd = m_rensa_fd_bk[l_base + l_c];
                if (l_fd.getState() == 0)
                    continue;
                // Plain nuisance 6 has its contact count cleared on every pass.
                if (l_fd.getState() == 6)
                    l_fd.lineBuffer[0] = 0;
                // The cell below is occupied, and because the scan runs bottom-up, a cell that has
                // just left its place leaves an empty cell, so the cells above it fall too.
                if (l_fd.neighbors[0].getState() != 0)
                {
                    l_dest[l_c] = (FieldPlayer)l_dest[l_c].neighbors[1];
                    // On stage 6 the range max drops by one for each resting cell until a cell
                    // falls; each falling cell sets the min to its source row, so the highest one
                    // wins. Four resting cells and one falling from row 8 give rows 8..10.
                    if (l_stage_type == 6 && m_chage_g_min[l_c] > 14)
                        m_chage_g_max[l_c]--;
                } else
                {
                    FieldPlayer l_to = l_dest[l_c];
                    int l_d = l_delay[l_c];
                    if (l_fd.getType() >= 15)
                        vanishBigOjaPart(l_fd);
                    // The moved kind has bit 0x80 set, like other falling cells.
                    l_to.setState(l_fd.getState() | 0x80);
                    l_to.flags = 0;
                    l_to.setState2(3);
                    l_to.column = l_fd.column;
                    l_to.row = l_fd.row;
                    l_to.sprite = GameContext.settings.getAction(1);
                    l_to.lineBuffer[0] = l_fd.row;
                    l_to.lineBuffer[1] = 131072;
                    l_to.lineBuffer[2] = l_d;
                    l_to.lineBuffer[3] = l_fd.lineBuffer[3];
                    l_to.lane = l_fd.lane;
                    l_to.resetTimers();
                    l_to.setupNext(GameContext.slotStore.getStageType());
                    FieldPlayer.resetPlayer(l_fd);
                    if (l_stage_type == 6)
                        m_chage_g_min[l_c] = l_row;
                    if (DebugLog.enabled)
                    {
                        String l_msg = getClass().getName() + "#chkFall()";
                        DebugLog.noop();
                    }
                    incrementPending();
                    // Index 24 and up are the visible rows 3..14.
                    if (l_dest[l_c].extra >= 24)
                        fallCandidates[candidateCount++] = l_dest[l_c].extra;
                    l_dest[l_c] = (FieldPlayer)l_dest[l_c].neighbors[1];
                    // Without the special flag, each later cell in the same column starts one step
                    // later.
                    if (!m_pc.hasSpecialFlag())
                        l_delay[l_c]++;
                }
            }
        }
        if (l_stage_type == 6)
            changeGeneCounter();
    }

    public final void resetRensaWork()
    {
        initRensaWork();
        changeGeneCounter();
    }

    /**
     * Water-stage gravity: cells above the surface with an empty cell below sink to the surface,
     * pushing the submerged stack down a row, or stack above it if the water below is full; cells
     * below the surface float up against the one above. Moved cells go into fallCandidates.
     */
    public final void chkFallWater()
    {
        FieldPlayer[] l_dest = new FieldPlayer[6];
        int[] l_delay = new int[6];
        candidateCount = 0;
        for (int i = 0; i < 6; i++)
            l_delay[i] = 0;
        // puyos above the water surface
        for (int l_row = m_pc.fieldTimers.level - 1; l_row > 0; l_row--)
        {
            int l_base = (l_row << 3) + 1;
            for (int l_c = 0; l_c < 6; l_c++)
            {
                int l_pz = l_base + l_c;
                FieldPlayer l_fd = m_rensa_fd_bk[l_pz];
                if (l_fd.getState() == 0 || l_fd.neighbors[0].getState() != 0)
                    continue;
                int l_kind = l_fd.getState();
                l_fd.reset5();
                int l_x = l_c + 1;
                int l_d = l_delay[l_c];
                int l_surface = m_pc.fieldTimers.level;
                int l_top_pz = (l_surface << 3) + l_x;
                FieldPlayer l_top = m_rensa_fd_bk[l_top_pz];
                // Searches rows surface..13 for an empty cell; row 14 is never checked, so a gap
                // only there counts as no space.
                int l_i = l_surface;
                boolean l_has_space;
                while (true)
                {
                    if (l_i >= 14)
                    {
                        l_has_space = false;
                        break;
                    }
                    if (l_top.getState() == 0)
                    {
                        l_has_space = true;
                        break;
                    }
                    l_i++;
                    l_top = (FieldPlayer)l_top.neighbors[0];
                }
                // No room below: the cell settles on the first empty row at or above the surface.
                if (!l_has_space)
                {
                    l_surface--;
                    for (; l_surface > 0 && m_rensa_fd_bk[(l_surface << 3) + l_x].getState() != 0; l_surface--)
                    {
                    }
                    FieldPlayer l_to = m_rensa_fd_bk[(l_surface << 3) + l_x];
                    l_to.setState(l_kind);
                    l_to.flags = 0;
                    l_to.setState2(0);
                    l_to.column = l_x - 1 << 17;
                    l_to.row = l_row << 17;
                    l_to.resetTimers();
                    if (l_to.isConnectable())
                        l_to.checkConnections();
                    if (DebugLog.enabled)
                    {
                        String l_msg = getClass().getName() + "#fallWaterFieldPuyo(int,int,int,int)";
                        DebugLog.noop();
                    }
                    incrementPending();
                    l_to.sprite = GameContext.settings.getAction(21);
                    l_to.setupNext(8);
                } else
                {
                    // l_i becomes the row above the gap; cells from there up to just below the
                    // surface shift down one, freeing the surface cell for the sinking one.
                    l_i--;
                    for (int l_j = l_i; l_j > l_surface; l_j--)
                    {
                        FieldPlayer tmpfd = m_rensa_fd_bk[(l_j << 3) + l_x];
                        if (tmpfd.getState() != 0 && tmpfd.getState() != 7)
                        {
                            if (tmpfd.getType() >= 15)
                                vanishBigOjaPart(tmpfd);
                            else if (tmpfd.flags != 0)
                                tmpfd.propagateFlags();
                        }
                    }
                    for (; l_i > l_surface; l_i--)
                    {
                        FieldPlayer l_pfd = m_rensa_fd_bk[(l_i << 3) + l_x];
                        FieldPlayer.copyFrom((FieldPlayer)l_pfd.neighbors[1], l_pfd);
                        if (l_pfd.getState() != 0 && l_pfd.getState() != 7 && l_pfd.getState2() == 0)
                            setWaterPuyo2(l_pfd);
                    }
                    FieldPlayer l_to = m_rensa_fd_bk[l_top_pz];
                    int l_y = l_row << 17;
                    l_to.init(l_kind, l_x - 1 << 17, l_y, 17, l_y, 57344, l_d);
                    int l_bx = (l_to.extra & 7) * 4;
                    m_ymove_point[l_bx + 1].offsetY += 24576;
                    m_ymove_point[l_bx + 2].offsetY += 98304;
                    m_ymove_point[l_bx + 3].offsetY += 24576;
                    if (DebugLog.enabled)
                    {
                        String l_msg = getClass().getName() + "#fallWaterFieldPuyo(int,int,int,int)";
                        DebugLog.noop();
                    }
                    incrementPending();
                }
                // The source index is listed, not where the cell went.
                fallCandidates[candidateCount++] = l_pz;
                l_delay[l_c]++;
            }
        }
        // puyos below the water surface
        int l_base = (m_pc.fieldTimers.level << 3) + 1;
        for (int l_c = 0; l_c < 6; l_c++)
        {
            FieldPlayer l_fd = m_rensa_fd_bk[l_base + l_c];
            l_dest[l_c] = l_fd;
            if (l_fd.getState() != 0)
                l_dest[l_c] = (FieldPlayer)l_fd.neighbors[0];
            l_delay[l_c] = 0;
        }
        for (int l_row = m_pc.fieldTimers.level + 1; l_row < 15; l_row++)
        {
            int l_b = (l_row << 3) + 1;
            for (int l_c = 0; l_c < 6; l_c++)
            {
                FieldPlayer l_fd = m_rensa_fd_bk[l_b + l_c];
                if (l_fd.getState() == 0)
                    continue;
                // A cell with an occupied cell above rests against it; otherwise it rises to the
                // slot.
                if (l_fd.neighbors[1].getState() != 0)
                {
                    l_dest[l_c] = (FieldPlayer)l_fd.neighbors[0];
                } else
                {
                    FieldPlayer l_to = l_dest[l_c];
                    if (l_fd.getType() >= 15)
                        vanishBigOjaPart(l_fd);
                    l_to.init(l_fd.getState(), l_fd.column, l_fd.row, 19, 0, 0, 0);
                    l_fd.reset5();
                    if (DebugLog.enabled)
                    {
                        String l_msg = getClass().getName() + "#chkFallWater()";
                        DebugLog.noop();
                    }
                    incrementPending();
                    fallCandidates[candidateCount++] = l_dest[l_c].extra;
                    l_dest[l_c] = (FieldPlayer)l_dest[l_c].neighbors[0];
                    l_delay[l_c]++;
                }
            }
        }
    }

    /**
     * Fills the water below the surface with a fixed layout for testing and sets the next piece's
     * colours. Each table is rows of kinds for columns 1..6, 0 empty, written downward from the
     * surface row; the table and colour pair depend on type and water depth.
     */
    public final void debugSetFieldDataWaterHugeChain(int type)
    {
        int[] l_lp_color = {
            1, 1
        };
        int[][] l_lp_v2 = {
            {
                1, 3, 2, 3, 3, 0
            }, {
                3, 1, 3, 2, 0, 0
            }, {
                0, 1, 2, 3, 0, 0
            }, {
                0, 3, 2, 3, 0, 0
            }
        };
        int[][] l_lp_v3 = {
            {
                1, 3, 2, 3, 2, 2
            }, {
                3, 1, 3, 2, 3, 0
            }, {
                0, 1, 2, 3, 2, 0
            }, {
                0, 3, 2, 3, 2, 0
            }
        };
        int[] l_lp_color2 = {
            1, 1
        };
        int[][] l_lp_v4 = {
            {
                3, 1, 3, 3, 1, 2
            }, {
                2, 3, 1, 2, 2, 3
            }, {
                3, 1, 3, 1, 1, 3
            }, {
                0, 3, 2, 3, 2, 3
            }, {
                0, 3, 3, 2, 3, 2
            }, {
                0, 0, 2, 3, 2, 3
            }, {
                0, 0, 2, 3, 2, 2
            }
        };
        int[][] l_lp_v5 = {
            {
                3, 1, 3, 3, 1, 2
            }, {
                2, 3, 1, 2, 2, 3
            }, {
                1, 1, 3, 1, 1, 3
            }, {
                1, 3, 2, 3, 2, 3
            }, {
                3, 1, 3, 2, 3, 2
            }, {
                0, 1, 2, 3, 2, 3
            }, {
                0, 3, 2, 3, 2, 2
            }
        };
        int[] l_lp_color4 = {
            3, 4
        };
        int[][] l_lp_v6 = {
            {
                4, 1, 3, 4, 3, 1
            }, {
                4, 4, 3, 4, 3, 1
            }, {
                2, 3, 4, 3, 4, 3
            }, {
                2, 3, 4, 3, 4, 3
            }, {
                3, 1, 1, 2, 3, 1
            }, {
                4, 4, 4, 2, 3, 1
            }, {
                0, 2, 2, 1, 2, 4
            }, {
                0, 3, 3, 4, 2, 4
            }
        };
        int[] l_lp_color3 = {
            2, 3
        };
        int[][] l_lp = {
            {
                3, 1, 1, 3, 2, 2
            }, {
                1, 3, 2, 1, 2, 3
            }, {
                1, 2, 1, 2, 3, 3
            }, {
                3, 1, 3, 3, 1, 2
            }, {
                2, 3, 1, 2, 2, 3
            }, {
                3, 1, 3, 1, 1, 3
            }, {
                0, 3, 2, 3, 2, 3
            }, {
                0, 3, 3, 2, 3, 2
            }, {
                0, 0, 2, 3, 2, 3
            }, {
                0, 0, 2, 3, 2, 2
            }
        };
        int[][] l_lp_v7 = {
            {
                3, 1, 1, 3, 2, 2
            }, {
                1, 3, 2, 1, 2, 3
            }, {
                1, 2, 1, 2, 3, 3
            }, {
                3, 1, 3, 3, 1, 2
            }, {
                2, 3, 1, 2, 2, 3
            }, {
                1, 1, 3, 1, 1, 3
            }, {
                1, 3, 2, 3, 2, 3
            }, {
                3, 1, 3, 2, 3, 2
            }, {
                0, 1, 2, 3, 2, 3
            }, {
                0, 3, 2, 3, 2, 2
            }
        };
        int stp = m_pc.fieldTimers.level;
        int l_depth = 15 - stp;
        // The shortest table used has 4 rows and the longest 10; the depth checks in cases 14 and
        // 15 keep the 10- and 8-row tables within row 14.
        if (l_depth < 7)
        {
            if (DebugLog.enabled)
                DebugLog.log("[デバッグ]すいちゅう大連鎖、水深がありえない数値(7未満) = " + l_depth + " : " + getClass().getName()
                    + "#debugSetFieldDataWaterHugeChain()");
            return;
        }
        int[] lkps = l_lp_color;
        int[][] tmp_p = l_lp_v6;
        switch (type)
        {
        case 4: // '\004'
            tmp_p = l_lp_v2;
            break;

        case 9: // '\t'
            lkps = l_lp_color2;
            tmp_p = l_lp_v4;
            break;

        case 10: // '\n'
            lkps = l_lp_color2;
            tmp_p = l_lp_v5;
            break;

        case 14: // '\016'
            if (10 <= l_depth)
            {
                tmp_p = l_lp;
                lkps = l_lp_color3;
            } else if (8 <= l_depth)
            {
                lkps = l_lp_color4;
            } else
            {
                lkps = l_lp_color2;
                tmp_p = l_lp_v5;
            }
            break;

        case 15: // '\017'
            if (10 <= l_depth)
            {
                tmp_p = l_lp_v7;
                lkps = l_lp_color3;
            } else if (8 <= l_depth)
            {
                lkps = l_lp_color4;
            } else
            {
                lkps = l_lp_color2;
                tmp_p = l_lp_v5;
            }
            break;

        default:
            tmp_p = l_lp_v3;
            break;
        }
        for (int al = 0; al < tmp_p.length; al++)
        {
            for (int c = 1; c < 7; c++)
                setType(c, stp + al, tmp_p[al][c - 1]);

        }

        // fieldX is what setGhost places as a cell's kind, and the pair goes in swapped order.
        m_pc.cursor.pieces[1].cells[0].fieldX = lkps[1];
        m_pc.cursor.pieces[1].cells[1].fieldX = lkps[0];
    }

    /**
     * Turns each 2x2 square of plain nuisance 6 into a 2x2 piece (15 top-left, 16 top-right, 17
     * bottom-left, 18 bottom-right), scanning from the bottom row and left to right so squares do
     * not overlap; skipped with the special flag or on stage 11.
     */
    public final void makeBigOja()
    {
        if (m_pc.hasSpecialFlag() || GameContext.slotStore.getStageType() == 11)
            return;
        for (int i = 14; i >= 3; i--)
        {
            int l_base = (i << 3) + 1;
            for (int j = 1; j < 7; j++)
            {
                FieldPlayer l_fd = m_rensa_fd_bk[j - 1 + l_base];
                if (l_fd.getState() != 6)
                    continue;
                FieldPlayer l_right = (FieldPlayer)l_fd.neighbors[2];
                if (l_right.getState() != 6)
                    continue;
                FieldPlayer l_under = (FieldPlayer)l_fd.neighbors[0];
                if (l_under.getState() != 6)
                    continue;
                FieldPlayer l_under_right = (FieldPlayer)l_under.neighbors[2];
                if (l_under_right.getState() == 6)
                {
                    l_fd.setState(15);
                    l_right.setState(16);
                    l_under.setState(17);
                    l_under_right.setState(18);
                }
            }

        }

    }

    /**
     * Splits every 2x2 piece back into plain nuisance: vanishByFiledType turns the other three
     * parts to 6 and starts this one's vanish, then this cell is put back to a settled 6 with its
     * next action, and the pending count it added is taken off again.
     */
    public final void clearBigOja()
    {
        for (int i = 14; i >= 3; i--)
        {
            int l_base = i << 3;
            for (int j = 1; j < 7; j++)
            {
                FieldPlayer l_fd = m_rensa_fd_bk[l_base + j];
                if (l_fd.getType() < 15)
                    continue;
                vanishByFiledType(l_fd);
                l_fd.setState2(0);
                l_fd.setState(6);
                l_fd.sprite = l_fd.nextSprite;
                if (DebugLog.enabled)
                {
                    String l_msg = getClass().getName() + "#clearBigOja()";
                    DebugLog.noop();
                }
                decrementPending();
            }

        }

    }

    /**
     * Clears the landing preview: blink timers of all four piece cells and every visible cell
     * marked state2 2.
     */
    public final void clearGhost()
    {
        for (int i = 0; i < 4; i++)
            m_pc.cursor.blinkTimers[i] = 0;

        for (int j = 3; j <= 14; j++)
        {
            for (int k = 1; k < 7; k++)
            {
                int l_pz = (j << 3) + k;
                if (m_rensa_fd_bk[l_pz].getState2() == 2)
                    m_rensa_fd_bk[l_pz].setState2(0);
            }

        }

    }

    /**
     * Shows where the current piece would land and which groups it would pop: each cell is placed
     * in turn in its column's top free row, groups of at least minChain cells through it get
     * state2 2, and the placed cells are removed again. Skipped on stage 8.
     */
    public final void setGhost()
    {
        int[] tp_line_break_pt = new int[4];
        PositionData[] am_dat = m_pc.cursor.pieces[0].cells;
        if (GameContext.slotStore.getStageType() == 8)
            return;
        for (int i = 0; i < 12; i++)
        {
            int l_base = (i + 3 << 3) + 1;
            m_rensa_fd_bk[l_base].setState2(0);
            m_rensa_fd_bk[l_base + 1].setState2(0);
            m_rensa_fd_bk[l_base + 2].setState2(0);
            m_rensa_fd_bk[l_base + 3].setState2(0);
            m_rensa_fd_bk[l_base + 4].setState2(0);
            m_rensa_fd_bk[l_base + 5].setState2(0);
        }

        // mode >> 4 is the number of cells in the piece.
        int l_vided = m_pc.cursor.pieces[0].mode >> 4;
        int ibasen = 0;
        for (int l_i = 0; l_i < 4; l_i++)
        {
            // Cells are placed in slotOrder for the current rotation, so two cells sharing a
            // column stack in the right order; each later getEmptyRow sees the one placed before.
            int tpj = FallingPair.slotOrder[m_pc.cursor.rotation][l_i];
            if (tpj < l_vided)
            {
                int tpi = am_dat[tpj].fieldY;
                int tpi_y = getEmptyRow(tpi);
                // A cell that would land above row 3 gets blink timer 0 and index 0; index 0 is a
                // wall corner, never a landing cell, so it marks a skipped cell.
                if (tpi_y >= 3)
                {
                    // The blink timer holds the landing row plus one.
                    m_pc.cursor.blinkTimers[tpj] = tpi_y + 1;
                    tp_line_break_pt[ibasen] = (tpi_y << 3) + tpi;
                    FieldPlayer l_tp_flan = m_rensa_fd_bk[tp_line_break_pt[ibasen]];
                    l_tp_flan.setState(am_dat[tpj].fieldX);
                    l_tp_flan.flags = 0;
                    l_tp_flan.column = tpi - 1 << 17;
                    l_tp_flan.row = tpi_y - 3 << 17;
                    l_tp_flan.checkConnections();
                } else
                {
                    m_pc.cursor.blinkTimers[tpj] = 0;
                    tp_line_break_pt[ibasen] = 0;
                }
                ibasen++;
            }
        }

        // One reset for all placed cells, so a cell already counted in an earlier group is not
        // counted again.
        resetRensaCheckFlag();
        for (int l_i = 0; l_i < l_vided; l_i++)
        {
            if (tp_line_break_pt[l_i] == 0)
                continue;
            FieldPlayer l_o_fld = m_rensa_fd_bk[tp_line_break_pt[l_i]];
            m_link_list[0] = l_o_fld;
            m_link_check[l_o_fld.extra] = 1;
            int l_tpx = 1;
            for (int cycnum = 0; cycnum < l_tpx; cycnum++)
                l_tpx = linkCount(m_link_list[cycnum], l_tpx);

            if (l_tpx >= m_pc.spawnState.minChain)
            {
                for (int c = 0; c < l_tpx; c++)
                    m_link_list[c].setState2(2);

            }
        }

        // Links are undone before each temporary cell is emptied.
        for (int l_i = 0; l_i < l_vided; l_i++)
        {
            if (tp_line_break_pt[l_i] == 0)
                continue;
            FieldPlayer l_o_fld = m_rensa_fd_bk[tp_line_break_pt[l_i]];
            l_o_fld.propagateFlags();
            l_o_fld.setState(0);
        }
    }

    /**
     * True when display flag 262168 allows it and rows 2..14 of columns 1..6 are all empty; rows 0
     * and 1 are not checked, and a debug chain flag can force true.
     */
    public final boolean isAllClear()
    {
        if (!m_pc.hasDisplayFlag(262168))
            return false;
        if (DebugLog.enabled && m_pc.hasDisplayFlag(16) && DebugUtil.consumeChainFlag(m_pc.playerIndex))
            return true;
        for (int j = 2; j < 15; j++)
        {
            int l_pz = (j << 3) + 1;
            for (int k = 1; k < 7; k++, l_pz++)
                if (m_rensa_fd_bk[l_pz].getState() != 0)
                    return false;

        }

        return true;
    }

    /**
     * True when the current mode's stored nuisance is positive and, on stage 8, at least one full
     * row of six; with display flag 4 set it also needs m_hold_rensa_point to be zero.
     */
    public final boolean hasOjama()
    {
        int l_field_p = m_pc.gridState.counts[feverMode ? 1 : 0];
        if (l_field_p <= 0)
            return false;
        if (GameContext.slotStore.getStageType() == 8 && l_field_p < 6)
            return false;
        return !m_pc.hasDisplayFlag(4) || m_hold_rensa_point == 0;
    }

    public final void resetPending()
    {
        m_fm = 0;
    }

    public final int getPending()
    {
        return m_fm;
    }

    /**
     * Also clamps the counter to zero when it is found at or below zero.
     */
    public final boolean isPendingEmpty()
    {
        if (m_fm > 0)
            return false;
        m_fm = 0;
        return true;
    }

    public final int incrementPending()
    {
        m_fm++;
        return m_fm;
    }

    /**
     * Stays at zero instead of going negative; the return is the remaining count.
     */
    public final int decrementPending()
    {
        if (m_fm > 0)
            m_fm--;
        return m_fm;
    }

}
