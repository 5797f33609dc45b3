/*
 * Plans a computer player's next move on a falling-block field. Boards are 16 rows by 8 columns
 * stored flat as row × 8 + column, with row 1 at the bottom, columns 0 and 7 and row 0 set to wall
 * state 7, and same-colour links kept in each cell's flags bits 1, 2, 4 and 8. initialize loads
 * level presets; updateStrategy copies the live field into boardA and clears results; repeated
 * thinkStep calls place each column and rotation of the current piece (and optionally the next
 * piece on boardC) on boardB, simulate the chain and file the outcome in results. pickResult then
 * turns one entry into targetColumn, targetRotation and targetRow, which adjustCursorMove converts
 * into move flags each frame. All flood fills share the visitedFlags and stackCells scratch
 * arrays, so no two fills may overlap unless one deliberately reuses the other's marks.
 */
package jp.calvotor.puyo15th.field;

import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.field.stage.StageData;
import jp.calvotor.puyo15th.j.task.TaskProgress;
import jp.calvotor.puyo15th.math2.RandomUtil;
import jp.calvotor.puyo15th.app.context.GameContext;

public final class PuyoThinkData {

	// turn direction from the current rotation (row) to the target rotation (column)
	private static final int[][] colorLinkTable = { { 0, 1, 1, 2 },
			{ 2, 0, 1, 1 }, { 1, 2, 0, 1 }, { 1, 1, 2, 0 } };

	/**
	 * Sum of the per-column values in columnHeights, written by countFieldCells;
	 * computeThreatLevel, chooseDepth and pickResult compare it with thresholds such as 24, 30, 40
	 * and 42 to judge how full the field is.
	 */
	public int emptyCellTotal;

	/**
	 * Count of cells in states 1 to 5 in the counted rows; under rule bit 32 evaluateBoard keeps
	 * its diagonal shape bonuses only while this is below 12 and bestMatch is below 3.
	 */
	public int colorBlockCount;

	/**
	 * Largest number of cells cleared in a single step during the last simulateChain run.
	 */
	public int maxChainCount;

	/**
	 * Largest number of distinct colours cleared in one step, counted with FallState.bitCountTable
	 * on chainMask.
	 */
	public int maxChainScore;

	/**
	 * 1 only for piece mode 65, where placePiece cycles colours instead of orientations and
	 * recordResult stores the colour plus one in place of the rotation step.
	 */
	public int rotationMode;

	/**
	 * Cell count of the piece, taken as the piece mode shifted right by 4: 32 gives 2, 48 and 49
	 * give 3, 64 and 65 give 4.
	 */
	public int pieceShape;

	/**
	 * Left column (1 to 6) of the placement being tried; thinkStep sweeps it from 1 up to
	 * cursorRange.
	 */
	public int cursorColumn;

	/**
	 * Last column tried: 6 for two-cell pieces, whose vertical placements fit column 6, and 5 for
	 * larger pieces, which always span cursorColumn and cursorColumn + 1.
	 */
	public int cursorRange;

	/**
	 * Orientation (or colour step) of the current candidate, counted from 1; 0 means no
	 * orientation has been tried yet in this column.
	 */
	public int rotationStep;

	/**
	 * Highest rotationStep tried per column: 4, or 1 when rule bit 1 is set, or colorCount for
	 * mode 65.
	 */
	public int maxMoves;

	/**
	 * True while thinkStep places the next piece on boardC, on top of a first-piece placement that
	 * produced no chain.
	 */
	public boolean isSecondPass;

	/**
	 * savedColumn and savedRotation let thinkStep resume the first-piece sweep after the second
	 * pass; savedShape and savedPos hold that first placement's rotation value and packed pivot,
	 * which recordResult files for every second-pass outcome.
	 */
	public int savedColumn;

	public int savedPos;

	public int savedRotation;

	public int savedShape;

	/**
	 * Board column and row of the piece's first cell, set by placePiece; recordResult packs them
	 * as (pivotRow << 3) + pivotColumn.
	 */
	public int pivotColumn;

	public int pivotRow;

	/**
	 * Holds the chosen rotation index 0 to 3 (or target colour for mode 65), set by pickResult as
	 * results[].chainCount − 1 and compared by adjustCursorMove with the cursor's rotation.
	 */
	public int targetColumn;

	/**
	 * Holds the chosen pivot column 1 to 6, the low three bits of the packed pivot;
	 * adjustCursorMove steers the piece's fieldY toward it and updateStrategy mode 4 clamps it to
	 * 1-6.
	 */
	public int targetRotation;

	/**
	 * Chosen pivot row in the game's flipped rows, 15 minus the think-board row.
	 */
	public int targetRow;

	/**
	 * Chain length expected from the chosen move; 0 when the choice is results[2] or no slot was
	 * filled.
	 */
	public int targetRensa;

	/**
	 * Running score total inside a chain simulation, starting at scoreBase and grown by
	 * computeScore at each step.
	 */
	public int scoreAccum;

	/**
	 * Base value used both in the roll that sets hasBonusFlag in updateStrategy and as the floor
	 * for fallTimer in updateSpeed.
	 */
	public int bonusBase;

	/**
	 * Lower bound that computeThreatLevel applies to desiredGarbage while garbagePlan is below 2.
	 */
	public int minGarbage;

	/**
	 * When positive and outside feverMode, a chain whose score in resultsA reaches this value sets
	 * forceFlag in recordResult, so it is stored unlocked.
	 */
	public int bonusCount;

	/**
	 * Range passed to RandomUtil.nextSubInt for the random deduction (times 100) that recordResult
	 * applies to non-chain scores under rule bit 64.
	 */
	public int bonusLevel;

	/**
	 * Counts up by one per adjustCursorMove call until it exceeds the wait derived from speedBase
	 * and fallTimer; the final flag 8 is held back until then.
	 */
	public int maxWait;

	/**
	 * Calls spent holding before lateral moves; reset to 0 whenever the piece is not yet at its
	 * target column and rotation.
	 */
	public int waitCounter;

	public boolean moveDone;

	/**
	 * One bit per colour cleared in the current chain step (bit state − 1), used to index the
	 * colour bonus table and bitCountTable.
	 */
	public int chainMask;

	/**
	 * Total cells cleared over the whole simulated chain in simulateChain.
	 */
	public int chainSum;

	public int lastInfo;

	/**
	 * Set under rule 10 when the current task's mode is 5; thinkStep then checks whether the cell
	 * at testPos is cleared.
	 */
	public boolean useTestFlag;

	/**
	 * Think-board index of the cell the mode 5 task targets, converted from the game's flipped
	 * rows in updateStrategy.
	 */
	public int testPos;

	private PlayerData gameState;

	/**
	 * Per-cell marks for flood fills, indexed by cell.extra; a fill that must see every cell calls
	 * clearVisited first, while computeSideScore and part of pickResult build on marks left by
	 * earlier fills.
	 */
	private int[] visitedFlags;

	/**
	 * Worklist of the group being filled; its 72 entries bound the size of any group.
	 */
	private CellState[] stackCells;

	/**
	 * Separate marks and worklist for evaluateChainBonus, so removing a trial trigger group does
	 * not disturb visitedFlags, which simulateChain clears and reuses inside each trial.
	 */
	private int[] visitedFlags2;

	private CellState[] stackCells2;

	/**
	 * Backup of boardB that evaluateChainBonus restores before each trial trigger.
	 */
	private CellState[] cellsGrid;

	/**
	 * Preset values filled by setupStage and copied into the matching fields by initialize.
	 */
	private ThinkParams thinkParams;

	/**
	 * Indices of cells placed or moved since the last group scan; simulateChain seeds its search
	 * only from the first cellListCount entries, since only those cells can have formed a new
	 * group.
	 */
	public int[] cellOrder;

	/**
	 * Snapshot of the live field for the current think cycle, filled by updateStrategy.
	 */
	public CellState[] boardA;

	/**
	 * Scratch board on which each candidate is placed, chained and scored.
	 */
	public CellState[] boardB;

	/**
	 * Copy of boardB after a chainless first-piece placement; placePiece starts from it during the
	 * second pass.
	 */
	public CellState[] boardC;

	/**
	 * Per-cell weight from the stage pattern; evaluateBoard subtracts (50 − weight) << 8 per
	 * group, so a group starting on a higher-weight cell costs less.
	 */
	public int[] tweakA;

	/**
	 * Guide mask; thinkStep's guided placement aims at columns where a nonzero entry still covers
	 * an empty cell.
	 */
	public int[] tweakB;

	/**
	 * Copies of the cursor's pieces 1 and 2; index 0 drives the first pass and index 1 the second.
	 */
	private LinkGroup[] pieceInfos;

	/**
	 * For each of six columns, the number of empty counted cells minus one, written by
	 * countFieldCells; placePiece turns it into a landing row.
	 */
	public int[] columnHeights;

	/**
	 * Scores of the candidate being evaluated: [0] board score from scoreField, [1] attack of a
	 * first-pass chain, [2] attack of a second-pass chain.
	 */
	public TurnState[] resultsA;

	/**
	 * Best candidate per category: [0] no chain, [1] forced or special, [2] chain reachable with
	 * the next piece, [3] to [17] chains of length 1 to 15 or more (index = chain + 2), with state
	 * holding the attack.
	 */
	public TurnState[] results;

	/**
	 * Colours of the piece's cells, read from each cell's fieldX; placePiece drops them in this
	 * order.
	 */
	public int[] colorPlan;

	public int[] colorPlan2;

	/**
	 * Cells cleared per colour over a simulated chain, indexed by state − 1.
	 */
	public int[] colorChainCount;

	public int[] colorInfo;

	/**
	 * Column and row deltas for left, above, right, above-left and above-right, since rows grow
	 * upward; pickResult uses only the first three.
	 */
	private static final int[][] neighborOffsets = { { -1, 0 }, { 0, 1 },
			{ 1, 0 }, { -1, 1 }, { 1, 1 } };

	/**
	 * Think-board column and row of a group set by setStickyPos under rule bit 2048; scoreField
	 * charges 1,000,000 to any board on which checkBlockedGroup finds that group closed in.
	 */
	public int stickyX;

	public int stickyY;

	public boolean hasSticky;

	/**
	 * Incremented by pickResult during feverMode and reset by setStickyPos; above 4 chooseDepth
	 * lowers the fever depth by one, above 5 it raises garbagePlan to 1.
	 */
	public int ticksSinceMove;

	/**
	 * Own pending count for the current fever index; pickResult requires at least 6 of it for one
	 * of its fallback searches.
	 */
	public int sideCount;

	/**
	 * Sum of both pending counts and offsets; when positive, computeScore rounds a zero attack
	 * step up to 1.
	 */
	public int totalAttack;

	/**
	 * Attack the chosen chain should reach, set by computeThreatLevel, raised to minGarbage when
	 * garbagePlan is below 2 and capped at 40.
	 */
	public int desiredGarbage;

	/**
	 * speedBase plus half of fallTimer is the wait before the final flag 8, and speedLimit the
	 * wait before lateral moves; both are scaled by speedMultiplier percent when garbagePlan is
	 * above 0.
	 */
	public int speedBase;

	public int speedLimit;

	public int speedCap;

	/**
	 * Doubled into fallTimer when updateSpeed runs without slowDown in feverMode; speedCap is
	 * doubled instead when fallSpeed is 2 or more.
	 */
	public int softDropSpeed;

	/**
	 * Extra wait added at half weight to speedBase; pickResult lowers it by one per call.
	 */
	public int fallTimer;

	public int speedMultiplier;

	/**
	 * Level 0, 1 or 2 set by computeThreatLevel; higher values shorten chain searches in
	 * chooseDepth and pickResult and scale the cursor waits.
	 */
	public int garbagePlan;

	/**
	 * Calls left before adjustCursorMove may issue the rule 8192 flags again, or before colour
	 * stepping in mode 65 continues.
	 */
	public int retryTimer;

	/**
	 * Start values for scoreAccum and scoreRemainder in each simulation; updateStrategy sets both
	 * to 0.
	 */
	public int scoreBase;

	public int scoreRemainder;

	public int scoreBase2;

	/**
	 * Cells cleared in the current step; computeScore multiplies ten times this value by the
	 * step's bonus.
	 */
	public int chainScore;

	public int bonusScore;

	public int totalScore;

	/**
	 * maxDepth, baseDepth and hurryDepth are chain-length targets from the level preset; under
	 * rule bit 4 the find methods cap the results index they search at hurryDepth + 2.
	 */
	public int maxDepth;

	public int baseDepth;

	public int hurryDepth;

	/**
	 * Set by a random roll in updateStrategy; in feverMode it limits chooseDepth to depth 2 and
	 * lets recordResult store chains of bonusThreshold or more unlocked.
	 */
	public boolean hasBonusFlag;

	public int bonusThreshold;

	/**
	 * Number of valid entries in cellOrder.
	 */
	public int cellListCount;

	/**
	 * Copied from FallState.fallBase; bit 0x1000 changes which top cells count as filled in
	 * several checks, bit 4 makes computeThreatLevel react to any pending amount.
	 */
	public int ruleFlags;

	/**
	 * Behaviour bits tested by hasRule, taken from the level preset and extended for rule 11.
	 */
	public int ruleMask;

	/**
	 * 0 without a guide, 1 once setupStage loads a tweakB guide, 2 after thinkStep chooses a
	 * guided placement, which makes chooseDepth and pickResult return results[0].
	 */
	public int modeCode;

	/**
	 * Candidates simulated during the current thinkStep call.
	 */
	public int frameCounter;

	/**
	 * Set when the candidate sweep finishes; pickResult consumes it and clears it again.
	 */
	public boolean resultReady;

	/**
	 * While set, recordResult stores the current candidate unlocked, or drops it outright when it
	 * has no chain.
	 */
	public boolean forceFlag;

	/**
	 * Set by checkSpecialFlag; sends a chain result to results[1] instead of its length slot.
	 */
	public boolean specialFlag;

	/**
	 * Length of the last simulated chain, read by recordResult.
	 */
	public int chainCount;

	/**
	 * From FallState.lockCount; computeScore returns no attack for chain steps below this value.
	 */
	public int waterLevel;

	/**
	 * Rule 8 only; the highest live row is 15 − waterHeight.
	 */
	public int waterHeight;

	public int updateCount;

	/**
	 * Chain multiplier table from FallState.levelTable, row chain − 1, column 1 in feverMode; it
	 * must be set by initialize before any chain simulation.
	 */
	private int[][] ruleTable;

	public int playerId;

	/**
	 * Chain length of the best trigger found by evaluateChainBonus, also stored as each result's
	 * bonus.
	 */
	public int bestRensa;

	/**
	 * bestRensa taken in phase 1 from the unplaced board, the chain already available before this
	 * piece.
	 */
	public int bestMatch;

	/**
	 * Score needed per unit of attack, from spawnState.fallAmount; computeScore divides by it, so
	 * it must be nonzero before a simulation.
	 */
	public int decoupleLen;

	/**
	 * Copy of feverMode for this think cycle, cleared in updateStrategy mode 3.
	 */
	public boolean hasDropped;

	/**
	 * Number of colours in play; mode 65 cycles colours 1 to colorCount.
	 */
	public int colorCount;

	/**
	 * Centre-column value from countFieldCells (column 3, or column 4 when lower under ruleFlags
	 * 0x1000); rule 8 uses the lowest of all six columns.
	 */
	public int minPerColor;

	/**
	 * thinkStep state: 0 idle, 1 start, 2 load piece, 3 choose next candidate, 4 simulate and
	 * record.
	 */
	private int phase;

	/**
	 * Builds the four 128-cell boards, linking each cell to the cells at row − 1, row + 1, column
	 * + 1 and column − 1 (null past the array edges), and sizes the scratch arrays: 72 entries
	 * bound any group and the cellOrder list.
	 */
	public PuyoThinkData(PlayerData gameState) {
		this.gameState = gameState;
		this.visitedFlags = new int[128];
		this.stackCells = new CellState[72];
		this.visitedFlags2 = new int[128];
		this.stackCells2 = new CellState[72];
		this.cellsGrid = new CellState[128];
		for (int i = 0; i < cellsGrid.length; i++) {
			cellsGrid[i] = new CellState();
		}
		for (int row = 0; row < 16; row++) {
			for (int col = 0; col < 8; col++) {
				// Neighbours are passed as row − 1, row + 1, column + 1, column − 1; the settling
				// code treats neighbors[0] as the support below, so this order must match
				// CellState's storage.
				CellState up = row > 0 ? cellsGrid[(row - 1) * 8 + col] : null;
				CellState down = row < 16 - 1 ? cellsGrid[(row + 1) * 8 + col]
						: null;
				CellState lef = col > 0 ? cellsGrid[row * 8 + (col - 1)] : null;
				CellState right = col < 8 - 1 ? cellsGrid[row * 8 + (col + 1)]
						: null;
				cellsGrid[row * 8 + col].setNeighbors(up, down, right, lef);
			}
		}
		this.thinkParams = new ThinkParams();
		this.cellOrder = new int[72];
		this.boardA = new CellState[128];
		for (int row = 0; row < 16; row++) {
			for (int col = 0; col < 8; col++) {
				boardA[(row << 3) + col] = new CellState();
			}
		}
		for (int row = 0; row < 16; row++) {
			for (int col = 0; col < 8; col++) {
				CellState up = row > 0 ? boardA[(row - 1) * 8 + col] : null;
				CellState down = row < 16 - 1 ? boardA[(row + 1) * 8 + col]
						: null;
				CellState lef = col > 0 ? boardA[row * 8 + (col - 1)] : null;
				CellState right = col < 8 - 1 ? boardA[row * 8 + (col + 1)]
						: null;
				boardA[(row << 3) + col].setNeighbors(up, down, right, lef);
			}
		}
		this.boardB = new CellState[128];
		for (int row = 0; row < 16; row++) {
			for (int col = 0; col < 8; col++) {
				boardB[(row << 3) + col] = new CellState();
			}
		}
		for (int row = 0; row < 16; row++) {
			for (int col = 0; col < 8; col++) {
				CellState up = row > 0 ? boardB[(row - 1) * 8 + col] : null;
				CellState down = row < 16 - 1 ? boardB[(row + 1) * 8 + col]
						: null;
				CellState lef = col > 0 ? boardB[row * 8 + (col - 1)] : null;
				CellState right = col < 8 - 1 ? boardB[row * 8 + (col + 1)]
						: null;
				boardB[(row << 3) + col].setNeighbors(up, down, right, lef);
			}
		}
		this.boardC = new CellState[128];
		for (int row = 0; row < 16; row++) {
			for (int col = 0; col < 8; col++) {
				boardC[(row << 3) + col] = new CellState();
			}
		}
		for (int row = 0; row < 16; row++) {
			for (int col = 0; col < 8; col++) {
				CellState up = row > 0 ? boardC[(row - 1) * 8 + col] : null;
				CellState down = row < 16 - 1 ? boardC[(row + 1) * 8 + col]
						: null;
				CellState lef = col > 0 ? boardC[row * 8 + (col - 1)] : null;
				CellState right = col < 8 - 1 ? boardC[row * 8 + (col + 1)]
						: null;
				boardC[(row << 3) + col].setNeighbors(up, down, right, lef);
			}
		}
		this.tweakA = new int[128];
		this.tweakB = new int[128];
		this.pieceInfos = new LinkGroup[2];
		for (int i = 0; i < pieceInfos.length; i++) {
			pieceInfos[i] = new LinkGroup();
		}
		this.columnHeights = new int[7];
		this.resultsA = new TurnState[3];
		for (int i = 0; i < resultsA.length; i++) {
			resultsA[i] = new TurnState();
		}
		// Indices 0 to 2 are categories and 3 to 17 hold chains of length 1 up to 15 or more.
		this.results = new TurnState[18];
		for (int i = 0; i < results.length; i++) {
			results[i] = new TurnState();
		}
		this.colorPlan = new int[4];
		this.colorPlan2 = new int[4];
		this.colorChainCount = new int[6];
		this.colorInfo = new int[6];
	}

	/**
	 * Runs the chain on boardB from the cells in cellOrder and returns its length; slot.value
	 * receives the summed attack from computeScore and slot.index a penalty of 100 × (size − 4)²
	 * per cleared group plus 100 × bonus² per step. When var2 is true the caller has already
	 * removed the trigger, so the count starts at 1 and the first scan is skipped in favour of
	 * settling. Rule 8 goes to simulateAlt.
	 */
	private int simulateChain(QueueSlot var1, boolean var2) {
		if (GameContext.slotStore.getRule() == 8) {
			return simulateAlt(var1, var2);
		} else {
			int var9 = 0;
			int var8 = 0;
			this.scoreAccum = this.scoreBase;
			this.scoreRemainder = this.scoreBase2;
			var1.value = 0;
			this.chainSum = 0;

			int var5;
			for (var5 = 0; var5 < 6; ++var5) {
				this.colorChainCount[var5] = 0;
			}

			this.maxChainCount = 0;
			this.maxChainScore = 0;
			// A trigger the caller already cleared counts as chain step 1.
			if (var2) {
				++var9;
			}

			while (true) {
				// Skipped on the first pass when the trigger was pre-cleared, so settleBoard runs
				// before any scan.
				if (!var2) {
					this.totalScore = 0;
					this.chainScore = 0;
					this.bonusScore = 0;
					this.chainMask = 0;
					this.clearVisited();
					var2 = false;

					// Only cells placed or moved since the last scan are seeds; any new group must
					// contain one of them.
					for (int var10 = 0; var10 < this.cellListCount; ++var10) {
						int var1x = this.cellOrder[var10];
						CellState var6 = this.boardB[var1x];
						if (this.visitedFlags[var1x] == 0 && var6.flags != 0) {
							this.stackCells[0] = var6;
							this.visitedFlags[var1x] = 1;
							int var14 = 1;

							// Breadth-first fill: flags bits 1, 2, 4 and 8 link to neighbours 0 to
							// 3, and markStackCell appends each unvisited linked cell, growing
							// var14 while the loop runs.
							for (var5 = 0; var5 < var14; ++var5) {
								CellState var11 = this.stackCells[var5];
								if ((var11.flags & 1) != 0) {
									var14 = markStackCell(
											(CellState) var11.neighbors[0],
											var14);
								}
								if ((var11.flags & 2) != 0) {
									var14 = markStackCell(
											(CellState) var11.neighbors[1],
											var14);
								}
								if ((var11.flags & 4) != 0) {
									var14 = markStackCell(
											(CellState) var11.neighbors[2],
											var14);
								}
								if ((var11.flags & 8) != 0) {
									var14 = markStackCell(
											(CellState) var11.neighbors[3],
											var14);
								}
							}

							// A group clears once it reaches spawnState.minChain cells.
							if (var14 >= this.gameState.spawnState.minChain) {
								var2 = true;
								this.chainMask |= 1 << (var6.getState() - 1);
								this.chainScore += var14;
								this.chainSum += var14;
								this.colorChainCount[var6.getState() - 1] += var14;
								// Example: a 6-cell group takes (6 − 4)² × 100 = 400 from var8; a
								// 4-cell group takes nothing.
								var5 = var14 - 4;
								var8 -= var5 * var5 * 100;
								// The group-size bonus index is capped at 12 cells, so groups of
								// 12 or more share rowCounts[11].
								var5 = 12;
								if (var14 <= 12) {
									var5 = var14;
								}

								this.totalScore = this.totalScore
										+ this.gameState.spawnState.rowCounts[var5 - 1];
								// Cells are cleared before the next seed is examined; cleared
								// cells have flags 0, so they are not filled again in this scan.
								clearCellGroup(var14);
							}
						}
					}

					if (!var2) {
						break;
					}

					// The chain length counts only steps that cleared at least one group.
					++var9;
					if (this.chainScore > this.maxChainCount) {
						this.maxChainCount = this.chainScore;
					}

					if (FallState.bitCountTable[this.chainMask] > this.maxChainScore) {
						this.maxChainScore = FallState.bitCountTable[this.chainMask];
					}

					// spawnState.columnHeights is indexed by the colour bitmask here, giving the
					// bonus for the mix of colours cleared in this step.
					var5 = this.gameState.spawnState.columnHeights[this.chainMask];
					this.totalScore += var5;
					var1.value += this.computeScore(var9);
					var8 -= var5 * var5 * 100;
				}

				// settleBoard refills cellOrder with cells that fell; if nothing moved, the chain
				// is over.
				var2 = this.settleBoard();
				if (!var2) {
					break;
				}

				var2 = false;
			}

			var1.index = var8;
			return var9;
		}
	}

	/**
	 * Appends cell to the worklist at position count when its extra index is not yet marked and
	 * returns the new count; cells already queued are ignored, so groups with loops are counted
	 * once.
	 */
	private int markStackCell(CellState cell, int count) {
		if (visitedFlags[cell.extra] == 0) {
			visitedFlags[cell.extra] = 1;
			stackCells[count] = cell;
			count++;
		}
		return count;
	}

	/**
	 * Reports whether a group can be reached: 1 when neighbour 1 (the cell above) is empty, −1
	 * when both side neighbours are filled, otherwise 1 when the passed row is 2 or less or the
	 * side column two rows below the passed position is filled, else 0. Only the passed col and
	 * row are used for the last tests, not cell's own position.
	 */
	private int evaluateBlocker(CellState cell, int col, int row) {
		if (cell.neighbors[1].getState() == 0) {
			return 1;
		}
		boolean canSlideLeft = cell.neighbors[3].getState() == 0 ? true : false;
		boolean canSlideRight = cell.neighbors[2].getState() == 0 ? true : false;
		if (!canSlideLeft && !canSlideRight) {
			return -1;
		}

		row -= 2; // two rows below cell
		// Rows 1 and 2 end at row ≤ 0 here and count as reachable.
		if (row <= 0) {
			return 1;
		}

		if (canSlideLeft && boardB[row * 8 + (col - 1)].getState() != 0) {
			return 1;
		}
		if (canSlideRight && boardB[row * 8 + (col + 1)].getState() != 0) {
			return 1;
		}
		return 0;
	}

	/**
	 * Scores boardB's shape: starts at 10,000,000 and for each colour group subtracts (50 −
	 * tweakA) << 8 plus 100 per cell, while same-colour cells one to three rows below and one
	 * column to the side add 512 (right) or 1024 (left), plus 256 when the cell has no side links.
	 * With flag set each state-14 cell costs 100,000. Example: a 3-cell group whose first cell has
	 * weight 0 costs 12,800 + 300 = 13,100.
	 */
	private int evaluateBoard(boolean flag) {
		int fitness;

		clearVisited();

		fitness = 10000000;
		for (int row = 1; row <= 12; row++) {
			for (int col = 1; col <= 6; col++) {
				int idx = (row << 3) + col;
				CellState cell = boardB[idx];
				// The weight comes from the group's first-found cell, the lowest and leftmost, not
				// from every member.
				int tweak = tweakA[idx];

				if (cell.getState() == 0 || visitedFlags[idx] != 0) {
					continue;
				}

				if (flag && cell.getState() == 14) {
					fitness -= 100000;
					continue;
				}

				if (cell.getState() <= 5) {
					stackCells[0] = cell;
					visitedFlags[idx] = 1;

					int count = 1;
					for (int i = 0; i < count; i++) {
						CellState curCell = stackCells[i];
						int state;

						if ((curCell.flags & 1) != 0) {
							count = markStackCell(
									(CellState) curCell.neighbors[0], count);
						}
						if ((curCell.flags & 2) != 0) {
							count = markStackCell(
									(CellState) curCell.neighbors[1], count);
						}
						if ((curCell.flags & 4) != 0) {
							count = markStackCell(
									(CellState) curCell.neighbors[2], count);
						}
						if ((curCell.flags & 8) != 0) {
							count = markStackCell(
									(CellState) curCell.neighbors[3], count);
						}

						// These checks run for each cell as the fill grows; they are skipped under
						// rule bit 4096, and under rule bit 32 outside feverMode unless fewer than
						// 12 colour cells are on the board and bestMatch is below 3.
						if (hasRule(4096)
								|| (hasRule(32)
										&& !hasDropped
										&& !(colorBlockCount < 12 && bestMatch < 3))) {
							continue;
						}
						// extra below 16 means row 1, which has no row below to compare.
						if (curCell.extra < 16) {
							continue;
						}

						state = curCell.getState();
						// Bits 4 and 8 are the links to neighbours 2 and 3, the two sides.
						boolean hasAssistedBlocker = (curCell.flags & 0xc) != 0;

						if (curCell.neighbors[0].neighbors[2].getState() == state) {
							fitness += 512;
							if (!hasAssistedBlocker) {
								fitness += 256;
							}
						}

						if (curCell.neighbors[0].neighbors[3].getState() == state) {
							fitness += 1024;
							if (!hasAssistedBlocker) {
								fitness += 256;
							}
						}

						// Only rows 3 and up can look two rows down, and rows 4 and up three rows
						// down.
						if (curCell.extra < 24) {
							continue;
						}

						if (curCell.neighbors[0].neighbors[0].neighbors[2].getState() == state) {
							fitness += 512;
							if (!hasAssistedBlocker) {
								fitness += 256;
							}
						}

						if (curCell.neighbors[0].neighbors[0].neighbors[3].getState() == state) {
							fitness += 1024;
							if (!hasAssistedBlocker) {
								fitness += 256;
							}
						}

						if (curCell.extra < 32) {
							continue;
						}

						if (curCell.neighbors[0].neighbors[0].neighbors[0].neighbors[2].getState() == state) {
							fitness += 512;
							if (!hasAssistedBlocker) {
								fitness += 256;
							}
						}
						if (curCell.neighbors[0].neighbors[0].neighbors[0].neighbors[3].getState() == state) {
							fitness += 1024;
							if (!hasAssistedBlocker) {
								fitness += 256;
							}
						}
					}

					// Applied once per group after its fill completes.
					fitness = fitness - ((50 - tweak) << 8) - (count * 100);
				}
			}
		}
		return fitness;
	}

	/**
	 * Writes value straight into boardA, ignoring rows 14 and 15; links are rebuilt later only
	 * when updateStrategy sets refreshLinks.
	 */
	private void setCellAt(int col, int row, int value) {
		if (row >= 15 - 1) {
			return;
		}

		boardA[row * 8 + col].setState(value);
	}

	/**
	 * Fills thinkParams for a rule and level: clears every field, applies a rule preset (rule 10
	 * reuses rule 3's), loads tweakA from a stage pattern and, for character ids 17, 10 and 7, a
	 * tweakB guide pattern. The level is capped at 8 before use.
	 */
	private void setupStage(int rule, int level, int type, int characterId,
			boolean noDead4) {
		// reset fields
		ThinkParams params = thinkParams;
		params.ruleMask = 0;
		params.modeCode = 0;
		params.maxDepth = 0;
		params.baseDepth = 0;
		params.minGarbage = 0;
		params.bonusCount = 0;
		params.bonusLevel = 0;
		params.speedBase = 0;
		params.speedLimit = 0;
		params.speedCap = 0;
		params.softDropSpeed = 0;
		params.fallTimer = 0;
		params.speedMultiplier = 0;
		params.hurryDepth = 0;
		params.bonusBase = 0;
		params.bonusThreshold = 0;
		for (int i = 0; i < 128; i++) {
			params.tweakA[i] = 0;
			params.tweakB[i] = 0;
		}

		if (level > 8) {
			level = 8;
		}
		switch (rule) {
		case 0:
			params.applyRule0(level);
			break;
		case 3:
			params.applyRule3(level);
			break;
		case 6:
			params.applyRule6(level);
			break;
		case 10:
			params.applyRule3(level);
			break;
		default:
			params.applyLevel(level, type);
		}

		// Levels 7 and 8 ignore the character and use the shared wide pattern.
		if (level >= 7) {
			// Pattern entries run from the top row down: entry i lands at row 14 − i / 6, column i
			// % 6 + 1, so entry 0 is row 14 column 1 and entry 83 is row 1 column 6.
			for (int i = 0; i < 6 * 14; i++) {
				int row = 14 - i / 6;
				int col = i % 6 + 1;
				params.tweakA[row * 8 + col] = StageData.widePattern[i];
			}
		} else {
			for (int i = 0; i < 6 * 14; i++) {
				int row = 14 - i / 6;
				int col = i % 6 + 1;
				params.tweakA[row * 8 + col] = StageData.patternsByType[characterId][i];
			}
		}

		switch (characterId) {
		case 17:
			params.modeCode = 3;
			break;
		case 10:
			params.modeCode = 1;
			break;
		case 7:
			params.modeCode = 2;
			break;
		}
		// These rules, and level 8, never use a guide pattern.
		if (rule == 5 || rule == 3 || rule == 4 || rule == 6 || rule == 7
				|| rule == 8 || level >= 8) {
			params.modeCode = 0;
		}

		if (params.modeCode > 0) {
			int[] pattern;
			switch (params.modeCode) {
			case 1:
				pattern = noDead4 ? StageData.patternTypeD : StageData.patternTypeC;
				break;
			case 2:
				pattern = StageData.patternTypeB;
				break;
			default:
				pattern = StageData.patternTypeE;
				break;
			}
			for (int i = 0; i < 6 * 14; i++) {
				int row = 14 - i / 6;
				int col = i % 6 + 1;
				params.tweakB[row * 8 + col] = pattern[i];
			}
			// Whichever guide pattern was chosen, modeCode ends at 1; thinkStep raises it to 2
			// when it places a piece by the guide.
			params.modeCode = 1;
		}
	}

	/**
	 * Lowers each of block's four neighbours in states 9 to 13 by 8, giving states 1 to 5.
	 */
	private static void clampStates(Block block) {
		for (int dir = 0; dir < 4; dir++) {
			Block neighbor = block.neighbors[dir];
			int state = neighbor.getState();
			if (9 <= state && state <= 13) {
				state -= 8;
				neighbor.setState(state);
			}
		}
	}

	/**
	 * Changes each of block's four neighbours that are in oldState to newState; only direct
	 * neighbours are touched.
	 */
	private static void replaceState(Block block, int oldState, int newState) {
		for (int i = 0; i < 4; i++) {
			Block neighbor = block.neighbors[i];
			if (neighbor.getState() == oldState) {
				neighbor.setState(newState);
			}
		}
	}

	/**
	 * Loads the piece's colours and search limits from pair; an unlisted mode leaves the previous
	 * rotationMode, cursorRange and maxMoves in place.
	 */
	private void applyPattern(LinkGroup pair) {
		for (int i = 0; i < 4; i++) {
			colorPlan[i] = pair.cells[i].fieldX;
		}

		pieceShape = pair.mode >> 4;
		switch (pair.mode) {
		case 32:
			rotationMode = 0;
			cursorRange = 6;
			maxMoves = hasRule(1) ? 1 : 4;
			return;
		case 48:
		case 49:
		case 64:
			rotationMode = 0;
			cursorRange = 5;
			maxMoves = hasRule(1) ? 1 : 4;
			return;
		case 65:
			rotationMode = 1;
			cursorRange = 5;
			maxMoves = colorCount;
			return;
		default:
		}
	}

	/**
	 * Copies chainController.blocks into the given grid, flipping rows so think row r reads source
	 * row 15 − r; example: row 1 comes from source row 14. Only columns 1 to 6 are copied, and the
	 * parameter shadows the boardB field, which stays untouched.
	 */
	private void copyFieldFrom(FieldGrid boardB) {
		for (int row = 1; row <= 14; row++) {
			int dst = (row << 3) + 0;
			int src = ((15 - 1 - row + 1) << 3) + 0;
			for (int col = 1; col < 7; col++) {
				boardB.cells[dst + col].setFromState(gameState.chainController.blocks[src
						+ col]);
			}
		}
	}

	/**
	 * Same flipped copy into boardA, for rows 1 to 14 and columns 1 to 6.
	 */
	private void copyFromBlocks(Block[] position) {
		for (int row = 1; row < 15; row++) {
			int srcRow = 15 - row;
			for (int col = 1; col < 7; col++) {
				boardA[(row << 3) + col]
						.setFromState(position[(srcRow << 3) + col]);
			}
		}
	}

	/**
	 * Counts, on the given board, empty cells per column and cells in states 1 to 5; each column
	 * starts at −1, so it holds empties minus one. Example: a column with 3 filled cells among the
	 * 13 counted rows holds 9, and an empty column holds 12. Rule 8 uses countFieldCellsB instead.
	 */
	private void countFieldCells(CellState[] cells) {
		int mode = GameContext.slotStore.getRule();
		if (mode == 8) {
			countFieldCellsB(cells);
			return;
		}
		int row, col;
		int state;

		colorBlockCount = 0;
		for (col = 0; col < 6; col++) {
			columnHeights[col] = -1;
		}
		emptyCellTotal = 0;

		// Rule 11 counts only rows 7 to 13 of columns 1 to 3 and takes the middle column for
		// minPerColor.
		if (mode == 11) {
			for (row = 0; row <= 6; row++) {
				for (col = 0; col < 3; col++) {
					state = cells[((row + 7) << 3) + (col + 1)].getState();
					if (state == 0) {
						columnHeights[col] += 1;
					} else if (state <= 5) {
						colorBlockCount++;
					}
				}
			}

			for (col = 0; col < 3; col++) {
				emptyCellTotal += columnHeights[col];
			}

			minPerColor = columnHeights[1];
			return;
		}

		for (row = 1; row <= 13; row++) {
			for (col = 0; col < 6; col++) {
				state = cells[(row << 3) + (col + 1)].getState();
				if (state == 0) {
					columnHeights[col] += 1;
				} else if (state <= 5) {
					colorBlockCount++;
				}
			}
		}

		for (col = 0; col < 6; col++) {
			emptyCellTotal += columnHeights[col];
		}

		// minPerColor is column 3's value, or column 4's when that is lower and ruleFlags bit
		// 0x1000 is set.
		minPerColor = columnHeights[2];
		if ((ruleFlags & 0x1000) != 0 && columnHeights[3] < minPerColor) {
			minPerColor = columnHeights[3];
		}
	}

	/**
	 * Among locked results from index 3 to end scoring at least minScore, returns the one with the
	 * largest bonus (best trigger left behind), or 0 when none qualifies. end is startLevel + 2
	 * capped at 17, and at hurryDepth + 2 under rule bit 4; example: startLevel 15 searches
	 * indices 3 to 17.
	 */
	private int findPlanByScore(int minScore, int startLevel) {
		int end = startLevel + 2;
		if (end > 17) {
			end = 17;
		}

		int level = 3;
		int best = 0;
		int bestBonus = -1;

		if (hasRule(4)) {
			if (end > hurryDepth + 2) {
				end = hurryDepth + 2;
			}
		}
		do {
			if (results[level].locked && results[level].state >= minScore) {
				// The strict comparison keeps the shorter chain when bonuses tie.
				if (bestBonus < results[level].bonus) {
					bestBonus = results[level].bonus;
					best = level;
				}
			}
		} while (++level <= end);
		return best;
	}

	/**
	 * Rule 8 version of simulateChain with the same scoring, except that cleared groups only empty
	 * state-6 neighbours, cells settle through dropColumns toward row fieldTimers.level, and
	 * chainSum, colorChainCount and the maximum fields are not updated.
	 */
	private int simulateAlt(QueueSlot var1, boolean var2) {
		int var14 = this.gameState.fieldTimers.level;
		int var9 = 0;
		int var5;
		this.scoreAccum = this.scoreBase;
		this.scoreRemainder = this.scoreBase2;
		var1.value = 0;
		if (var2) {
			++var9;
		}

		int var8 = 0;

		while (true) {
			if (!var2) {
				this.totalScore = 0;
				this.chainScore = 0;
				this.chainMask = 0;
				this.clearVisited();
				var2 = false;

				for (int var10 = 0; var10 < this.cellListCount; ++var10) {
					int var1x = this.cellOrder[var10];
					CellState var11 = this.boardB[var1x];
					if (this.visitedFlags[var1x] == 0 && var11.flags != 0) {
						this.stackCells[0] = var11;
						this.visitedFlags[var1x] = 1;
						int var15 = 1;

						for (int var12 = 0; var12 < var15; ++var12) {
							CellState var16 = this.stackCells[var12];
							if ((var16.flags & 1) != 0) {
								var15 = this.markStackCell(
										(CellState) var16.neighbors[0], var15);
							}

							if ((var16.flags & 2) != 0) {
								var15 = this.markStackCell(
										(CellState) var16.neighbors[1], var15);
							}

							if ((var16.flags & 4) != 0) {
								var15 = this.markStackCell(
										(CellState) var16.neighbors[2], var15);
							}

							if ((var16.flags & 8) != 0) {
								var15 = this.markStackCell(
										(CellState) var16.neighbors[3], var15);
							}
						}

						if (var15 >= this.gameState.spawnState.minChain) {
							var2 = true;
							this.chainMask |= 1 << (var11.getState() - 1);
							this.chainScore += var15;
							var5 = var15 - 4;
							var8 -= var5 * var5 * 100;
							var5 = 12;
							if (var15 <= 12) {
								var5 = var15;
							}

							this.totalScore = this.totalScore
									+ this.gameState.spawnState.rowCounts[var5 - 1];
							this.clearGroupFlags(var15);
						}
					}
				}

				if (!var2) {
					break;
				}

				++var9;
				var5 = this.gameState.spawnState.columnHeights[this.chainMask];
				this.totalScore += var5;
				var1.value += this.computeScore(var9);
				var8 -= var5 * var5 * 100;
			}

			var2 = this.dropColumns(var14);
			if (!var2) {
				break;
			}

			var2 = false;
		}

		var1.index = var8;
		return var9;
	}

	/**
	 * Empties cell at once, marks it in visitedFlags2 and appends it to stackCells2, returning
	 * count + 1; it does not test the mark first.
	 */
	private int markSingle(CellState cell, int count) {
		visitedFlags2[cell.extra] = 1;
		stackCells2[count] = cell;
		cell.setState(0);
		return count + 1;
	}

	/**
	 * Puts value at (col, row) on boardB and queues the index in cellOrder for the next chain
	 * scan; rows 14 and 15 are ignored, and checkConnections runs only below row 13.
	 */
	private void placeCellFalling(int col, int row, int value) {
		if (row >= 15 - 1) {
			return;
		}

		int idx = (row << 3) + col;
		cellOrder[cellListCount++] = idx;
		boardB[idx].setState(value);
		if (row < 15 - 2) {
			boardB[idx].checkConnections();
		}
	}

	/**
	 * Files the candidate just simulated: first-pass chains go to index chainCount + 2 (capped at
	 * 17), second-pass chains to 2, results with specialFlag or flag to 1, and chainless
	 * placements to 0, each scored from resultsA[slot]. A locked entry with a higher score is
	 * kept; on an exact tie the low bit of a random draw decides; an unlocked entry is always
	 * replaced. The new entry is locked only when forceFlag is clear. Example: a first-pass
	 * 3-chain goes to results[5].
	 */
	private void recordResult(boolean flag) {
		int col, row;
		int slot;

		// A chainless placement that leaves the checked top cells filled (forceFlag from
		// updateGarbageFlag) is dropped.
		if (forceFlag && chainCount == 0) {
			return;
		}

		if (!isSecondPass) {
			// col holds the orientation, or colour + 1 in mode 65, and row the packed pivot;
			// second-pass outcomes are credited to the saved first-piece placement.
			col = rotationMode != 0 ? colorPlan[0] + 1 : rotationStep;
			row = (pivotRow << 3) + pivotColumn;
		} else {
			col = savedShape;
			row = savedPos;
		}

		int idx;
		if (chainCount != 0 && !isSecondPass) {
			if (hasRule(16)) {
				forceFlag = true;
			}
			if (specialFlag) {
				idx = 1;
			} else {
				idx = chainCount + 2;
				if (idx > 17) {
					idx = 17;
				}
			}
			slot = 1;
		} else if (chainCount != 0 && isSecondPass) {
			if (specialFlag) {
				idx = 1;
			} else {
				idx = 2;
			}
			slot = 2;
		} else {
			// Under rule bit 64 with garbagePlan 0, non-chain scores are varied by subtracting 100
			// times RandomUtil.nextSubInt(bonusLevel).
			if (garbagePlan == 0 && hasRule(64)) {
				resultsA[0].state -= RandomUtil.nextSubInt(gameState, bonusLevel) * 100;
			}
			idx = 0;
			slot = 0;
		}

		// Outside feverMode, a chain whose score reaches bonusCount is stored unlocked.
		if (bonusCount > 0 && slot != 0 && !hasDropped) {
			if (resultsA[slot].state >= bonusCount) {
				forceFlag = true;
			}
		}

		// In feverMode with hasBonusFlag, chains of bonusThreshold or longer are stored unlocked.
		if (hasDropped) {
			if (hasBonusFlag && chainCount != 0
					&& chainCount >= bonusThreshold) {
				forceFlag = true;
			}
		}

		// A forced result always goes to results[1] and is stored locked.
		if (flag) {
			forceFlag = false;
			idx = 1;
		}

		if (results[idx].state >= resultsA[slot].state
				&& results[idx].locked) {
			if (results[idx].state == resultsA[slot].state) {
				// Only the low bit of the draw is used to decide whether the tied candidate
				// replaces the stored one.
				int ranValue = RandomUtil.nextSubInt(gameState, 65535);
				if ((ranValue & 1) != 0) {
					results[idx].locked = !forceFlag;
					results[idx].state = resultsA[slot].state;
					results[idx].chainCount = col;
					results[idx].timer = row;
					results[idx].dropCount = chainCount;
					results[idx].bonus = bestRensa;
				}
			}
			return;
		}

		results[idx].locked = !forceFlag;
		results[idx].state = resultsA[slot].state;
		results[idx].chainCount = col;
		results[idx].timer = row;
		results[idx].dropCount = chainCount;
		results[idx].bonus = bestRensa;
	}

	/**
	 * Rule 8 counting: scans rows fieldTimers.level down to 1 with the same empties-minus-one
	 * convention, and sets minPerColor to the lowest of all six columns, starting from 16.
	 */
	private void countFieldCellsB(CellState[] cells) {
		int row = gameState.fieldTimers.level;
		int col, state;

		colorBlockCount = 0;
		for (int i = 0; i < 6; i++) {
			columnHeights[i] = -1;
		}

		while (row > 0) {
			for (col = 0; col < 6; col++) {
				state = cells[(row << 3) + (col + 1)].getState();
				if (state == 0) {
					columnHeights[col] += 1;
				} else if (state <= 5) {
					colorBlockCount++;
				}
			}
			row--;
		}

		emptyCellTotal = 0;

		minPerColor = 16;
		for (col = 0; col < 6; col++) {
			emptyCellTotal += columnHeights[col];
			if (columnHeights[col] < minPerColor) {
				minPerColor = columnHeights[col];
			}
		}
	}

	/**
	 * True when any bit of rule is set in ruleMask; for example 4128 = 4096 | 32 tests for either
	 * bit.
	 */
	private boolean hasRule(int rule) {
		int ruleBit = rule & ruleMask;
		return ruleBit != 0;
	}

	/**
	 * Fills the group at (col, row) on boardB and returns true as soon as evaluateBlocker reports
	 * a member reachable, false when the whole group is closed in; clears visitedFlags first.
	 */
	private boolean checkBlockedGroup(int col, int row) {
		int idx;

		clearVisited();

		idx = (row << 3) + col;
		stackCells[0] = boardB[idx];
		visitedFlags[idx] = 1;

		int count = 1;
		for (int i = 0; i < count; i++) {
			CellState curCell = stackCells[i];

			if ((curCell.flags & 1) != 0) {
				count = markStackCell((CellState) curCell.neighbors[0], count);
			}
			if ((curCell.flags & 2) != 0) {
				count = markStackCell((CellState) curCell.neighbors[1], count);
			}
			if ((curCell.flags & 4) != 0) {
				count = markStackCell((CellState) curCell.neighbors[2], count);
			}
			if ((curCell.flags & 8) != 0) {
				count = markStackCell((CellState) curCell.neighbors[3], count);
			}

			if (evaluateBlocker(curCell, col, row) > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first locked result from index startLevel + 2 (capped at 17) up to 17, or 0.
	 * Under rule bit 4 only the start is lowered to hurryDepth + 2; example: startLevel 2 starts
	 * at index 4, a 2-chain.
	 */
	private int findFirstValidPlan(int startLevel) {
		int level = startLevel + 2;
		if (level > 17) {
			level = 17;
		}

		if (hasRule(4)) {
			if (level > hurryDepth + 2) {
				level = hurryDepth + 2;
			}
		}
		do {
			if (results[level].locked) {
				return level;
			}
		} while (++level <= 17);
		return 0;
	}

	/**
	 * Scores the five cells beside and above (col, row) on boardB: 500 for each empty one, and 500
	 * × size² for each colour group that touches an empty cell. visitedFlags is not cleared here,
	 * so a group already filled by the caller or from an earlier offset adds only its starting
	 * cell and unvisited members.
	 */
	private int computeSideScore(int col, int row) {
		int total = 0;

		// Search neighbors
		for (int i = 0; i < neighborOffsets.length; i++) {
			int nCol = col + neighborOffsets[i][0];
			int nRow = row + neighborOffsets[i][1];
			int idx = (nRow << 3) + nCol;
			CellState var7 = boardB[idx];
			if (var7.getState() <= 5) {
				if (var7.getState() == 0) {
					total += 500;
				} else {
					stackCells[0] = var7;
					visitedFlags[idx] = 1;

					int count = 1;
					boolean has = false;
					for (int k = 0; k < count; k++) {
						CellState left = stackCells[k];
						if ((left.flags & 1) != 0) {
							count = markStackCell(
									(CellState) left.neighbors[0], count);
						} else if (left.neighbors[0].getState() == 0) {
							has = true;
						}
						if ((left.flags & 2) != 0) {
							count = markStackCell(
									(CellState) left.neighbors[1], count);
						} else if (left.neighbors[1].getState() == 0) {
							has = true;
						}
						if ((left.flags & 4) != 0) {
							count = markStackCell(
									(CellState) left.neighbors[2], count);
						} else if (left.neighbors[2].getState() == 0) {
							has = true;
						}
						if ((left.flags & 8) != 0) {
							count = markStackCell(
									(CellState) left.neighbors[3], count);
						} else if (left.neighbors[3].getState() == 0) {
							has = true;
						}
					}

					if (has) {
						total += (count * count) * 500;
					}
				}
			}
		}
		return total;
	}

	/**
	 * Returns the locked result from index startLevel + 2 (capped at 17) up to 17 with the highest
	 * state, or 0; the first locked entry is always taken even when its state is below
	 * −100,000,000, and ties keep the lower index.
	 */
	private int findBestValidPlan(int startLevel) {
		int level = startLevel + 2;
		int best = 0;
		if (level > 17) {
			level = 17;
		}

		int bestScore = -100000000;
		if (hasRule(4)) {
			if (level > hurryDepth + 2) {
				level = hurryDepth + 2;
			}
		}

		do {
			if (results[level].locked) {
				if (bestScore < results[level].state || best == 0) {
					bestScore = results[level].state;
					best = level;
				}
			}
		} while (++level <= 17);
		return best;
	}

	/**
	 * Rule 8 placement on boardB: shifts column idx one row toward row 1 over rows 2 to top,
	 * overwriting row 1, then writes value at row top = 15 − waterHeight and relinks it. Each
	 * destination cell that receives a non-empty cell, and the new cell, is queued in cellOrder.
	 */
	private void dropIntoColumn(int idx, int value) {
		int top = 15 - waterHeight;

		CellState cell = this.boardB[idx + 8];
		for (int row = 1; row < top; row++) {
			CellState belowCell = (CellState) cell.neighbors[1];
			if (belowCell.getState() != 0) {
				belowCell.propagateFlags();
				this.cellOrder[this.cellListCount++] = cell.extra;
			}

			cell.setState(belowCell.getState());
			belowCell.setState(0);
			if (cell.getState() != 0) {
				cell.checkConnections();
			}

			cell = belowCell;
		}

		int cellIdx = (top << 3) + idx;
		this.cellOrder[this.cellListCount++] = cellIdx;
		this.boardB[cellIdx].setState(value);
		this.boardB[cellIdx].checkConnections();
	}

	/**
	 * Returns the highest locked index from startLevel + 2 (capped at 17) up to 17, the longest
	 * chain found, or 0.
	 */
	private int findLastValidPlan(int startLevel) {
		int level = startLevel + 2;
		int best = 0;
		if (level > 17) {
			level = 17;
		}

		if (hasRule(4)) {
			if (level > hurryDepth + 2) {
				level = hurryDepth + 2;
			}
		}
		do {
			if (results[level].locked) {
				best = level;
			}
		} while (++level <= 17);
		return best;
	}

	/**
	 * boardA counterpart of dropIntoColumn used to stamp the falling piece: the same shift, but
	 * each moved cell's flags are cleared and nothing is queued.
	 */
	private void pushCpuColumn(int idx, int value) {
		int top = 15 - waterHeight;
		CellState cell = boardA[idx + 8];

		for (int row = 1; row < top; row++) {
			CellState nextCell = (CellState) cell.neighbors[1];

			if (nextCell.getState() != 0) {
				nextCell.propagateFlags();
			}

			cell.setState(nextCell.getState());
			cell.flags = 0;

			cell = nextCell;
		}

		int var4 = top << 3;

		int var5 = var4 + idx;
		boardA[var5].setState(value);
	}

	/**
	 * Clears the first count cells of stackCells and updates each one's neighbours: state 6
	 * becomes 0, then 8 becomes 6, states 9 to 13 lose 8, and state 14 becomes 0. Because 6 → 0
	 * runs before 8 → 6, a state-8 neighbour drops one step per adjacent cleared cell; one
	 * touching two cleared cells ends at 0.
	 */
	private void clearCellGroup(int count) {
		for (int i = 0; i < count; i++) {
			CellState cell = stackCells[i];
			cell.setState(0);
			cell.flags = 0;

			replaceState(cell, 6, 0);
			replaceState(cell, 8, 6);

			clampStates(cell);
			replaceState(cell, 14, 0);
		}
	}

	/**
	 * Clears the first count cells of stackCells and empties only state-6 neighbours; used by
	 * simulateAlt and settleAll.
	 */
	private void clearGroupFlags(int var1) {
		for (int var2 = 0; var2 < var1; ++var2) {
			CellState var3 = this.stackCells[var2];
			var3.setState(0);
			var3.flags = 0;
			replaceState(var3, 6, 0);
		}
	}

	/**
	 * Converts the current step into attack. totalScore (size and colour bonuses) is shifted left
	 * 5 and the chain multiplier for step var1 (capped 1 to 24) added, then clamped to 32..31968,
	 * i.e. 1 to 999 in units of 1/32; scoreAccum grows by 10 × cells × that value / 32. Example: 4
	 * cells with no bonuses clamp to 32 and add 40. Steps below waterLevel return 0; otherwise the
	 * score since the last conversion is divided by decoupleLen.
	 */
	private int computeScore(int var1) {
		if (var1 > 24) {
			var1 = 24;
		} else if (var1 <= 0) {
			var1 = 1;
		}

		this.totalScore <<= 5;
		this.totalScore += this.ruleTable[var1 - 1][this.hasDropped ? 1 : 0];
		if (this.totalScore > 31968) {
			this.totalScore = 31968;
		}

		if (this.totalScore < 32) {
			this.totalScore = 32;
		}

		int var2 = this.chainScore * 10 + this.bonusScore * 10;
		this.scoreAccum += (var2 * this.totalScore) >> 5;
		if (this.waterLevel > var1) {
			return 0;
		} else {
			var2 = this.scoreAccum - this.scoreRemainder;
			int var4 = var2 / this.decoupleLen;
			// With pending totals above zero a counted step always yields at least 1.
			if (var4 == 0 && this.totalAttack > 0) {
				var4 = 1;
			}

			// The remainder stays unconverted: with decoupleLen 70, 150 new points give 2 and
			// scoreRemainder = scoreAccum − 10, so those 10 carry into the next step.
			this.scoreRemainder = this.scoreAccum - var2 % this.decoupleLen;
			return var4;
		}
	}

	private void clearVisited() {
		for (int i = 0; i < visitedFlags.length; i++) {
			visitedFlags[i] = 0;
		}
	}

	/**
	 * Rule 8 gravity on boardB: scans rows var1 down to 1 with a landing slot per column starting
	 * at row var1, and moves a cell there when neighbour 1 (row + 1) is empty. Moved colour cells
	 * are relinked and listed in cellOrder, which is reset; returns whether any moved. State-7
	 * cells are passed over without taking a slot.
	 */
	private boolean dropColumns(int var1) {
		boolean var2 = false;
		int[] var3 = new int[8];
		int var4 = (var1 << 3) + 0;

		int var5;
		for (var5 = 0; var5 < 8; ++var5) {
			var3[var5] = var4 + var5;
		}

		this.cellListCount = 0;

		for (var5 = var1; var5 > 0; --var5) {
			for (int var7 = 1; var7 < 7; ++var7) {
				int var6 = (var5 << 3) + var7;
				CellState var8 = this.boardB[var6];
				if (var8.getState() != 0 && var8.getState() != 7) {
					// A cell already on row var1, or resting against a filled neighbour 1, stays
					// and only advances the slot.
					if (var8.neighbors[1].getState() == 0 && var5 != var1) {
						CellState var9 = this.boardB[var3[var7]];
						var9.setState(var8.getState());
						var8.setState(0);
						var3[var7] -= 8;
						if (var9.getState() <= 5) {
							var8.propagateFlags();
							var9.checkConnections();
							this.cellOrder[this.cellListCount++] = var9.extra;
							var2 = true;
						}
					} else {
						var3[var7] -= 8;
					}
				}
			}
		}

		return var2;
	}

	/**
	 * Sets garbagePlan to 0, 1 or 2 and desiredGarbage from how full the field is, the top cells,
	 * pending amounts on both sides and, under ruleMask 0x1000, the other PlayerData's last move.
	 * desiredGarbage is raised to minGarbage when the plan is below 2 and capped at 40; ruleMask
	 * bit 8 stops after the fullness checks. The counts and offsets arrays are indexed by the
	 * fever index, 1 in feverMode.
	 */
	private void computeThreatLevel() {
		int[] garbage = new int[2];
		int mode = GameContext.slotStore.getRule();
		int feverIndex = this.gameState.chainController.feverMode ? 1 : 0;
		int otherIndex = feverIndex ^ 1;
		this.garbagePlan = 0;
		if (mode == 11) {
			// Index 90 is row 11 column 2 on boardB.
			if (this.boardB[90].getState() > 0) {
				this.garbagePlan = 2;
			}
		} else {
			if (feverIndex == 0) {
				// Outside feverMode, 24 or fewer empties give 2 and 30 or fewer give 1.
				if (this.emptyCellTotal <= 24) {
					this.garbagePlan = 2;
				} else if (this.emptyCellTotal <= 30) {
					this.garbagePlan = 1;
				}
			}
			// Indices 91 and 92 are row 11, columns 3 and 4, on boardA.
			if (this.boardA[91].getState() > 0 || this.boardA[92].getState() > 0) {
				this.garbagePlan = 2;
			}
		}

		if ((this.ruleMask & 8) != 0) {
			return;
		}

		// timeCheck stays 1 only outside feverMode with a nonzero step, progress above 50 and
		// display flag 64 clear; because it is 0 whenever step is 0, the divisions by step below
		// run only with a nonzero divisor.
		int timeCheck = feverIndex ^ 1;
		if (this.gameState.speedParams.step == 0) {
			timeCheck = 0;
		}
		if (this.gameState.speedParams.getProgress() <= 50) {
			timeCheck = 0;
		}
		if (this.gameState.hasDisplayFlag(64)) {
			timeCheck = 0;
		}
		int ownGarbage = this.gameState.gridState.counts[feverIndex];

		// garbage[0] is the pending total for this side's fever index and garbage[1] for the other
		// index.
		garbage[0] = this.gameState.gridState.counts[feverIndex] + this.gameState.gridState.offsets[feverIndex];
		garbage[1] = this.gameState.gridState.counts[otherIndex] + this.gameState.gridState.offsets[otherIndex];
		if (mode == 11) {
			if (garbage[0] > 0) {
				this.garbagePlan = 1;
			}
			return;
		}

		if ((this.ruleMask & 0x1000) != 0) {
			PlayerData rival = GameContext.stages[1 - this.gameState.playerIndex];
			int total = rival.gridState.counts[0] + this.gameState.gridState.offsets[0]
					+ rival.gridState.counts[1] + this.gameState.gridState.offsets[1];
			this.desiredGarbage = this.gameState.gridState.counts[feverIndex];
			// When the other side's locked move targets this fever index and the totals are below
			// its lastMoveX, the gap is added to desiredGarbage.
			if (rival.wasLocked && rival.gridState.pendingByPlayer[this.gameState.playerIndex] == feverIndex
					&& total < rival.lastMoveX) {
				if (this.garbagePlan == 0) {
					this.garbagePlan = 1;
				}
				this.desiredGarbage += rival.lastMoveX - total;
			}

			if (garbage[0] >= 6) {
				if (rival.wasLocked && rival.gridState.pendingByPlayer[this.gameState.playerIndex] == feverIndex) {
					// Example with bonusLevel 3 outside feverMode: lastMoveY 5 passes the outer
					// test, and lastMoveY 4 also passes the inner one and sets 2 directly.
					if (rival.lastMoveY <= rival.matchState.bonusLevel + 2 + (feverIndex != 0 ? 2 : 0)) {
						if (rival.lastMoveY <= rival.matchState.bonusLevel + 1 + (feverIndex != 0 ? 2 : 0)) {
							this.garbagePlan = 2;
						}
						if (this.desiredGarbage > 6) {
							this.garbagePlan = 2;
						}
						// Example: desiredGarbage 18 gives 18 / 6 = 3, so a centre value of 3 or
						// less forces 2.
						if (this.minPerColor <= this.desiredGarbage / 6) {
							this.garbagePlan = 2;
						}
					}
				} else {
					if (this.garbagePlan == 0) {
						this.garbagePlan = 1;
					}
					if (this.desiredGarbage > 30) {
						this.garbagePlan = 2;
					}
					if (this.minPerColor <= this.desiredGarbage / 6) {
						this.garbagePlan = 2;
					}
				}
				// Example: stepCount − value = 10 with step 4 gives 2, which is at most 2 and
				// forces 2.
				if (timeCheck != 0
						&& (this.gameState.speedParams.stepCount - this.gameState.speedParams.value)
								/ this.gameState.speedParams.step <= 2) {
					this.garbagePlan = 2;
				}
				if ((this.ruleFlags & 4) != 0) {
					if (ownGarbage > 6) {
						this.garbagePlan = 2;
					}
					if (ownGarbage > 0 && this.emptyCellTotal <= 30) {
						this.garbagePlan = 2;
					}
				}
			}
			if (this.garbagePlan < 2 && this.desiredGarbage < this.minGarbage) {
				this.desiredGarbage = this.minGarbage;
			}
			if (!this.gameState.hasDisplayFlag(64)
					&& this.gameState.speedParams.getProgress() >= 100
					&& rival.chainController.feverMode && feverIndex == 0
					&& this.garbagePlan == 0 && total <= 30) {
				this.garbagePlan = 1;
			}
			if (this.desiredGarbage > 40) {
				this.desiredGarbage = 40;
			}
			return;
		}

		this.desiredGarbage = garbage[0];
		for (int player = 0; player < 2; ++player) {
			if (this.gameState.playerIndex != player) {
				PlayerData rival = GameContext.stages[player];
				if (rival.wasLocked
						&& rival.gridState.pendingByPlayer[this.gameState.playerIndex] == feverIndex) {
					int total = rival.gridState.counts[0] + this.gameState.gridState.offsets[0]
							+ rival.gridState.counts[1] + this.gameState.gridState.offsets[1];
					if (total < rival.lastMoveX && this.garbagePlan == 0) {
						this.garbagePlan = 1;
					}
					if (!this.gameState.hasDisplayFlag(64)
							&& this.gameState.speedParams.getProgress() >= 100
							&& rival.chainController.feverMode && feverIndex == 0
							&& this.garbagePlan == 0 && total <= 30) {
						this.garbagePlan = 1;
					}
				}
			}
		}

		if (garbage[0] >= 6) {
			// safeMask gathers other players whose locked move leaves room by the lastMoveY tests;
			// with none, a triggered gridState forces 2 and ownGarbage widens to the full pending
			// total.
			int safeMask = 0;

			for (int player = 0; player < 2; ++player) {
				if (this.gameState.playerIndex != player) {
					PlayerData rival = GameContext.stages[player];
					if (rival.wasLocked
							&& rival.gridState.pendingByPlayer[this.gameState.playerIndex] == feverIndex
							&& (rival.lastMoveY > rival.matchState.bonusLevel + 2
									+ (rival.chainController.feverMode ? 2 : 0) || rival.lastMoveY > rival.matchState.bonusLevel + 1
									+ (rival.chainController.feverMode ? 2 : 0) && this.desiredGarbage <= 6 && this.minPerColor > this.desiredGarbage / 6)) {
						safeMask |= 1 << rival.playerIndex;
					}
				}
			}

			if (safeMask == 0) {
				if (this.gameState.gridState.isTriggered()) {
					this.garbagePlan = 2;
				}
				ownGarbage = garbage[0];
			}
		}

		if ((this.ruleFlags & 4) != 0) {
			if ((garbage[0] > 0 || garbage[1] > 0) && this.garbagePlan == 0) {
				this.garbagePlan = 1;
			}
			if (garbage[0] > 0 || ownGarbage > 0) {
				if (ownGarbage > 6) {
					this.garbagePlan = 2;
				}
				if (ownGarbage > 0) {
					if (this.minPerColor <= 2) {
						this.garbagePlan = 2;
					}
					if (this.emptyCellTotal <= 30) {
						this.garbagePlan = 2;
					}
				}
				if (timeCheck != 0
						&& (this.gameState.speedParams.stepCount - this.gameState.speedParams.value)
								/ this.gameState.speedParams.step <= 3) {
					this.garbagePlan = 2;
				}
			}
			if (this.desiredGarbage > 30) {
				this.garbagePlan = 2;
			}
			if (this.minPerColor <= this.desiredGarbage / 6) {
				this.garbagePlan = 2;
			}
		} else {
			if (garbage[0] > 0 && this.garbagePlan == 0) {
				this.garbagePlan = 1;
			}
			// Without ruleFlags bit 4, 18 or more pending, or 4 or more with a centre value of 2
			// or less, forces 2.
			if (ownGarbage >= 18) {
				this.garbagePlan = 2;
			}
			if (ownGarbage >= 4 && this.minPerColor <= 2) {
				this.garbagePlan = 2;
			}
		}

		if (this.garbagePlan < 2 && this.desiredGarbage < this.minGarbage) {
			this.desiredGarbage = this.minGarbage;
		}

		if (this.desiredGarbage > 40) {
			this.desiredGarbage = 40;
		}
	}

	/**
	 * Returns the first locked chain result from index 3 to 17, the shortest, whose attack is at
	 * least 60, or 0.
	 */
	private int findLevelTarget() {
		for (int level = 3; level <= 17; level++) {
			if (results[level].locked && 60 <= results[level].state) {
				return level;
			}
		}
		return 0;
	}

	/**
	 * Gravity on comboTable, column by column over rows 1 to 13: a non-empty cell whose neighbour
	 * 0 is empty moves down to the column's next free slot, while a state-7 cell or a supported
	 * cell stays and takes its slot. Moved colour cells are relinked and become the only entries
	 * of cellFlags, so the next group scan looks only at them. Returns whether any moved.
	 */
	private boolean settleVirtualBoard() {
		boolean moved = false;
		int[] columns = new int[8];
		FieldGrid grid = gameState.comboTable;
		for (int i = 0; i < 8; i++) {
			columns[i] = i + 8;
		}
		grid.count = 0;
		for (int col = 1; col < 7; col++) {
			for (int row = 1; row < 14; row++) {
				int idx = (row << 3) + col;
				CellState cell = grid.cells[idx];
				if (cell.getState() == 0) {
					continue;
				}
				CellState var9 = grid.cells[columns[col]];
				if (cell.getState() == 7) {
					columns[col] += 8;
					continue;
				} else {
					if (cell.neighbors[0].getState() != 0) {
						columns[col] += 8;
						continue;
					}
				}
				var9.setState(cell.getState());
				cell.setState(0);
				columns[col] += 8;
				if (var9.getState() <= 5) {
					cell.propagateFlags();
					var9.checkConnections();
					grid.cellFlags[grid.count++] = var9.extra;
					moved = true;
				}
			}
		}
		return moved;
	}

	/**
	 * Tries each colour cell in rows 1 to 12 that evaluateBlocker finds reachable as a trigger:
	 * restores boardB from cellsGrid, removes that cell's group, simulates the chain that follows
	 * and scores it. visitedFlags2 makes each group a trigger once. Returns the best score and
	 * stores its chain length in bestRensa (0 when no trigger exists).
	 */
	private int evaluateChainBonus() {
		QueueSlot slot = new QueueSlot(this);
		CellState.copyCells(boardB, cellsGrid);
		for (int i = 0; i < visitedFlags2.length; i++) {
			visitedFlags2[i] = 0;
		}
		int bestChain = 0;
		int bestScore = -10000000;
		for (int row = 1; row <= 12; row++) {
			for (int col = 1; col <= 6; col++) {
				int idx = (row << 3) + col;
				CellState cell = cellsGrid[idx];
				if (cell.getState() != 0 && visitedFlags2[idx] == 0
						&& cell.getState() <= 5
						&& evaluateBlocker(cell, col, row) == 1) {
					// restore the board and remove this group as the trigger
					CellState.copyCells(cellsGrid, boardB);
					stackCells2[0] = boardB[idx];
					visitedFlags2[idx] = 1;
					stackCells2[0].setState(0);
					int count = 1;
					for (int i = 0; i < count; i++) {
						CellState cur = stackCells2[i];
						if ((cur.flags & 1) != 0) {
							count = markSingle((CellState) cur.neighbors[0], count);
						}
						if ((cur.flags & 2) != 0) {
							count = markSingle((CellState) cur.neighbors[1], count);
						}
						if ((4 & cur.flags) != 0) {
							count = markSingle((CellState) cur.neighbors[2], count);
						}
						if ((cur.flags & 8) != 0) {
							count = markSingle((CellState) cur.neighbors[3], count);
						}
						cur.flags = 0;
					}
					cellListCount = 1;
					cellOrder[0] = idx;
					slot.index = 0;
					// var2 = true tells simulateChain the trigger is already cleared, so the chain
					// count starts at 1.
					int chain = simulateChain(slot, true);
					if (hasRule(1024)) {
						checkSpecialFlag();
					}
					// When attack is needed and this trigger meets desiredGarbage, the score gains
					// 10,000,000 and weighs attack and trigger size over chain length. Example:
					// penalty 0, attack 12 and a 4-cell trigger give 1,200 + 160,000 + 10,000,000.
					if (garbagePlan > 0 && slot.value >= desiredGarbage) {
						boolean special = specialFlag;
						slot.index *= 50;
						slot.index += slot.value * 100;
						slot.index += count * count * 10000;
						slot.index += 10000000;
						if (special) {
							slot.index += 50000;
						}
					} else {
						// Otherwise chain length dominates: a 3-chain earns (9 + 1) × 50,000 =
						// 500,000, plus trigger size² × 5,000 when heavy or × 1,000 otherwise,
						// less 10,000 for each step short of bestMatch; the simulation's penalty
						// stays included.
						boolean heavy = chain == 3 || chain == 4 || garbagePlan > 0
								|| emptyCellTotal <= 20;
						boolean special = specialFlag;
						int previous = bestMatch;
						slot.index += (chain * chain + 1) * 50000;
						slot.index += count * count * (heavy ? 5000 : 1000);
						if (special) {
							slot.index += 50000;
						}
						if (previous > chain) {
							slot.index -= (previous - chain) * 10000;
						}
					}
					if (slot.index > bestScore) {
						bestScore = slot.index;
						bestChain = chain;
					}
					specialFlag = false;
				}
			}
		}
		bestRensa = bestChain;
		return bestScore;
	}

	/**
	 * Writes the board score of a non-chain placement into resultsA[0] and locks it: large
	 * penalties for filled top cells, then a shape score chosen by rule (evaluateBoard, with
	 * evaluateChainBonus under rule bit 32 outside feverMode), a marked-cell search for rule 3, or
	 * task-specific scoring for rule 10.
	 */
	private void scoreField() {
		int mode = GameContext.slotStore.getRule();
		int score;
		TurnState entry;
		if (mode == 8) {
			CellState[] cells = this.boardB;
			int penalty = 0;
			for (int col = 1; col < 7; col++) {
				// In rule 8, index col + 16 is row 2 and col + 24 is row 3 of that column.
				if (cells[col + 16].getState() != 0) {
					penalty -= 1000000;
				}
				if (cells[col + 24].getState() != 0) {
					penalty -= 50000;
				}
			}
			if (hasRule(32) && !hasDropped) {
				score = penalty + evaluateChainBonus() + evaluateBoard(false);
			} else {
				score = penalty + evaluateBoard(false);
				if (hasSticky && !checkBlockedGroup(stickyX, stickyY)) {
					score -= 1000000;
				}
			}
			resultsA[0].locked = true;
			entry = resultsA[0];
		} else {
			CellState[] cells = this.boardB;
			if (mode == 11) {
				if (cells[90].getState() != 0) {
					score = -1000000;
				} else {
					score = 0;
				}
			} else {
				// 91 is row 11 column 3 and 92 row 11 column 4; under ruleFlags 0x1000 a filled 92
				// costs only 500,000 and only when index 101 (row 12 column 5) is empty.
				if (cells[91].getState() != 0) {
					score = -1000000;
				} else {
					score = 0;
				}
				if (cells[92].getState() != 0) {
					if ((ruleFlags & 0x1000) == 0) {
						score -= 1000000;
					} else if (cells[101].getState() == 0 || cells[101].getState() == 0) {
						score -= 500000;
					}
				}
				// 90 and 89 are row 11 columns 2 and 1, 93 and 94 columns 5 and 6; a filled cell
				// next to an empty outer one costs 500,000.
				if (cells[90].getState() != 0 && cells[89].getState() == 0) {
					score -= 500000;
				}
				if (cells[93].getState() != 0 && cells[94].getState() == 0) {
					score -= 500000;
				}
			}
			if (mode != 10) {
				switch (mode) {
				// Rule 3 scores the first state-14 cell in row 1: the base becomes −900,000,000,
				// state-8 and state-6 neighbours cost 100,000,000 and 50,000,000, and others gain
				// 10,000 plus size² × 10,000 for a colour group touching an empty cell. With no
				// such cell the base is 100,000,000.
				case 3: {
					clearVisited();
					int col = 1;
					int fitness;
					// look for the marked cell in the bottom row
					while (true) {
						if (col > 6) {
							fitness = 100000000;
							break;
						}
						if (boardB[col + 8].getState() != 14) {
							col++;
							continue;
						}
						fitness = -900000000;
						for (int k = 0; k < neighborOffsets.length; k++) {
							int nCol = neighborOffsets[k][0] + col;
							int idx = (neighborOffsets[k][1] + 1 << 3) + nCol;
							CellState cell = boardB[idx];
							if (cell.getState() != 7) {
								if (cell.getState() == 8) {
									fitness -= 100000000;
								} else if (cell.getState() == 6) {
									fitness -= 50000000;
								} else {
									fitness += 10000;
									if (cell.getState() != 0) {
										stackCells[0] = cell;
										visitedFlags[idx] = 1;
										int count = 1;
										boolean open = false;
										for (int g = 0; g < count; g++) {
											CellState cur = stackCells[g];
											if ((cur.flags & 1) != 0) {
												count = markStackCell((CellState) cur.neighbors[0], count);
											} else if (cur.neighbors[0].getState() == 0) {
												open = true;
											}
											if ((cur.flags & 2) != 0) {
												count = markStackCell((CellState) cur.neighbors[1], count);
											} else if (cur.neighbors[1].getState() == 0) {
												open = true;
											}
											if ((cur.flags & 4) != 0) {
												count = markStackCell((CellState) cur.neighbors[2], count);
											} else if (cur.neighbors[2].getState() == 0) {
												open = true;
											}
											if ((cur.flags & 8) != 0) {
												count = markStackCell((CellState) cur.neighbors[3], count);
											} else if (cur.neighbors[3].getState() == 0) {
												open = true;
											}
										}
										if (open) {
											fitness += count * count * 10000;
										}
									}
								}
							}
						}
						// A second pass adds computeSideScore around each state-8 neighbour
						// (halved) and each state-6 neighbour, still using the marks from the
						// first pass.
						for (int k = 0; k < neighborOffsets.length; k++) {
							int nCol = neighborOffsets[k][0] + col;
							int nRow = neighborOffsets[k][1] + 1;
							int state = boardB[(nRow << 3) + nCol].getState();
							int bonus;
							if (state == 8) {
								bonus = computeSideScore(nCol, nRow) >> 1;
							} else {
								if (state != 6) {
									continue;
								}
								bonus = computeSideScore(nCol, nRow);
							}
							fitness += bonus;
						}
						break;
					}
					// Each remaining group then costs less the farther its column is from the
					// marked one: distance² ≤ 1 costs 10,000 − 1,000 × size, ≤ 4 costs 1,000 − 100
					// × size, else 100 − 10 × size. Example: a 3-cell group one column away
					// subtracts 7,000.
					for (int row = 1; row <= 12; row++) {
						for (int c = 1; c <= 6; c++) {
							int idx = (row << 3) + c;
							CellState cell = boardB[idx];
							if (cell.getState() != 0 && visitedFlags[idx] == 0) {
								stackCells[0] = cell;
								visitedFlags[idx] = 1;
								int count = 1;
								for (int g = 0; g < count; g++) {
									CellState cur = stackCells[g];
									if ((cur.flags & 1) != 0) {
										count = markStackCell((CellState) cur.neighbors[0], count);
									}
									if ((cur.flags & 2) != 0) {
										count = markStackCell((CellState) cur.neighbors[1], count);
									}
									if ((cur.flags & 4) != 0) {
										count = markStackCell((CellState) cur.neighbors[2], count);
									}
									if ((cur.flags & 8) != 0) {
										count = markStackCell((CellState) cur.neighbors[3], count);
									}
								}
								int dx = col - c;
								int dist = dx * dx;
								fitness -= dist <= 1 ? 10000 - count * 1000
										: dist <= 4 ? 1000 - count * 100 : 100 - count * 10;
							}
						}
					}
					score += fitness;
					break;
				}
				// Rule 4 also charges 100,000 per state-14 cell through evaluateBoard(true).
				case 4:
					if (hasRule(32) && !hasDropped) {
						score += evaluateChainBonus();
						score += evaluateBoard(true);
						break;
					}
					score += evaluateBoard(true);
					if (hasSticky && !checkBlockedGroup(stickyX, stickyY)) {
						score -= 1000000;
					}
					break;
				default:
					if (hasRule(32) && !hasDropped) {
						score += evaluateChainBonus();
						score += evaluateBoard(false);
						break;
					}
					score += evaluateBoard(false);
					if (hasSticky && !checkBlockedGroup(stickyX, stickyY)) {
						score -= 1000000;
					}
					break;
				}
			} else {
				// Rule 10 scores by the current task's mode; mode 5 rewards opening up the group
				// at testPos.
				switch (GameContext.dataLoader.getCurrentTask().getMode()) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
					score += evaluateBoard(false);
					break;
				case 5: {
					// col becomes the target's column minus 1 and row its row, since testPos is a
					// think-board index.
					int col = (testPos & 7) - 1;
					int row = testPos >> 3;
					clearVisited();
					int target = testPos;
					CellState cell = boardB[target];
					int fitness;
					if (cell.getState() != 0 && cell.getState() <= 5) {
						stackCells[0] = cell;
						visitedFlags[target] = 1;
						int count = 1;
						int open = 0;
						for (int g = 0; g < count; g++) {
							CellState cur = stackCells[g];
							if ((cur.flags & 1) != 0) {
								count = markStackCell((CellState) cur.neighbors[0], count);
							}
							if ((cur.flags & 2) != 0) {
								count = markStackCell((CellState) cur.neighbors[1], count);
							} else if (cur.neighbors[1].getState() == 0) {
								open++;
							}
							if ((cur.flags & 4) != 0) {
								count = markStackCell((CellState) cur.neighbors[2], count);
							} else if (cur.neighbors[2].getState() == 0
									&& (cur.neighbors[2].neighbors[0].getState() != 0
											|| cur.neighbors[2].neighbors[0].neighbors[0].getState() != 0)) {
								open++;
							}
							if ((cur.flags & 8) != 0) {
								count = markStackCell((CellState) cur.neighbors[3], count);
							} else if (cur.neighbors[3].getState() == 0
									&& (cur.neighbors[3].neighbors[0].getState() != 0
											|| cur.neighbors[3].neighbors[0].neighbors[0].getState() != 0)) {
								open++;
							}
						}
						// open counts empty cells above or beside the target group, a side cell
						// only when one of the two cells below it is filled. Example: a 4-cell
						// group with 2 openings scores 1,600,000 + 100,000,000 + 200,000.
						if (open > 0) {
							fitness = count * count * 100000 + 100000000 + open * open * 50000;
						} else {
							fitness = 100000000;
						}
					} else {
						fitness = 100000000;
					}
					// For columns col and col + 1 (the target's own column), empty cells are
					// counted downward from row − 1 and cost gap² × 500 or gap² × 1,000
					// respectively.
					for (int c = col; c < col + 2; c++) {
						if (c > 0 && c < 7) {
							Block probe = boardB[(row - 1 << 3) + c];
							int gap = 0;
							for (; probe.getState() == 0; probe = probe.neighbors[0]) {
								gap++;
							}
							fitness -= c == col + 1 ? gap * gap * 1000 : gap * gap * 500;
						}
					}
					// Other groups at or above the target row cost 500 − (5 − distance) × size² ×
					// 100, a gain when large and near; those below cost distance × 500.
					for (int r = 1; r <= 12; r++) {
						for (int c = 1; c <= 6; c++) {
							int idx = (r << 3) + c;
							CellState other = boardB[idx];
							if (other.getState() != 0 && visitedFlags[idx] == 0) {
								stackCells[0] = other;
								visitedFlags[idx] = 1;
								int count = 1;
								for (int g = 0; g < count; g++) {
									CellState cur = stackCells[g];
									if ((cur.flags & 1) != 0) {
										count = markStackCell((CellState) cur.neighbors[0], count);
									}
									if ((cur.flags & 2) != 0) {
										count = markStackCell((CellState) cur.neighbors[1], count);
									}
									if ((cur.flags & 4) != 0) {
										count = markStackCell((CellState) cur.neighbors[2], count);
									}
									if ((cur.flags & 8) != 0) {
										count = markStackCell((CellState) cur.neighbors[3], count);
									}
								}
								int dist = col - (c - 1);
								if (dist < 0) {
									dist = -dist;
								}
								fitness -= row <= r ? 500 - (5 - dist) * count * count * 100 : dist * 500;
							}
						}
					}
					score += fitness;
					break;
				}
				default:
					break;
				}
			}
			resultsA[0].locked = true;
			entry = resultsA[0];
		}
		entry.state = score;
	}

	/**
	 * Gravity on boardB in index order from 8 to 111 (rows 1 to 13) with a landing slot per column
	 * starting at row 1; a cell whose neighbour 0 is empty moves down into the slot, while a
	 * supported cell stays and advances it. Moved colour cells are relinked and become the only
	 * entries of cellOrder. Returns whether any moved.
	 */
	private boolean settleBoard() {
		boolean moved = false;
		int[] columns = new int[8];
		for (int i = 0; i < 8; i++) {
			columns[i] = i + 8;
		}
		cellListCount = 0;
		for (int i = 8; i < 112; i++) {
			CellState cell = boardB[i];
			if (cell.getState() == 0) {
				continue;
			}
			// i & 7 is the column, since each row holds 8 cells.
			int col = i & 7;
			// State-7 cells, including the wall columns 0 and 7 that this index range covers, are
			// skipped without taking a slot.
			if (cell.getState() == 7) {
				continue;
			}
			if (cell.neighbors[0].getState() != 0) {
				columns[col] += 8;
				continue;
			}
			CellState var9 = boardB[columns[col]];
			var9.setState(cell.getState());
			cell.setState(0);
			columns[col] += 8;
			if (var9.getState() <= 5) {
				cell.propagateFlags();
				var9.checkConnections();
				cellOrder[cellListCount++] = var9.extra;
				moved = true;
			}
		}
		return moved;
	}

	/**
	 * Copies boardA, or boardC in the second pass, into boardB and places the piece at
	 * cursorColumn and rotationStep, queueing each placed cell and setting pivotColumn and
	 * pivotRow. Returns false, leaving boardB as it was, when column space or the edge checks rule
	 * the placement out. Rule 8 pushes cells with dropIntoColumn; other rules set each cell on its
	 * column top with placeCellFalling.
	 */
	private boolean placePiece() {
		if (GameContext.slotStore.getRule() == 8) {
			CellState[] source;
			if (isSecondPass) {
				source = this.boardC;
			} else {
				source = boardA;
			}
			cellListCount = 0;
			// In rule 8, columnHeights + 1 is the empty count, so 0 means a full column.
			int left = columnHeights[cursorColumn - 1] + 1;
			int right = columnHeights[cursorColumn] + 1;
			if (left == 0) {
				return false;
			}
			switch (pieceShape) {
			case 2:
				if (rotationStep != 2 && rotationStep != 4) {
					if (left < 2) {
						return false;
					}
				} else if (right == 0) {
					return false;
				}
				CellState.copyCells(source, boardB);
				// Step 1 stacks both cells in cursorColumn, step 2 puts the second cell in the
				// next column, step 3 stacks them with the pivot on top, step 4 puts the pivot in
				// the next column.
				switch (rotationStep - 1) {
				case 0:
					pivotColumn = cursorColumn;
					pivotRow = left;
					dropIntoColumn(cursorColumn, colorPlan[0]);
					dropIntoColumn(cursorColumn, colorPlan[1]);
					break;
				case 1:
					pivotColumn = cursorColumn;
					pivotRow = left;
					dropIntoColumn(cursorColumn, colorPlan[0]);
					dropIntoColumn(cursorColumn + 1, colorPlan[1]);
					break;
				case 2:
					pivotColumn = cursorColumn;
					pivotRow = left + 1;
					dropIntoColumn(cursorColumn, colorPlan[0]);
					dropIntoColumn(cursorColumn, colorPlan[1]);
					break;
				case 3:
					pivotColumn = cursorColumn + 1;
					pivotRow = right;
					dropIntoColumn(cursorColumn + 1, colorPlan[0]);
					dropIntoColumn(cursorColumn, colorPlan[1]);
					break;
				default:
					return true;
				}
				return true;
			case 3:
				if (rotationStep - 1 < 2) {
					if (left < 2 || right == 0) {
						return false;
					}
				} else if (left == 0 || right < 2) {
					return false;
				}
				CellState.copyCells(source, boardB);
				switch (rotationStep - 1) {
				case 0:
					pivotColumn = cursorColumn;
					pivotRow = left;
					dropIntoColumn(cursorColumn, colorPlan[0]);
					dropIntoColumn(cursorColumn, colorPlan[1]);
					dropIntoColumn(cursorColumn + 1, colorPlan[2]);
					break;
				case 1:
					pivotColumn = cursorColumn;
					pivotRow = left + 1;
					dropIntoColumn(cursorColumn, colorPlan[0]);
					dropIntoColumn(cursorColumn + 1, colorPlan[1]);
					dropIntoColumn(cursorColumn, colorPlan[2]);
					break;
				case 2:
					pivotColumn = cursorColumn + 1;
					pivotRow = right + 1;
					dropIntoColumn(cursorColumn + 1, colorPlan[0]);
					dropIntoColumn(cursorColumn + 1, colorPlan[1]);
					dropIntoColumn(cursorColumn, colorPlan[2]);
					break;
				case 3:
					pivotColumn = cursorColumn + 1;
					pivotRow = right;
					dropIntoColumn(cursorColumn + 1, colorPlan[0]);
					dropIntoColumn(cursorColumn, colorPlan[1]);
					dropIntoColumn(cursorColumn + 1, colorPlan[2]);
					break;
				default:
					return true;
				}
				return true;
			case 4:
				if (left < 2 || right < 2) {
					return false;
				}
				CellState.copyCells(source, boardB);
				// Mode 65: each step after the first advances all four colours by one, wrapping
				// past colorCount to 1; colorPlan is reloaded only in phase 2, so each column
				// continues from the last colour, and colorCount consecutive steps still visit
				// every colour once.
				if (rotationMode != 0) {
					if (rotationStep - 1 != 0) {
						int color = colorPlan[0] + 1;
						if (color > colorCount) {
							color = 1;
						}
						for (int i = 0; i < 4; i++) {
							colorPlan[i] = color;
						}
					}
					pivotColumn = cursorColumn;
					pivotRow = left;
					dropIntoColumn(cursorColumn, colorPlan[0]);
					dropIntoColumn(cursorColumn, colorPlan[1]);
					dropIntoColumn(cursorColumn + 1, colorPlan[2]);
					dropIntoColumn(cursorColumn + 1, colorPlan[3]);
					return true;
				}
				switch (rotationStep - 1) {
				case 0:
					pivotColumn = cursorColumn;
					pivotRow = left;
					dropIntoColumn(cursorColumn, colorPlan[0]);
					dropIntoColumn(cursorColumn, colorPlan[1]);
					dropIntoColumn(cursorColumn + 1, colorPlan[2]);
					dropIntoColumn(cursorColumn + 1, colorPlan[3]);
					break;
				case 1:
					pivotColumn = cursorColumn;
					pivotRow = left + 1;
					dropIntoColumn(cursorColumn, colorPlan[0]);
					dropIntoColumn(cursorColumn + 1, colorPlan[1]);
					dropIntoColumn(cursorColumn, colorPlan[2]);
					dropIntoColumn(cursorColumn + 1, colorPlan[3]);
					break;
				case 2:
					pivotColumn = cursorColumn + 1;
					pivotRow = right + 1;
					dropIntoColumn(cursorColumn + 1, colorPlan[0]);
					dropIntoColumn(cursorColumn + 1, colorPlan[1]);
					dropIntoColumn(cursorColumn, colorPlan[2]);
					dropIntoColumn(cursorColumn, colorPlan[3]);
					break;
				case 3:
					pivotColumn = cursorColumn + 1;
					pivotRow = right;
					dropIntoColumn(cursorColumn + 1, colorPlan[0]);
					dropIntoColumn(cursorColumn, colorPlan[1]);
					dropIntoColumn(cursorColumn + 1, colorPlan[2]);
					dropIntoColumn(cursorColumn, colorPlan[3]);
					break;
				default:
					return true;
				}
				return true;
			default:
				return true;
			}
		}
		CellState[] source;
		if (isSecondPass) {
			source = this.boardC;
		} else {
			source = boardA;
		}
		cellListCount = 0;
		// Landing row = 12 − (empties − 1) + 1; example: a column with 3 filled cells holds 9, so
		// its first cell lands on row 4. A value above 12 means at most one empty cell remains in
		// rows 1 to 13.
		int left = 12 - columnHeights[cursorColumn - 1] + 1;
		int right = 12 - columnHeights[cursorColumn] + 1;
		int col = cursorColumn;
		int shape = pieceShape;
		int step = rotationStep;
		// the piece cannot be placed at the walls when the top cells block it
		boolean edgeBlocked = col == 1
				? shape == 4 ? source[98].getState() != 0
				: source[98].getState() == 0 ? shape != 2 && source[90].getState() != 0 && step != 0 && source[99].getState() == 0 && source[91].getState() == 0
				: source[106].getState() != 0 || source[91].getState() == 0
				: col == 6 && (shape == 4 ? source[101].getState() != 0
				: source[101].getState() == 0 ? shape != 2 && source[92].getState() != 0 && step != 0 && source[100].getState() == 0 && source[92].getState() == 0
				: source[109].getState() != 0 || source[92].getState() == 0);
		// Indices decode as row × 8 + column: 98, 99, 106, 90 and 91 are row 12 column 2, row 12
		// column 3, row 13 column 2, row 11 column 2 and row 11 column 3; 101, 100, 109 and 92 are
		// row 12 column 5, row 12 column 4, row 13 column 5 and row 11 column 4.
		if (edgeBlocked || left > 12) {
			return false;
		}
		switch (pieceShape) {
		case 2:
			// Horizontal steps 2 and 4 also need room in the right column.
			if ((rotationStep == 2 || rotationStep == 4) && right > 12) {
				return false;
			}
			CellState.copyCells(source, boardB);
			switch (rotationStep - 1) {
			case 0:
				pivotColumn = cursorColumn;
				pivotRow = left;
				// The partner cell goes one row above the pivot in the same column, or on the
				// other column's own landing row.
				placeCellFalling(cursorColumn, left, colorPlan[0]);
				placeCellFalling(cursorColumn, left + 1, colorPlan[1]);
				break;
			case 1:
				pivotColumn = cursorColumn;
				pivotRow = left;
				placeCellFalling(cursorColumn, left, colorPlan[0]);
				placeCellFalling(cursorColumn + 1, right, colorPlan[1]);
				break;
			case 2:
				pivotColumn = cursorColumn;
				pivotRow = left + 1;
				placeCellFalling(cursorColumn, left + 1, colorPlan[0]);
				placeCellFalling(cursorColumn, left, colorPlan[1]);
				break;
			case 3:
				pivotColumn = cursorColumn + 1;
				pivotRow = right;
				placeCellFalling(cursorColumn + 1, right, colorPlan[0]);
				placeCellFalling(cursorColumn, left, colorPlan[1]);
				break;
			default:
				return true;
			}
			return true;
		case 3:
			if (right > 12) {
				return false;
			}
			CellState.copyCells(source, boardB);
			switch (rotationStep - 1) {
			case 0:
				pivotColumn = cursorColumn;
				pivotRow = left;
				placeCellFalling(cursorColumn, left, colorPlan[0]);
				placeCellFalling(cursorColumn, left + 1, colorPlan[1]);
				placeCellFalling(cursorColumn + 1, right, colorPlan[2]);
				break;
			case 1:
				pivotColumn = cursorColumn;
				pivotRow = left + 1;
				placeCellFalling(cursorColumn, left + 1, colorPlan[0]);
				placeCellFalling(cursorColumn + 1, right, colorPlan[1]);
				placeCellFalling(cursorColumn, left, colorPlan[2]);
				break;
			case 2:
				pivotColumn = cursorColumn + 1;
				pivotRow = right + 1;
				placeCellFalling(cursorColumn + 1, right + 1, colorPlan[0]);
				placeCellFalling(cursorColumn + 1, right, colorPlan[1]);
				placeCellFalling(cursorColumn, left, colorPlan[2]);
				break;
			case 3:
				pivotColumn = cursorColumn + 1;
				pivotRow = right;
				placeCellFalling(cursorColumn + 1, right, colorPlan[0]);
				placeCellFalling(cursorColumn, left, colorPlan[1]);
				placeCellFalling(cursorColumn + 1, right + 1, colorPlan[2]);
				break;
			default:
				return true;
			}
			return true;
		case 4:
			if (right > 12) {
				return false;
			}
			CellState.copyCells(source, boardB);
			// Same colour cycling as the rule 8 branch: every step after the first advances the
			// colour before the 2 × 2 block is placed.
			if (rotationMode != 0) {
				if (rotationStep - 1 != 0) {
					int color = colorPlan[0] + 1;
					if (color > colorCount) {
						color = 1;
					}
					for (int i = 0; i < 4; i++) {
						colorPlan[i] = color;
					}
				}
				pivotColumn = cursorColumn;
				pivotRow = left;
				placeCellFalling(cursorColumn, left, colorPlan[0]);
				placeCellFalling(cursorColumn, left + 1, colorPlan[1]);
				placeCellFalling(cursorColumn + 1, right, colorPlan[2]);
				placeCellFalling(cursorColumn + 1, right + 1, colorPlan[3]);
				return true;
			}
			switch (rotationStep - 1) {
			case 0:
				pivotColumn = cursorColumn;
				pivotRow = left;
				placeCellFalling(cursorColumn, left, colorPlan[0]);
				placeCellFalling(cursorColumn, left + 1, colorPlan[1]);
				placeCellFalling(cursorColumn + 1, right, colorPlan[2]);
				placeCellFalling(cursorColumn + 1, right + 1, colorPlan[3]);
				break;
			case 1:
				pivotColumn = cursorColumn;
				pivotRow = left + 1;
				placeCellFalling(cursorColumn, left + 1, colorPlan[0]);
				placeCellFalling(cursorColumn + 1, right + 1, colorPlan[1]);
				placeCellFalling(cursorColumn, left, colorPlan[2]);
				placeCellFalling(cursorColumn + 1, right, colorPlan[3]);
				break;
			case 2:
				pivotColumn = cursorColumn + 1;
				pivotRow = right + 1;
				placeCellFalling(cursorColumn + 1, right + 1, colorPlan[0]);
				placeCellFalling(cursorColumn + 1, right, colorPlan[1]);
				placeCellFalling(cursorColumn, left + 1, colorPlan[2]);
				placeCellFalling(cursorColumn, left, colorPlan[3]);
				break;
			case 3:
				pivotColumn = cursorColumn + 1;
				pivotRow = right;
				placeCellFalling(cursorColumn + 1, right, colorPlan[0]);
				placeCellFalling(cursorColumn, left, colorPlan[1]);
				placeCellFalling(cursorColumn + 1, right + 1, colorPlan[2]);
				placeCellFalling(cursorColumn, left + 1, colorPlan[3]);
				break;
			default:
				return true;
			}
			return true;
		default:
			return true;
		}
	}

	/**
	 * Sets and returns forceFlag when the placed board has filled the checked top cells: any row 1
	 * cell in rule 8, index 98 (row 12 column 2) in rule 11, otherwise 99 (row 12 column 3) and,
	 * unless ruleFlags has bit 0x1000, 100 (row 12 column 4).
	 */
	private boolean updateGarbageFlag() {
		int mode = GameContext.slotStore.getRule();
		if (mode == 8) {
			forceFlag = false;
			for (int x = 1; x < 7; x++) {
				if (boardB[x + 8].getState() != 0) {
					forceFlag = true;
					break;
				}
			}
			return forceFlag;
		}
		forceFlag = false;
		if (mode == 11) {
			if (boardB[98].getState() != 0) {
				forceFlag = true;
			}
		} else {
			if (boardB[99].getState() != 0) {
				forceFlag = true;
			}
			if ((this.ruleFlags & 0x1000) == 0 && boardB[100].getState() != 0) {
				forceFlag = true;
			}
		}
		return forceFlag;
	}

	/**
	 * Sets specialFlag when the board after the chain has no state-14 cell in row 1 (rule 3), or
	 * no cell at all in rows 1 to 12 (other rules).
	 */
	private void checkSpecialFlag() {
		int mode = GameContext.slotStore.getRule();
		if (mode == 3) {
			for (int i = 0; i < 6; i++) {
				if (boardB[i + 9].getState() == 14) {
					return;
				}
			}
		} else {
			for (int row = 1; row <= 12; row++) {
				int base = (row << 3) + 1;
				for (int col = 0; col < 6; col++) {
					if (boardB[base + col].getState() != 0) {
						return;
					}
				}
			}
		}
		specialFlag = true;
	}

	/**
	 * Picks a results index for rules outside pickResult's longer weighing: 0 for a guided
	 * placement, 1 for a locked forced result under ruleFlags 0x18, else the best-scoring chain at
	 * or above a depth set by fever level or by how full the field is. When none is found it falls
	 * back to the longest or best chain depending on pending amounts and garbagePlan.
	 */
	private int chooseDepth() {
		int allowRepeat, depth, best, fallback;

		int mode = GameContext.slotStore.getRule();
		if (modeCode == 2) {
			return 0;
		}

		if ((ruleFlags & 0x18) != 0 && results[1].locked) {
			return 1;
		}

		computeThreatLevel();

		allowRepeat = gameState.chainController.feverMode ? 0 : 1;
		if (gameState.speedParams.step == 0) {
			allowRepeat = 0;
		}
		if (gameState.speedParams.getProgress() <= 50) {
			allowRepeat = 0;
		}
		if (gameState.hasDisplayFlag(66)) {
			allowRepeat = 0;
		}

		depth = maxDepth;
		if (mode == 11 && depth > 3) {
			depth = 3;
		}

		if (gameState.chainController.feverMode) {
			depth = gameState.speedParams.feverLevel + 3;
			if (hasBonusFlag) {
				depth = 2;
			}

			if (ticksSinceMove > 4) {
				depth--;
			}
			if (ticksSinceMove > 5 && garbagePlan == 0) {
				garbagePlan = 1;
			}
		} else if (mode == 11) {
			if (garbagePlan != 0) {
				depth = 1;
			} else if (emptyCellTotal <= 9) {
				depth -= 2;
			} else if (emptyCellTotal <= 14) {
				depth--;
			}
		} else {
			// Example: 42 empties with baseDepth 4 gives depth 3, so chains of 3 and longer (index
			// 5 up) are searched.
			if (emptyCellTotal < 40) {
				depth = baseDepth - 2;
			} else if (emptyCellTotal < 44) {
				depth = baseDepth - 1;
			} else if (emptyCellTotal < 52) {
				depth = baseDepth;
			}
		}

		// A depth of 0 or less is raised to 1, so the search never starts below index 3.
		best = findBestValidPlan(depth <= 0 ? 1 : depth);
		fallback = best;
		if (mode == 0) {
			fallback = findLevelTarget();
			if (fallback == 0) {
				fallback = best;
			}
		}

		// results[0].timer 0 means no chainless placement was stored, so any chain is taken.
		if (fallback == 0) {
			if (results[fallback].timer == 0) {
				fallback = findBestValidPlan(1);
			} else {
				if (allowRepeat != 0 && (gameState.gridState.offsets[0] > 0 || gameState.gridState.counts[0] > 0)) {
					if (!hasRule(512) && !gameState.chainController.feverMode) {
						fallback = findLastValidPlan(1);
					}
				}
				if (fallback == 0 && !gameState.hasDisplayFlag(2)) {
					if (garbagePlan == 1 && !gameState.chainController.feverMode) {
						int index = gameState.chainController.feverMode ? 1 : 0;
						if (gameState.gridState.clampedCount(index) > 0) {
							fallback = findLastValidPlan(2);
						}
					}
					if (garbagePlan >= 2) {
						fallback = findLastValidPlan(1);
					}
				}
			}
		}
		return fallback;
	}

	/**
	 * Returns every field, board cell and results entry to its initial value; ruleTable becomes
	 * null and decoupleLen 0, so initialize and updateStrategy must run before any chain
	 * simulation.
	 */
	public final void reset() {
		for (int i = 0; i < 72; i++) {
			cellOrder[i] = 0;
		}

		this.cellListCount = 0;

		for (int i = 0; i < 128; i++) {
			this.boardA[i].reset2();
			this.boardB[i].reset2();
			this.boardC[i].reset2();
			this.tweakA[i] = 0;
			this.tweakB[i] = 0;
		}

		for (int i = 0; i < 2; i++) {
			this.pieceInfos[i].clear();
		}

		this.ruleFlags = 0;
		this.ruleMask = 0;
		this.modeCode = 0;
		this.phase = 0;
		this.frameCounter = 0;
		this.resultReady = false;
		this.forceFlag = false;
		this.specialFlag = false;
		this.chainCount = 0;
		this.waterLevel = 0;
		this.waterHeight = 0;
		this.updateCount = 0;
		this.playerId = 0;
		this.bestRensa = 0;
		this.bestMatch = 0;
		this.ruleTable = null;
		this.decoupleLen = 0;
		this.hasDropped = false;
		this.colorCount = 0;
		for (int i = 0; i <= 6; i++) {
			this.columnHeights[i] = 0;
		}
		this.minPerColor = 0;
		this.emptyCellTotal = 0;
		this.colorBlockCount = 0;
		this.maxChainCount = 0;
		this.maxChainScore = 0;

		for (int i = 0; i < 3; i++) {
			this.resultsA[i].reset(0);
		}
		for (int i = 0; i < 18; i++) {
			this.results[i].reset(0);
		}

		this.rotationMode = 0;
		this.pieceShape = 0;
		for (int i = 0; i < 4; i++) {
			this.colorPlan[i] = 0;
			this.colorPlan2[i] = 0;
		}
		this.cursorColumn = 0;
		this.cursorRange = 0;
		this.rotationStep = 0;
		this.maxMoves = 0;

		this.isSecondPass = false;
		this.savedColumn = 0;
		this.savedPos = 0;
		this.savedRotation = 0;
		this.savedShape = 0;

		this.pivotColumn = 0;
		this.pivotRow = 0;
		this.targetColumn = 0;
		this.targetRotation = 0;
		this.targetRow = 0;
		this.targetRensa = 0;

		this.scoreAccum = 0;
		this.scoreBase = 0;
		this.scoreRemainder = 0;
		this.scoreBase2 = 0;
		this.chainScore = 0;
		this.bonusScore = 0;
		this.totalScore = 0;
		this.stickyX = 0;
		this.stickyY = 0;
		this.hasSticky = false;
		this.ticksSinceMove = 0;
		this.sideCount = 0;
		this.totalAttack = 0;
		this.desiredGarbage = 0;
		this.speedBase = 0;
		this.speedLimit = 0;
		this.speedCap = 0;
		this.softDropSpeed = 0;
		this.fallTimer = 0;
		this.speedMultiplier = 0;
		this.garbagePlan = 0;
		this.retryTimer = 0;
		this.maxDepth = 0;
		this.baseDepth = 0;
		this.hurryDepth = 0;
		this.hasBonusFlag = false;
		this.bonusThreshold = 0;
		this.bonusBase = 0;
		this.minGarbage = 0;
		this.bonusCount = 0;
		this.bonusLevel = 0;
		this.maxWait = 0;
		this.waitCounter = 0;
		this.moveDone = false;
		this.chainMask = 0;
		this.chainSum = 0;
		this.lastInfo = 0;
		for (int i = 0; i < 6; i++) {
			this.colorChainCount[i] = 0;
			this.colorInfo[i] = 0;
		}
		this.useTestFlag = false;
		this.testPos = 0;
	}

	/**
	 * Starts a think cycle: fills boardA from the source chosen by mode, copies the next two
	 * pieces, refreshes scoring inputs and pending totals, resets every results entry to
	 * −100,000,000, recounts columns, recomputes the threat level and enters phase 1. Does nothing
	 * while levelEnabled is false.
	 */
	public final void updateStrategy(int mode) {
		if (!gameState.levelEnabled) {
			return;
		}

		FieldGrid grid = gameState.comboTable;
		updateCount++;
		hasDropped = gameState.chainController.feverMode;

		LinkGroup.copyFrom(gameState.cursor.pieces[1], pieceInfos[0]);
		LinkGroup[] pieces = gameState.cursor.pieces;
		int dropGap = 2;
		LinkGroup.copyFrom(pieces[2], pieceInfos[1]);

		boolean refreshLinks = false;
		// Mode 0 copies comboTable as is; modes 1 and 2 copy the flipped blocks (2 also relinks);
		// mode 3 copies overlayBlocks flipped and clears hasDropped; mode 4 copies blocks and
		// stamps the falling piece at its chosen target.
		switch (mode) {
		case 0:
			CellState.copyCells(grid.cells, this.boardA);
			break;
		case 1:
			this.copyFromBlocks(gameState.chainController.blocks);
			break;
		case 2:
			this.copyFromBlocks(gameState.chainController.blocks);
			refreshLinks = true;
			break;
		case 3:
			CellData[] cells = gameState.chainController.overlayBlocks;
			for (int i = 1; i < 15; i++) {
				int idx = (i << 3);
				int start = idx + 1;
				int offset = (15 - i) << 3;
				int end = offset + 7;
				for (int j = offset + 1; j < end; j++) {
					this.boardA[start++].setFromData(cells[j]);
				}
			}
			hasDropped = false;
			break;
		case 4:
			refreshLinks = true;
			this.copyFromBlocks(gameState.chainController.blocks);
			this.countFieldCells(this.boardA);
			if (GameContext.slotStore.getRule() == 8) {
				PositionData[] var5 = gameState.cursor.pieces[0].cells;
				int var6 = gameState.cursor.pieces[0].mode;
				// targetRotation holds the pivot column here and is clamped to 1 to 6, while
				// targetColumn selects the orientation; countFieldCells ran first so the heights
				// describe the field without the piece.
				if (this.targetRotation <= 0) {
					this.targetRotation = 1;
				} else if (this.targetRotation > 6) {
					this.targetRotation = 6;
				}

				int[] var7 = { var5[0].fieldX, var5[1].fieldX, var5[2].fieldX, var5[3].fieldX };
				switch (var6) {
				case 32:
					switch (this.targetColumn) {
					case 0:
						this.pushCpuColumn(this.targetRotation, var7[0]);
						this.pushCpuColumn(this.targetRotation, var7[1]);
						break;
					case 1:
						this.pushCpuColumn(this.targetRotation, var7[0]);
						this.pushCpuColumn(this.targetRotation + 1, var7[1]);
						break;
					case 2:
						this.pushCpuColumn(this.targetRotation, var7[1]);
						this.pushCpuColumn(this.targetRotation, var7[0]);
						break;
					case 3:
						this.pushCpuColumn(this.targetRotation, var7[0]);
						this.pushCpuColumn(this.targetRotation - 1, var7[1]);
					}
					break;
				case 48:
				case 49:
					switch (this.targetColumn) {
					case 0:
						this.pushCpuColumn(this.targetRotation, var7[0]);
						this.pushCpuColumn(this.targetRotation, var7[1]);
						this.pushCpuColumn(this.targetRotation + 1, var7[2]);
						break;
					case 1:
						this.pushCpuColumn(this.targetRotation, var7[2]);
						this.pushCpuColumn(this.targetRotation, var7[0]);
						this.pushCpuColumn(this.targetRotation + 1, var7[1]);
						break;
					case 2:
						this.pushCpuColumn(this.targetRotation - 1, var7[2]);
						this.pushCpuColumn(this.targetRotation, var7[1]);
						this.pushCpuColumn(this.targetRotation, var7[0]);
						break;
					case 3:
						this.pushCpuColumn(this.targetRotation, var7[0]);
						this.pushCpuColumn(this.targetRotation - 1, var7[1]);
						this.pushCpuColumn(this.targetRotation, var7[2]);
					}
					break;
				case 64:
					switch (this.targetColumn) {
					case 0:
						this.pushCpuColumn(this.targetRotation, var7[0]);
						this.pushCpuColumn(this.targetRotation, var7[1]);
						this.pushCpuColumn(this.targetRotation + 1, var7[2]);
						this.pushCpuColumn(this.targetRotation + 1, var7[3]);
						break;
					case 1:
						this.pushCpuColumn(this.targetRotation, var7[2]);
						this.pushCpuColumn(this.targetRotation + 1, var7[3]);
						this.pushCpuColumn(this.targetRotation, var7[0]);
						this.pushCpuColumn(this.targetRotation + 1, var7[1]);
						break;
					case 2:
						this.pushCpuColumn(this.targetRotation, var7[1]);
						this.pushCpuColumn(this.targetRotation, var7[0]);
						this.pushCpuColumn(this.targetRotation - 1, var7[3]);
						this.pushCpuColumn(this.targetRotation - 1, var7[2]);
						break;
					case 3:
						this.pushCpuColumn(this.targetRotation, var7[0]);
						this.pushCpuColumn(this.targetRotation - 1, var7[1]);
						this.pushCpuColumn(this.targetRotation, var7[2]);
						this.pushCpuColumn(this.targetRotation - 1, var7[3]);
					}
					break;
				case 65:
					this.pushCpuColumn(this.targetRotation, this.targetColumn);
					this.pushCpuColumn(this.targetRotation, this.targetColumn);
					this.pushCpuColumn(this.targetRotation + 1, this.targetColumn);
					this.pushCpuColumn(this.targetRotation + 1, this.targetColumn);
				}
			} else {
				PositionData[] var5 = gameState.cursor.pieces[0].cells;
				int var6 = gameState.cursor.pieces[0].mode;
				if (this.targetRotation <= 0) {
					this.targetRotation = 1;
				} else if (this.targetRotation > 6) {
					this.targetRotation = 6;
				}

				// Landing rows of the pivot column, the column to its right and the one to its
				// left (0 when the pivot is in column 1).
				int var9 = 12 - this.columnHeights[this.targetRotation - 1] + 1;
				int var10 = 12 - this.columnHeights[this.targetRotation] + 1;
				int var11;
				if (this.targetRotation < 2) {
					var11 = 0;
				} else {
					var11 = 12 - this.columnHeights[this.targetRotation - 2] + 1;
				}

				int[] var7 = { var5[0].fieldX, var5[1].fieldX, var5[2].fieldX, var5[3].fieldX };

				switch (var6) {
				case 32:
					switch (this.targetColumn) {
					case 0:
						this.setCellAt(this.targetRotation, var9, var7[0]);
						this.setCellAt(this.targetRotation, var9 + 1, var7[1]);
						break;
					case 1:
						this.setCellAt(this.targetRotation, var9, var7[0]);
						this.setCellAt(this.targetRotation + 1, var10, var7[1]);
						break;
					case 2:
						this.setCellAt(this.targetRotation, var9 + 1, var7[0]);
						this.setCellAt(this.targetRotation, var9, var7[1]);
						break;
					case 3:
						this.setCellAt(this.targetRotation, var9, var7[0]);
						this.setCellAt(this.targetRotation - 1, var11, var7[1]);
					}
					break;
				case 48:
				case 49:
					switch (this.targetColumn) {
					case 0:
						this.setCellAt(this.targetRotation, var9, var7[0]);
						this.setCellAt(this.targetRotation, var9 + 1, var7[1]);
						this.setCellAt(this.targetRotation + 1, var10, var7[2]);
						break;
					case 1:
						this.setCellAt(this.targetRotation, var9 + 1, var7[0]);
						this.setCellAt(this.targetRotation + 1, var10, var7[1]);
						this.setCellAt(this.targetRotation, var9, var7[2]);
						break;
					case 2:
						this.setCellAt(this.targetRotation, var9 + 1, var7[0]);
						this.setCellAt(this.targetRotation, var9, var7[1]);
						this.setCellAt(this.targetRotation - 1, var11, var7[2]);
						break;
					case 3:
						this.setCellAt(this.targetRotation, var9, var7[0]);
						this.setCellAt(this.targetRotation - 1, var11, var7[1]);
						this.setCellAt(this.targetRotation, var9 + 1, var7[2]);
					}
					break;
				case 64:
					switch (this.targetColumn) {
					case 0:
						this.setCellAt(this.targetRotation, var9, var7[0]);
						this.setCellAt(this.targetRotation, var9 + 1, var7[1]);
						this.setCellAt(this.targetRotation + 1, var10, var7[2]);
						this.setCellAt(this.targetRotation + 1, var10 + 1, var7[3]);
						break;
					case 1:
						this.setCellAt(this.targetRotation, var9 + 1, var7[0]);
						this.setCellAt(this.targetRotation + 1, var10 + 1, var7[1]);
						this.setCellAt(this.targetRotation, var9, var7[2]);
						this.setCellAt(this.targetRotation + 1, var10, var7[3]);
						break;
					case 2:
						this.setCellAt(this.targetRotation, var9 + 1, var7[0]);
						this.setCellAt(this.targetRotation, var9, var7[1]);
						this.setCellAt(this.targetRotation - 1, var11 + 1, var7[2]);
						this.setCellAt(this.targetRotation - 1, var11, var7[3]);
						break;
					case 3:
						this.setCellAt(this.targetRotation, var9, var7[0]);
						this.setCellAt(this.targetRotation - 1, var11, var7[1]);
						this.setCellAt(this.targetRotation, var9 + 1, var7[2]);
						this.setCellAt(this.targetRotation - 1, var11 + 1, var7[3]);
					}
					break;
				case 65:
					this.setCellAt(this.targetRotation, var9, this.targetColumn);
					this.setCellAt(this.targetRotation, var9 + 1, this.targetColumn);
					this.setCellAt(this.targetRotation + 1, var10, this.targetColumn);
					this.setCellAt(this.targetRotation + 1, var10 + 1, this.targetColumn);
				}
			}
			break;
		default:
		}

		// Rows 1 to 12 are relinked so copied and stamped cells form groups.
		if (refreshLinks) {
			for (int var8 = 1; var8 < 13; ++var8) {
				for (int var12 = 1; var12 < 7; ++var12) {
					this.boardA[(var8 << 3) + var12].checkConnections();
				}
			}
		}

		this.decoupleLen = this.gameState.spawnState.fallAmount;
		this.colorCount = this.gameState.cursor.colorSource.colorCount;

		this.scoreBase = 0;
		this.scoreBase2 = 0;
		this.sideCount = this.gameState.gridState.counts[this.gameState.chainController.feverMode ? 1 : 0];
		this.totalAttack = this.gameState.gridState.counts[0] + this.gameState.gridState.offsets[0]
				+ this.gameState.gridState.counts[1] + this.gameState.gridState.offsets[1];
		this.lastInfo = this.gameState.matchState.totalVanish;

		for (int i = 0; i < 6; ++i) {
			this.colorInfo[i] = this.gameState.matchState.columnScores[i];
		}

		for (int i = 0; i < this.results.length; i++) {
			this.results[i].reset(-100000000);
		}

		// Counted again so the heights include any stamped piece.
		this.countFieldCells(this.boardA);
		this.maxWait = 0;
		this.waitCounter = 0;
		this.phase = 1;
		this.resultReady = false;
		this.computeThreatLevel();
		if (!this.gameState.hasDisplayFlag(64)) {
			this.hasBonusFlag = false;
			// dropTarget is bonusThreshold plus 0, 1 or 2 for garbagePlan 0, 1 or higher; once
			// feverLevel + 3 reaches it, the flag is set when bonusBase plus the levels above is
			// at least roll, which is nextSubInt(1000) / 10. Example: bonusBase 20 two levels
			// above sets it on any roll up to 22.
			if (this.bonusBase > 0 && this.bonusThreshold > 0) {
				if (this.garbagePlan == 0) {
					dropGap = 0;
				} else if (this.garbagePlan == 1) {
					dropGap = 1;
				}

				int dropCount = this.gameState.speedParams.feverLevel + 3;
				int dropTarget = this.bonusThreshold + dropGap;

				if (dropCount >= dropTarget) {
					int roll = RandomUtil.nextSubInt(this.gameState, 1000) / 10;
					if (this.bonusBase + (dropCount - dropTarget) >= roll) {
						this.hasBonusFlag = true;
					}
				}
			}
		}

		if (GameContext.slotStore.getRule() == 10) {
			TaskProgress var2 = GameContext.dataLoader.getCurrentTask();
			if (var2.getMode() == 5) {
				this.useTestFlag = true;
				int testPosition = var2.getValue(0);
				// Converts the task's position from the game's flipped rows: row r becomes 15 − r,
				// so 14 × 8 + 3 becomes index 11, row 1 column 3.
				testPos = (15 - (testPosition >> 3) << 3) + (testPosition & 7);
				return;
			}
			this.useTestFlag = false;
		}
	}

	/**
	 * Under rule bit 2048 records the think-board position (column col + 1, row 12 − idx) of a
	 * group that scoreField must keep reachable; ticksSinceMove resets in either case.
	 */
	public final void setStickyPos(int col, int idx) {
		if (hasRule(2048)) {
			stickyX = col + 1;
			stickyY = 12 - idx;
			hasSticky = true;
		} else {
			hasSticky = false;
		}
		ticksSinceMove = 0;
	}

	/**
	 * Prepares the thinker for a match: setupStage fills thinkParams, reset clears all state, then
	 * the FallState tables, cell indices, walls and preset values are loaded, with extra setup for
	 * rules 8, 11 and 10. reset must run before the copies, since it zeroes ruleMask and the tweak
	 * arrays that are filled afterwards.
	 */
	public final void initialize(int mode, int rule, int level, int type,
			int characterId, boolean noDead4, FallState rules,
			int waterHeightIn, int playerIdIn) {
		if (DebugLog.enabled) {
			DebugLog.log("(DBG)思考初期化：iMode=" + mode + ", iRule=" + rule
					+ ", iLevel=" + level + ", iType=" + type
					+ ", iCharacterId=" + characterId + ", bIsNoDead4=" + noDead4
					+ ", iWaterHeight=" + waterHeightIn + ", iPlayerId="
					+ playerIdIn
					+ " : PuyoThinkData.puyoThinkInit(int,int,int,int,int,boolean,PuyoRule4PlayerData,int,int)");
		}
		this.setupStage(rule, level, type, characterId, noDead4);
		this.reset();
		this.playerId = playerIdIn;
		this.ruleTable = rules.levelTable;
		this.waterLevel = rules.lockCount;
		this.ruleFlags = rules.fallBase;
		this.phase = 0;
		this.resultReady = false;
		CellState[] grid = this.boardA;
		int rowStart;
		// extra becomes each cell's own board index, which markStackCell and the cellOrder lists
		// rely on.
		for (int i = 0; i < 128; i++) {
			grid[i].extra = i;
		}
		// walls on both sides and the floor
		for (int row = 1; row < 16; row++) {
			rowStart = row << 3;
			grid[rowStart + 0].setState(7);
			grid[rowStart + 7].setState(7);
		}
		for (rowStart = 0; rowStart < 8; rowStart++) {
			grid[rowStart + 0].setState(7);
		}
		ThinkParams params = this.thinkParams;
		this.ruleMask = params.ruleMask;
		this.modeCode = params.modeCode;
		this.maxDepth = params.maxDepth;
		this.baseDepth = params.baseDepth;
		this.minGarbage = params.minGarbage;
		this.bonusCount = params.bonusCount;
		this.bonusLevel = params.bonusLevel;
		this.speedBase = params.speedBase;
		this.speedLimit = params.speedLimit;
		this.speedCap = params.speedCap;
		this.softDropSpeed = params.softDropSpeed;
		this.fallTimer = params.fallTimer;
		this.speedMultiplier = params.speedMultiplier;
		this.hurryDepth = params.hurryDepth;
		this.bonusBase = params.bonusBase;
		this.bonusThreshold = params.bonusThreshold;
		for (int i = 0; i < 128; i++) {
			this.tweakA[i] = params.tweakA[i];
			this.tweakB[i] = params.tweakB[i];
		}

		// Rule 8 reverses tweakA's rows 1 to endTime into rows endTime down to 1; example:
		// waterHeight 3 gives endTime 12, so row 1's weights move to row 12.
		int endTime;
		if (rule == 8) {
			this.waterHeight = waterHeightIn;
			this.modeCode = 0;
			endTime = 15 - this.waterHeight;
			for (int i = 0; i < 128; i++) {
				this.tweakA[i] = 0;
				this.tweakB[i] = 0;
			}
			for (int row = 0; row < endTime; row++) {
				int startRow = row + 1;
				for (int col = 0; col < 6; col++) {
					int cellValue = params.tweakA[(startRow << 3) + col];
					this.tweakA[((endTime - row) << 3) + col] = cellValue;
				}
			}
		} else if (rule == 11) {
			this.modeCode = 0;
			this.ruleMask |= 0x1000;
			this.ruleMask |= 0x20;
			// Rule 11 walls off all of rows 0 to 8 and columns 4 to 7 of rows 9 to 15 on boardA.
			for (int i = 9; i < 16; i++) {
				for (int fill = 4; fill < 8; fill++) {
					grid[(i << 3) + fill].setState(7);
				}
			}
			for (int i = 0; i < 9; i++) {
				for (int fill = 0; fill < 8; fill++) {
					grid[(i << 3) + fill].setState(7);
				}
			}
		} else if (rule == 10) {
			// Rule 10 drops the guide and clears ruleMask bits 0x20 and 0x1000.
			this.modeCode = 0;
			this.ruleMask &= ~0x20;
			this.ruleMask &= ~0x1000;
		}
	}

	/**
	 * Without slowDown, fallTimer is reset to twice softDropSpeed in feverMode, or to twice
	 * speedCap when fallSpeed is 2 or more. With slowDown it is halved unless rule bit 8 is set,
	 * and in feverMode at or above bonusThreshold it is kept at least 3 × (bonusBase + 10 per
	 * level above); example: bonusBase 20 one level above gives at least 90.
	 */
	public final void updateSpeed(int fallSpeed, boolean slowDown) {
		boolean light;

		if (!slowDown) {
			if (gameState.chainController.feverMode) {
				fallTimer = softDropSpeed << 1;
			} else if (fallSpeed >= 2) {
				fallTimer = speedCap << 1;
			}
			return;
		}

		if (!hasRule(8)) {
			fallTimer >>= 1;
		}

		if (gameState.chainController.feverMode && bonusThreshold > 0) {
			light = gameState.speedParams.feverLevel + 3 >= bonusThreshold;
			if (light) {
				int offset = gameState.speedParams.feverLevel + 3 - bonusThreshold;
				int base = offset * 10;
				if (this.fallTimer < (this.bonusBase + base) * 3)
					this.fallTimer = (this.bonusBase + base) * 3;
			}
		}
	}

	/**
	 * Estimates the attack of a var1-step chain from the current match score and lines: each step
	 * from 1 to var1 − 1 adds 40 cells' worth of score at that step's multiplier, and steps at or
	 * above lockCount convert new score to attack by fallAmount, keeping the remainder, with a
	 * minimum of 1 while gridState's total is positive.
	 */
	public final int estimateChains(int var1) {
		int my;
		int var6;
		int var7;
		int var4 = 0;
		my = this.gameState.gridState.total();
		var6 = this.gameState.matchState.getScore();
		var7 = this.gameState.matchState.lines;

		for (int var5 = 1; var5 < var1; ++var5) {
			int var8;
			if (var5 > 24) {
				var8 = 24;
			} else {
				var8 = var5;
			}

			int var2 = this.gameState.spawnState.levelTable[var8 - 1][this.gameState.chainController.feverMode ? 1 : 0];
			if (var2 > 31968) {
				var2 = 31968;
			}

			if (var2 < 32) {
				var2 = 32;
			}

			var6 += (var2 * 40) >> 5;
			// Example: a multiplier entry of 32 adds 40 × 32 >> 5 = 40 points for that step.
			if (this.gameState.spawnState.lockCount <= var8) {
				var2 = var6 - var7;
				int var3 = var2 / this.gameState.spawnState.fallAmount;
				if (var3 == 0 && my > 0) {
					var3 = 1;
				}

				var7 = var6 - var2 % this.gameState.spawnState.fallAmount;
				var4 += var3;
			}
		}

		return var4;
	}

	/**
	 * Copies the field into comboTable and seeds cellFlags with chainController.fallCandidates,
	 * flipping each index's row: 14 × 8 + 3 = 115 becomes 11. Only those cells are relinked.
	 */
	public final void loadStaticField() {
		int var2;
		int var3;

		FieldGrid grid = this.gameState.comboTable;
		this.copyFieldFrom(grid);
		grid.count = this.gameState.chainController.candidateCount;
		for (int i = 0; i < this.gameState.chainController.candidateCount; ++i) {
			var2 = this.gameState.chainController.fallCandidates[i];
			var3 = (15 - (var2 >> 3) << 3) + (var2 & 7);
			grid.cellFlags[i] = var3;
			grid.cells[var3].checkConnections();
		}
	}

	/**
	 * Copies the field into comboTable, settles it, then relinks and lists every non-empty cell of
	 * type 5 or less in rows 1 to 13 so the next group scan covers the whole field.
	 */
	public final void loadFieldFromBoard() {
		FieldGrid grid = gameState.comboTable;
		copyFieldFrom(grid);
		settleVirtualBoard();
		grid.count = 0;
		for (int idx = 8; idx < 112; idx++) {
			CellState cell = grid.cells[idx];
			if (!(cell.getState() == 0 || cell.getType() > 5)) {
				cell.checkConnections();
				grid.cellFlags[grid.count++] = cell.extra;
			}
		}
	}

	/**
	 * Resolves the chain on comboTable: clears every listed group of at least minChain cells, adds
	 * one to gameState.lastMoveY per step that cleared something, and lets settleVirtualBoard drop
	 * cells, repeating until a step clears nothing or nothing falls.
	 */
	public final void settleDrops() {
		FieldGrid grid = gameState.comboTable;
		boolean found;
		do {
			clearVisited();
			found = false;
			for (int i = 0; i < grid.count; i++) {
				int idx = grid.cellFlags[i];
				CellState cell = grid.cells[idx];
				if (visitedFlags[idx] == 0 && cell.flags != 0) {
					stackCells[0] = cell;
					visitedFlags[idx] = 1;

					int count = 1;
					for (int g = 0; g < count; g++) {
						CellState cur = stackCells[g];
						if ((cur.flags & 1) != 0) {
							count = markStackCell((CellState) cur.neighbors[0],
									count);
						}
						if ((cur.flags & 2) != 0) {
							count = markStackCell(
									(CellState) cur.neighbors[1], count);
						}
						if ((cur.flags & 4) != 0) {
							count = markStackCell(
									(CellState) cur.neighbors[2], count);
						}
						if ((cur.flags & 8) != 0) {
							count = markStackCell(
									(CellState) cur.neighbors[3], count);
						}
					}

					if (count >= gameState.spawnState.minChain) {
						clearCellGroup(count);
						found = true;
					}
				}
			}
			if (!found) {
				return;
			}
			this.gameState.lastMoveY++;
		} while (settleVirtualBoard());
	}

	// The names the state machine and MainController call these by.
	public final void start(int mode, int rule, int level, int type, int characterId, boolean noDead4,
			FallState spawn, int water, int player) {
		initialize(mode, rule, level, type, characterId, noDead4, spawn, water, player);
	}

	public final void tick() { thinkStep(); }

	public final void updateControl() { adjustCursorMove(); }

	public final boolean isReady() { return pickResult(); }

	public final boolean isBusy() { return phase != 0; }

	public final void setPhase(int phase) { this.phase = phase; }

	public final void setPose(int mode) { updateStrategy(mode); }

	public final void setChainPose(int fallSpeed, boolean slowDown) { updateSpeed(fallSpeed, slowDown); }

	public final void startChainCheck() { settleDrops(); }

	public final void startChainCheckSpecial() { settleAll(); }

	public final int countChain(int chains) { return estimateChains(chains); }

	public final void onLand() { loadFieldFromBoard(); }

	public final void onLandSpecial() { loadFieldBlocks(); }

	/**
	 * Advances the search by a slice: phases 1 and 2 prepare the piece, phase 3 moves to the next
	 * column and rotation that placePiece accepts, and phase 4 simulates and records it before
	 * returning to phase 3. Without rule bit 4096 one candidate is simulated per call, with it
	 * seven. When all columns are done it sets phase 0 and resultReady.
	 */
	public final void thinkStep() {
		QueueSlot slot;

		if (!gameState.levelEnabled) {
			return;
		}

		slot = new QueueSlot(this);

		for (;;) {
			switch (phase) {
			case 0: // Idle phase
				return;
			case 1: // Initialization phase
				forceFlag = false;
				isSecondPass = false;
				frameCounter = 0;
				phase = 2;
				// bestMatch is the longest chain the unplaced board already offers, measured once
				// per cycle on boardB.
				if (hasRule(32) && !hasDropped) {
					CellState.copyCells(this.boardA, this.boardB);
					evaluateChainBonus();
					bestMatch = bestRensa;
				}
				// fallthrough
			case 2: // Activate phase, init piece and scan columns for
					// candidates
				applyPattern(pieceInfos[isSecondPass ? 1 : 0]);
				rotationStep = 0;
				cursorColumn = 1;
				phase = 3;
				// fallthrough
			case 3: { // Placement phase, try to drop in the current candidate
					// column
				if (hasRule(4096)) {
					// frameCounter counts candidates simulated in this call; phase 4 increments
					// it.
					if (frameCounter >= 7) {
						frameCounter = 0;
						return;
					}
				} else if (frameCounter > 0) {
					frameCounter = 0;
					return;
				}

				CellState[] field = this.boardA;
				boolean guided = false;
				// Guide mode, only with garbagePlan 0 outside feverMode: look for a column where
				// the tweakB mask still covers an empty cell, first in columns 1 to 3, then in
				// columns 4 to 6.
				if (modeCode != 0) {
					modeCode = 1;

					int[] bonusMask = tweakB;

					if (garbagePlan == 0 && !hasDropped) {
						boolean guideRowFull = true;
						// If all six guide entries of row 1 (indices 9 to 14) are set, columns 4
						// to 6 are searched left to right, otherwise right to left.
						for (int i = 0; i < 6; i++) {
							if (bonusMask[i + 9] == 0) {
								guideRowFull = false;
							}
						}

						// look for a guide cell that is still empty
						search: {
							for (int col = 1; col <= 3; col++) {
								boolean nearbyBlocked = false;
								if (col < 3) {
									for (int probe = 3; probe > col; probe--) {
										// Index probe + 96 is row 12 of column probe; a filled
										// cell there between the guide column and column 3 rules
										// that column out.
										if (field[probe + 96].getState() != 0) {
											nearbyBlocked = true;
											break;
										}
									}
								}
								if (!nearbyBlocked) {
									for (int row = 1; row <= 12; row++) {
										int idx = (row << 3) + col;
										if (bonusMask[idx] != 0 && field[idx].getState() == 0) {
											cursorColumn = col;
											guided = true;
											break search;
										}
									}
								}
							}
							if (guideRowFull) {
								for (int col = 4; col <= 6; col++) {
									// For pieces wider than two cells, column 5 is used only when
									// row 11 and row 10 of that column (col + 88 and col + 80) are
									// empty.
									if (pieceShape == 2 || col != 5
											|| field[col + 88].getState() == 0 && field[col + 80].getState() == 0) {
										boolean nearbyBlocked = false;
										if (col > 4) {
											for (int probe = 4; probe < col; probe++) {
												if (field[probe + 96].getState() != 0) {
													nearbyBlocked = true;
													break;
												}
											}
										}
										if (!nearbyBlocked) {
											for (int row = 1; row <= 12; row++) {
												int idx = (row << 3) + col;
												if (bonusMask[idx] != 0 && field[idx].getState() == 0) {
													cursorColumn = col;
													// Wider pieces span cursorColumn and the next, so
													// the cursor moves one left to cover the guide
													// column.
													if (pieceShape != 2) {
														cursorColumn--;
													}
													guided = true;
													break search;
												}
											}
										}
									}
								}
							} else {
								for (int col = 6; col >= 4; col--) {
									if (pieceShape == 2 || col != 5
											|| field[col + 88].getState() == 0 && field[col + 80].getState() == 0) {
										boolean nearbyBlocked = false;
										if (col > 4) {
											for (int probe = 4; probe < col; probe++) {
												if (field[probe + 96].getState() != 0) {
													nearbyBlocked = true;
													break;
												}
											}
										}
										if (!nearbyBlocked) {
											for (int row = 1; row <= 12; row++) {
												int idx = (row << 3) + col;
												if (bonusMask[idx] != 0 && field[idx].getState() == 0) {
													cursorColumn = col;
													if (pieceShape != 2) {
														cursorColumn--;
													}
													guided = true;
													break search;
												}
											}
										}
									}
								}
							}
						}
						if (guided) {
							modeCode = 2;
						}
					}
				}

				// A guided placement is stored straight in results[0] with a fixed score of
				// 100,000 and ends the search.
				if (guided) {
					rotationStep = 1;
					placePiece();
					results[0].locked = true;
					results[0].state = 100000;
					if (rotationMode != 0) {
						results[0].chainCount = colorPlan[0] + 1;
					} else {
						results[0].chainCount = 1;
					}
					results[0].timer = (pivotRow << 3) + pivotColumn;
					results[0].dropCount = simulateChain(slot, false);
				} else {
					rotationStep++;
					// Two-cell pieces: steps 2 and 4 at column 6 would need column 7, and steps 3
					// and 4 of a one-colour piece repeat earlier shapes; either case jumps past
					// maxMoves so the column is finished.
					switch (pieceShape) {
					case 2:
						if ((this.cursorColumn == 6 && (this.rotationStep == 2 || this.rotationStep == 4))
								|| (this.colorPlan[0] == this.colorPlan[1] && this.rotationStep >= 3)) {
							this.rotationStep = this.maxMoves + 1;
						}
						break;
					// Three-cell pieces skip step 2 and 4 when all colours match, step 3 when only
					// the first two match, and step 4 otherwise.
					case 3:
						if (this.colorPlan[0] == this.colorPlan[1]
								&& this.colorPlan[0] == this.colorPlan[2]) {
							if (this.rotationStep == 2 || this.rotationStep == 4) {
								this.rotationStep++;
							}
						} else if (this.colorPlan[0] == this.colorPlan[1]) {
							if (this.rotationStep == 3) {
								this.rotationStep++;
							}
						} else if (this.rotationStep == 4) {
							this.rotationStep++;
						}
						break;
					default:
						break;
					}
					if (rotationStep <= maxMoves) {
						if (placePiece()) {
							// The three per-candidate scores are cleared so recordResult sees only
							// this candidate's values.
							resultsA[0].state = -100000000;
							resultsA[0].locked = false;
							resultsA[1].state = -100000000;
							resultsA[1].locked = false;
							resultsA[2].state = -100000000;
							resultsA[2].locked = false;
							phase = 4;
							break;
						}
						continue;
					}
					rotationStep = 0;
					cursorColumn++;
					if (cursorColumn <= cursorRange) {
						continue;
					}
					// End of the second pass: return to the first piece on boardA and continue its
					// sweep from the saved candidate.
					if (isSecondPass) {
						isSecondPass = false;
						countFieldCells(this.boardA);
						applyPattern(pieceInfos[isSecondPass ? 1 : 0]);
						rotationStep = savedRotation;
						cursorColumn = savedColumn;
						continue;
					}
				}
				phase = 0;
				resultReady = true;
				continue;
			}
			case 4: // Chain phase, settle the board and process chain clears
				break;
			default:
				continue;
			}

			// Rule 10 with task mode 5 runs the chain directly and notes whether the cell at
			// testPos is cleared; a hit is recorded as forced in results[1].
			if (GameContext.slotStore.getRule() == 10) {
				if (useTestFlag) {
					int offset = 0;
					boolean matched = false;
					boolean cleared;
					do {
						clearVisited();
						cleared = false;
						for (int i = 0; i < cellListCount; i++) {
							int cellIdx = cellOrder[i];
							CellState cell = boardB[cellIdx];
							if (visitedFlags[cellIdx] == 0 && cell.flags != 0) {
								stackCells[0] = cell;
								visitedFlags[cellIdx] = 1;

								int count2 = 1;
								for (int g = 0; g < count2; g++) {
									CellState cur = stackCells[g];
									if ((cur.flags & 1) != 0) {
										count2 = markStackCell(
												(CellState) cur.neighbors[0],
												count2);
									}
									if ((cur.flags & 2) != 0) {
										count2 = markStackCell(
												(CellState) cur.neighbors[1],
												count2);
									}
									if ((cur.flags & 4) != 0) {
										count2 = markStackCell(
												(CellState) cur.neighbors[2],
												count2);
									}
									if ((cur.flags & 8) != 0) {
										count2 = markStackCell(
												(CellState) cur.neighbors[3],
												count2);
									}
								}

								if (count2 >= gameState.spawnState.minChain) {
									for (int ci = 0; ci < count2; ci++) {
										CellState cur = stackCells[ci];
										cur.setState(0);
										cur.flags = 0;

										if (testPos == cur.extra) {
											matched = true;
											break;
										}
										replaceState(cur, 6, 0);
									}
									cleared = true;
								}
							}
						}
						if (!cleared) {
							break;
						}
						offset++;
					} while (settleBoard());
					chainCount = offset;
					if (matched) {
						recordResult(true);
					} else {
						scoreField();
						recordResult(false);
					}
				} else {
					QueueSlot slot2 = new QueueSlot(this);
					chainCount = simulateChain(slot2, false);
					boolean forceHandled;
					if (chainCount > 0) {
						resultsA[1].locked = true;
						resultsA[1].state = slot2.value;

						// A chain that meets the task's chain target is recorded as forced.
						if (GameContext.dataLoader.checkChainTarget(gameState.playerIndex,
								chainCount)) {
							recordResult(true);
							forceHandled = true;
						} else {
							forceHandled = false;
						}
					} else {
						forceHandled = false;
					}
					if (!forceHandled) {
						scoreField();
						recordResult(false);
					}
				}
			} else {
				specialFlag = false;
				chainCount = simulateChain(slot, false);
				if (chainCount != 0) {
					// A chain that leaves the checked top cells filled still counts, but forceFlag
					// makes recordResult store it unlocked.
					updateGarbageFlag();
					if (this.hasRule(1024)) {
						checkSpecialFlag();
					}
					if (!isSecondPass) {
						resultsA[1].locked = true;
						resultsA[1].state = slot.value;
					} else {
						resultsA[2].locked = true;
						resultsA[2].state = slot.value;
					}
				} else if (!updateGarbageFlag()) {
					// No chain and no filled top cells: under rule bit 4096 the next piece is
					// tried on this board before anything is scored, and every outcome is credited
					// to the saved placement.
					if (!isSecondPass && hasRule(4096)) {
						isSecondPass = true;
						savedColumn = cursorColumn;
						savedRotation = rotationStep;
						savedShape = rotationMode != 0 ? colorPlan[0] + 1 : rotationStep;
						savedPos = (pivotRow << 3) + pivotColumn;
						CellState.copyCells(boardB, boardC);
						countFieldCells(boardC);
						phase = 2;
						continue;
					}
					scoreField();
				}
				// With forceFlag set and no chain, recordResult drops the candidate.
				recordResult(false);
			}
			// Returning to phase 3 with a raised count makes the next loop pass end the call,
			// unless rule bit 4096 allows more.
			frameCounter++;
			phase = 3;
		}
	}

	/**
	 * Chooses the move once the search is done. Returns false while busy, and restarts the cycle
	 * with updateStrategy(2) when no result is pending. Otherwise picks a results index by rule
	 * (task checks for rule 10, the marked-cell test for rule 3, a longer weighing of attack,
	 * chain length and fullness under rule bits 4096 or 32 outside feverMode, chooseDepth for the
	 * rest), decodes it into the target fields and returns true.
	 */
	public final boolean pickResult() {
		if (phase != 0) {
			return false;
		}
		if (!resultReady) {
			updateStrategy(2);
			return false;
		}

		int mode = GameContext.slotStore.getRule();
		int best;
		// break decided keeps best, break usePlan takes plan, and break useBest takes
		// findBestValidPlan(1).
		decided: {
			int plan;
			usePlan: {
				useBest: {
					if (mode != 3) {
						switch (mode) {
						case 10:
							if (results[1].locked) {
								best = 1;
								break decided;
							}
							// Rule 10 falls back to the best-scoring chain when 12 or fewer cells
							// are empty or the task mode is 4, otherwise to results[0].
							if (emptyCellTotal <= 12
									|| GameContext.dataLoader.getCurrentTask().getMode() == 4) {
								break useBest;
							}
							break;
						case 11:
							best = chooseDepth();
							break decided;
						default:
							if (hasRule(4128) && !gameState.chainController.feverMode) {
								int mode1 = GameContext.slotStore.getRule();
								if (modeCode != 2) {
									if (gameState.hasDisplayFlag(24) && results[1].locked) {
										best = 1;
										break decided;
									}
									int colorTotal = this.gameState.gridState.total();
									int level;
									int end;
									// Finds the highest-scoring locked chain, capped at hurryDepth
									// + 2 under rule bit 4.
									if (hasRule(4) && 17 > hurryDepth + 2) {
										end = hurryDepth + 2;
										level = 3;
									} else {
										level = 3;
										end = 17;
									}
									int bestState = 0;
									int bestLevel = 0;
									do {
										if (results[level].locked
												&& bestState < results[level].state) {
											bestState = results[level].state;
											bestLevel = level;
										}
									} while (++level <= end);
									// Rule 0 prefers the shortest chain worth at least 60, falling
									// back to the highest-scoring one.
									if (mode1 != 0
											|| (plan = findLevelTarget()) == 0) {
										plan = bestLevel;
									}
									int selectedScore = results[plan].state;
									int selectedChain = results[plan].dropCount;
									this.computeThreatLevel();
									int bestRepeat = colorTotal == 0 ? 0 : 1;
									if (gameState.chainController.feverMode) {
										bestRepeat = 0;
									}
									if (gameState.speedParams.step == 0) {
										bestRepeat = 0;
									}
									if (gameState.speedParams.getProgress() <= 50) {
										bestRepeat = 0;
									}
									if (this.gameState.hasDisplayFlag(66)) {
										bestRepeat = 0;
									}
									int depthCap = this.maxDepth;
									if (mode1 == 11 && depthCap > 3) {
										depthCap = 3;
									}
									// Under threat: fire the selected chain when it meets
									// desiredGarbage; else the meeting chain with the best trigger
									// left; else one meeting desiredGarbage minus what the centre
									// column can still take (minPerColor × 3, e.g. 12 for a value
									// of 4); then fallbacks based on remaining time.
									if (this.garbagePlan > 0) {
										if (selectedScore >= this.desiredGarbage) {
											break usePlan;
										}
										best = findPlanByScore(this.desiredGarbage, 15);
										if (best != 0) {
											break decided;
										}
										if (this.garbagePlan >= 2) {
											int potential = this.minPerColor * 6 >> 1;
											if (this.desiredGarbage > potential) {
												best = findPlanByScore(
														this.desiredGarbage - potential, 15);
												if (best != 0) {
													break decided;
												}
											}
										}
										if (bestRepeat != 0 && !this.hasRule(512)) {
											// getRemaining is raised to at least 1;
											// findFirstValidPlan then looks for chains of that
											// length or longer.
											int remaining = this.gameState.speedParams.getRemaining();
											if (remaining <= 0) {
												remaining = 1;
											}
											best = findFirstValidPlan(remaining);
											if (best != 0) {
												break decided;
											}
											if ((remaining <= 4 && colorTotal > 6)
													|| this.gameState.gridState.counts[this.gameState.chainController.feverMode ? 1
															: 0] >= 12
													|| this.garbagePlan >= 2) {
												best = findPlanByScore(0, 15);
												if (best != 0) {
													break decided;
												}
											}
										}
										if ((this.ruleFlags & 2) == 0
												&& (this.ruleFlags & 4) != 0) {
											if (this.sideCount >= 6) {
												best = findPlanByScore(0, 15);
												if (best != 0) {
													break decided;
												}
											}
										} else if (this.garbagePlan >= 2) {
											break usePlan;
										}
									} else {
										// Calm: fire the selected chain when the field is fairly
										// full (42 or fewer empties outside feverMode, 9 or fewer
										// in rule 11) and it meets desiredGarbage.
										if (mode1 != 11 ? this.emptyCellTotal <= 42
												&& !this.hasDropped && this.desiredGarbage <= selectedScore
												: this.emptyCellTotal <= 9 && this.desiredGarbage <= selectedScore) {
											break usePlan;
										}
										if (bestRepeat != 0
												&& (this.gameState.gridState.offsets[0] > 0 || this.gameState.gridState.counts[0] > 0)) {
											int remaining = this.gameState.speedParams.getRemaining();
											if (remaining <= 0) {
												remaining = 1;
											}
											if (!this.hasRule(512) && remaining <= 2) {
												best = this.findFirstValidPlan(remaining);
												if (best != 0) {
													break decided;
												}
											}
										}
									}
									// Chooses between firing the selected chain (usePlan), keeping
									// results[2] (a chain with the next piece) and results[0]:
									// fire when the chain is long against depthCap, baseDepth or 7
									// while the field fills, unless results[2] offers a chain at
									// least as long.
									int nextChain = selectedChain + 1;
									keepSecond: {
										if (this.bestMatch <= nextChain) {
											if (selectedChain >= depthCap) {
												if (this.garbagePlan == 0 && this.hasRule(4)) {
													break usePlan;
												}
												if (this.emptyCellTotal <= 30 || this.garbagePlan != 0) {
													if (this.results[2].dropCount < selectedChain) {
														break usePlan;
													}
													break keepSecond;
												}
											}
											if (selectedChain >= this.baseDepth && this.emptyCellTotal <= 24) {
												if (this.results[2].dropCount < selectedChain) {
													break usePlan;
												}
												break keepSecond;
											}
										}
										if (selectedChain >= 7 && this.emptyCellTotal <= 30) {
											if (this.results[2].dropCount < selectedChain) {
												break usePlan;
											}
										} else if (selectedChain >= depthCap && this.emptyCellTotal <= 30) {
											if (this.results[2].dropCount < selectedChain) {
												break usePlan;
											}
										} else {
											// When the trigger available before this piece is
											// clearly longer than what results[0] or results[2]
											// keep, take the chain of length 1 to 3 (indices 3 to
											// 5) that leaves the longest trigger, if it keeps
											// bestMatch or beats the selected chain and
											// results[0].
											if (this.bestMatch >= this.baseDepth + 1
													&& this.bestMatch > this.results[0].bonus + 1
													&& this.bestMatch > this.results[2].bonus + 1
													&& this.bestMatch > this.results[2].dropCount) {
												best = findPlanByScore(0, 3);
												if (this.results[best].bonus >= this.bestMatch
														|| this.results[best].bonus >= selectedChain
																&& this.results[best].bonus > this.results[0].bonus) {
													break decided;
												}
												if (nextChain >= this.bestMatch) {
													break usePlan;
												}
												if (this.results[2].dropCount >= this.bestMatch) {
													break keepSecond;
												}
											}
											// With more than 12 empties, build on with results[0].
											if (this.emptyCellTotal > 12) {
												best = 0;
												break decided;
											}
											if (this.results[2].dropCount < selectedChain) {
												break usePlan;
											}
										}
									}
									// Remaining cases keep results[2].
									best = 2;
									break decided;
								}
								break;
							}
							best = chooseDepth();
							break decided;
						}
					} else if (modeCode != 2) {
						// Rule 3: a locked forced result wins; otherwise check whether the first
						// state-14 cell in row 1 has an open colour group to its left, above or to
						// its right.
						if (results[1].locked) {
							best = 1;
							break decided;
						}
						computeThreatLevel();

						CellState[] field = boardA;

						boolean hasStandardGarbage;

						int col = 0;
						// only the first marked cell in the bottom row is checked
						id: while (true) {
							if (col < 6) {
								col++;
								int idx = col + 8;
								if (field[idx].getState() != 14) {
									continue;
								}

								// Directions 0 to 2 of neighborOffsets are left, above and right;
								// linkIdx = idx + dx + 8 × dy.
								for (int dir = 0; dir < 3; dir++) {
									int linkIdx = neighborOffsets[dir][0] + idx
											+ neighborOffsets[dir][1] * 8;

									CellState linkedCell = field[linkIdx];
									int linkState = linkedCell.getState();

									if (linkState != 0 && linkState <= 5) {
										stackCells[0] = linkedCell;
										visitedFlags[linkIdx] = 1;

										int count = 1;
										boolean hasBlocker = false;
										for (int si = 0; si < count; si++) {
											CellState cell = stackCells[si];
											if ((cell.flags & 1) != 0) {
												count = markStackCell(
														(CellState) cell.neighbors[0],
														count);
											} else if (cell.neighbors[0]
													.getState() == 0) {
												hasBlocker = true;
											}
											if ((cell.flags & 2) != 0) {
												count = markStackCell(
														(CellState) cell.neighbors[1],
														count);
											} else if (cell.neighbors[1]
													.getState() == 0) {
												hasBlocker = true;
											}
											if ((cell.flags & 4) != 0) {
												count = markStackCell(
														(CellState) cell.neighbors[2],
														count);
											} else if (cell.neighbors[2]
													.getState() == 0) {
												hasBlocker = true;
											}
											if ((cell.flags & 8) != 0) {
												count = markStackCell(
														(CellState) cell.neighbors[3],
														count);
											} else if (cell.neighbors[3]
													.getState() == 0) {
												hasBlocker = true;
											}
										}

										if (hasBlocker) {
											hasStandardGarbage = true;
											break id;
										}
									}
								}
							}
							hasStandardGarbage = false;
							break;
						}

						// With no open neighbour group the best-scoring chain is taken; otherwise
						// results[0].
						if (!hasStandardGarbage) {
							break useBest;
						}
						plan = 0;
						break usePlan;
					}
					best = 0;
					break decided;
				}
				plan = findBestValidPlan(1);
			}
			best = plan;
		}
		// timer 0 marks a slot never filled, since a stored pivot always has a column of at least
		// 1; the last filled slot is used instead.
		if (results[best].timer == 0) {
			for (int i = 0; i < 18; i++) {
				if (results[i].timer != 0) {
					best = i;
				}
			}
		}
		// chainCount − 1 is the rotation (or colour), timer & 7 the pivot column and 15 − (timer
		// >> 3) the pivot row in game rows; example: timer 4 × 8 + 3 = 35 gives column 3, row 11.
		targetColumn = results[best].chainCount - 1;
		targetRotation = results[best].timer & 0x7;
		targetRow = 15 - (results[best].timer >> 3);
		// results[2] means building with the next piece, so no chain is expected now.
		if (best != 2) {
			this.targetRensa = results[best].dropCount;
		} else {
			this.targetRensa = 0;
		}
		if (DebugLog.enabled && this.targetRensa > 0) {
			DebugLog.log("(DBG)CPU思考:点火!!,iSetRensa="
					+ this.targetRensa
					+ " : PuyoThinkData#puyoThinkGetResult()");
		}
		// With every slot empty, aim for column 3 (2 in rule 11), rotation 0 and row 15.
		if (this.results[best].timer == 0) {
			this.targetColumn = 0;
			if (mode == 11) {
				this.targetRotation = 2;
			} else {
				this.targetRotation = 3;
			}
			this.targetRow = 15;
			this.targetRensa = 0;
		}
		if (this.targetRensa != 0 && this.hasSticky) {
			this.hasSticky = false;
		}
		if (gameState.chainController.feverMode) {
			this.ticksSinceMove++;
		}
		if (this.fallTimer > 0) {
			this.fallTimer--;
		}
		moveDone = true;
		resultReady = false;
		return true;
	}

	/**
	 * Called each frame to steer the falling piece toward targetRotation (its column) and
	 * targetColumn (its rotation) by setting moveController flags: 2 or 1 to shift, 32 or 16 to
	 * rotate, 8 when below the waits or far above the target. Under rule bit 8192 it may instead
	 * hold the current column and rotation as the target.
	 */
	public final void adjustCursorMove() {
		LinkGroup[] groups = this.gameState.cursor.pieces;
		int checkIndex = 0;
		LinkGroup data = groups[0];
		PositionData[] co = data.cells;
		int numCos = data.mode >> 4;
		this.gameState.moveController.clearState();
		if (this.retryTimer > 0) {
			this.retryTimer--;
		}
		int mode = GameContext.slotStore.getRule();
		PositionData[] current = this.gameState.cursor.pieces[0].cells;
		// Rule bit 8192 with display flag 4 clear: holding applies when the other side has more
		// pending than its centre column can take (6 per empty cell) and, in rule 3, when no
		// state-14 cell remains in the bottom row; flags 34 are then issued every third call.
		if (hasRule(8192) && !gameState.hasDisplayFlag(4)) {
			boolean doit;
			if (gameState.hasDisplayFlag(2)) {
				PlayerData opponent = GameContext.stages[1 - gameState.playerIndex];
				PuyoThinkData opponentThink = opponent.animation;
				int opponentMode = GameContext.slotStore.getRule();
				int[] checkYet = new int[6];
				for (; checkIndex < 6; checkIndex++) {
					checkYet[checkIndex] = -1;
				}
				int lowHeight;
				if (opponentMode == 11) {
					for (int i = 3; i < 9; i++) {
						for (int j = 1; j <= 3; j++) {
							// Empty cells per column over block rows 3 to 8 (rule 11) or 3 to 14,
							// starting from −1 like countFieldCells.
							if (opponentThink.gameState.chainController.blocks[(i << 3) + j].getState() == 0) {
								checkYet[j - 1]++;
							}
						}
					}
					lowHeight = checkYet[1];
				} else {
					for (int i = 3; i <= 14; i++) {
						for (int j = 1; j <= 6; j++) {
							if (opponentThink.gameState.chainController.blocks[(i << 3) + j].getState() == 0) {
								checkYet[j - 1]++;
							}
						}
					}
					lowHeight = checkYet[2];
					if (!opponentThink.gameState.hasDisplayFlag(4096) && checkYet[3] < lowHeight) {
						lowHeight = checkYet[3];
					}
				}
				if (opponent.gridState.counts[0] > lowHeight * 6) {
					doit = true;
				} else {
					doit = false;
				}
			} else {
				doit = false;
			}
			if (mode == 3) {
				int c = 0;
				while (true) {
					if (c >= 6) {
						doit = true;
						break;
					}
					// blocks index c + 113 is row 14, columns 1 to 6, in the game's flipped rows,
					// i.e. think-board row 1.
					if (gameState.chainController.blocks[c + 113].getState() == 14) {
						doit = false;
						break;
					}
					c++;
				}
			}
			if (doit) {
				this.targetRotation = current[0].fieldY;
				this.targetColumn = gameState.cursor.rotation;
				if (this.retryTimer == 0) {
					this.gameState.moveController.addFlags(34);
					this.retryTimer = 3;
				}
				return;
			}
		}
		computeThreatLevel();
		int mySpeedVarA, mySpeedVarB;
		// Under threat both waits scale by speedMultiplier percent; example: speedBase 20,
		// fallTimer 10 and multiplier 50 give (20 + 5) × 50 / 100 = 12.
		if (this.garbagePlan > 0) {
			mySpeedVarA = (this.speedBase + (this.fallTimer >> 1))
					* this.speedMultiplier / 100;
			mySpeedVarB = this.speedLimit * this.speedMultiplier / 100;
		} else {
			mySpeedVarA = this.speedBase + (this.fallTimer >> 1);
			mySpeedVarB = this.speedLimit;
		}
		if (this.modeCode == 2) {
			mySpeedVarA = 0;
			mySpeedVarB = 0;
		}
		// maxWait grows by one per call until it passes mySpeedVarA; the final flag 8 waits for
		// that.
		if (mySpeedVarA > this.maxWait) {
			this.maxWait++;
		}
		// waitCounter increments on every call; moves are held while it is below mySpeedVarB, the
		// target row is 6 or more and the centre column value is at least 4.
		if (mySpeedVarB > this.waitCounter++ && this.targetRow >= 6
				&& this.minPerColor >= 4) {
			return;
		}
		// speedY is compared with targetRow and fieldY with the target column throughout this
		// method.
		if (this.targetRow + 1 < co[0].speedY && this.targetRow > 4) {
			this.gameState.moveController.addFlags(8);
		}
		boolean checkCollision;
		if (this.targetRotation > co[0].fieldY) {
			this.gameState.moveController.addFlags(2);
			// For pieces of up to three cells outside rule bit 1, a filled boardA cell beside any
			// piece cell in the moving direction sets checkCollision, which lets rotation start;
			// matching column or a four-cell piece sets it too.
			if (numCos <= 3 && !hasRule(1)) {
				checkCollision = false;
				for (int i = 0; i < numCos; i++) {
					int col = co[i].fieldY + 1;
					CellState cell = this.boardA[(co[i].speedY << 3) + col];
					if (cell.getState() != 0) {
						checkCollision = true;
					}
				}
			} else {
				checkCollision = false;
			}
		} else {
			checkCollision = false;
		}
		if (this.targetRotation < co[0].fieldY) {
			this.gameState.moveController.addFlags(1);
			if (numCos <= 3 && !hasRule(1)) {
				for (int i = 0; i < numCos; i++) {
					int col = co[i].fieldY - 1;
					CellState cell = this.boardA[(co[i].speedY << 3) + col];
					if (cell.getState() != 0) {
						checkCollision = true;
					}
				}
			}
		}
		if (targetRotation == co[0].fieldY || numCos == 4) {
			checkCollision = true;
		}
		int cz = gameState.cursor.rotation;
		if (data.mode != 65) {
			if (targetColumn != cz && checkCollision) {
				// colorLinkTable maps current to target rotation: 1 issues flag 32 and 2 flag 16;
				// example: from 0 to 3 gives 2.
				int cursorMove = colorLinkTable[cz][targetColumn];
				if (cursorMove == 1) {
					this.gameState.moveController.addFlags(32);
				} else if (cursorMove == 2) {
					this.gameState.moveController.addFlags(16);
				}
			}
			// Until both rotation and column match, the hold counter restarts and the final flag
			// waits.
			if (targetColumn != cz
					|| this.targetRotation != co[0].fieldY) {
				this.waitCounter = 0;
				return;
			}
			this.moveDone = false;
			if (mySpeedVarA > this.maxWait) {
				return;
			}
		} else {
			// Mode 65 cycles colours: distance is the forward count from the current colour
			// (fieldX) to targetColumn, and up to half of colorCount issues 32, more issues 16.
			// Example: 4 colours, current 3, target 1 gives 2, so 32.
			if (targetColumn != co[0].fieldX) {
				int distance = targetColumn > co[0].fieldX ? targetColumn - co[0].fieldX
						: gameState.cursor.colorSource.colorCount - co[0].fieldX + targetColumn;
				if (distance <= gameState.cursor.colorSource.colorCount >> 1) {
					gameState.moveController.addFlags(32);
				} else {
					gameState.moveController.addFlags(16);
				}
				this.retryTimer = 1;
			}
			if (targetColumn != co[0].fieldX
					|| this.targetRotation != co[0].fieldY) {
				this.waitCounter = 0;
				return;
			}
			this.moveDone = false;
			if (mySpeedVarA > this.maxWait) {
				return;
			}
		}
		this.gameState.moveController.addFlags(8);
	}

	/**
	 * Rule 8 counterpart of settleDrops on comboTable: clears groups of minChain or more (emptying
	 * only state-6 neighbours), counts each step in lastMoveY, then settles columns toward row
	 * fieldTimers.level like dropColumns, repeating while anything moved.
	 */
	public final void settleAll() {
		FieldGrid grid = gameState.comboTable;
		boolean settled;
		do {
			clearVisited();
			boolean found = false;
			for (int i = 0; i < grid.count; i++) {
				int cellIdx = grid.cellFlags[i];
				CellState cell = grid.cells[cellIdx];
				if (visitedFlags[cellIdx] == 0 && cell.flags != 0) {
					stackCells[0] = cell;
					visitedFlags[cellIdx] = 1;

					int count = 1;
					for (int g = 0; g < count; g++) {
						CellState cur = stackCells[g];
						if ((cur.flags & 1) != 0) {
							count = markStackCell((CellState) cur.neighbors[0],
									count);
						}
						if ((cur.flags & 2) != 0) {
							count = markStackCell(
									(CellState) cur.neighbors[1], count);
						}
						if ((cur.flags & 4) != 0) {
							count = markStackCell(
									(CellState) cur.neighbors[2], count);
						}
						if ((cur.flags & 8) != 0) {
							count = markStackCell(
									(CellState) cur.neighbors[3], count);
						}
					}

					if (count >= gameState.spawnState.minChain) {
						clearGroupFlags(count);
						found = true;
					}
				}
			}
			if (!found) {
				return;
			}
			gameState.lastMoveY++;
			int[] columns = new int[8];
			FieldGrid grid2 = gameState.comboTable;
			int bottom = gameState.fieldTimers.level;
			int baseIdx = (bottom << 3) + 0;
			for (int col = 0; col < 8; col++) {
				columns[col] = baseIdx + col;
			}
			grid2.count = 0;
			boolean drop = false;
			for (int col = 1; col < 7; col++) {
				for (int row = bottom; row > 0; row--) {
					int idx = (row << 3) + col;
					CellState cell2 = grid2.cells[idx];
					if (cell2.getState() != 0 && cell2.getState() != 7) {
						CellState target = grid2.cells[columns[col]];
						if (cell2.neighbors[1].getState() == 0
								&& row != bottom) {
							target.setState(cell2.getState());
							cell2.setState(0);
							columns[col] -= 8;
							if (target.getState() <= 5) {
								cell2.propagateFlags();
								target.checkConnections();
								grid2.cellFlags[grid2.count++] = target.extra;
								drop = true;
							}
						} else {
							columns[col] -= 8;
						}
					}
				}
			}
			settled = drop;
		} while (settled);
	}

	/**
	 * Copies the field into comboTable without settling and lists every non-empty cell of type 5
	 * or less among indices 0 to 103 (rows 0 to 12), relinking each.
	 */
	public final void loadFieldBlocks() {
		FieldGrid grid = gameState.comboTable;
		copyFieldFrom(grid);
		grid.count = 0;
		for (int i = 0; i < 104; i++) {
			CellState cell = grid.cells[i];
			if (cell.getState() == 0 || cell.getType() > 5) {
				continue;
			}
			cell.checkConnections();
			grid.cellFlags[grid.count++] = cell.extra;
		}
	}
}
