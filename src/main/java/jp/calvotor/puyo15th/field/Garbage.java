/*
 * Keeps a player's garbage in two slots, each a settled count plus a pending offset, and moves
 * garbage between players. applyAttack either cancels pendingGarbage against this player's own
 * slots or hands it to spawn, which adds it to each active opponent's offset and tags that
 * opponent's extraCount. release clears the tag and, once no tags remain, folds offsets into
 * counts. Each sum passes through addClamped, which caps at GameContext.saveData.speedLimit but
 * lets negative values through.
 */
package jp.calvotor.puyo15th.field;

import jp.calvotor.puyo15th.app.context.GameContext;

public final class Garbage {

	public static final int[] GARBAGE_TIMES = new int[] {
		1440,
		720,
		360,
		180,
		30,
		6,
		1,
	};

	public int totalGarbage;
	public int pendingGarbage;
	public int dropCount;
	public int fallenCount;
	public int attackTotal;
	public int scoreBonus;
	public int extraCount;
	public int lastGarbage;
	public int lastRaw;
	public int dropLimit;
	public int columnIndex;
	private int column;
	private int row;
	private boolean triggered;

	private PlayerData player;
	/**
	 * Slot index per player; applyAttack takes the other slot as 1 minus this value, so entries
	 * are expected to be 0 or 1.
	 */
	public int[] pendingByPlayer;

	public int[] counts;
	public int[] offsets;
	public int[] clamped;

	//===============================================================

	public Garbage(PlayerData player) {
		super();
		this.player = player;
		pendingByPlayer = new int[2];

		counts = new int[2];
		offsets = new int[2];
		clamped = new int[2];
	}

	//---------------------------------------------------------------

	public final void setPosition(int pos) {
		// Column is in the low three bits and row in the rest, so pos 43 gives column (3 - 1) = 2
		// and row (5 - 3) = 2.
		column = (pos & 7) - 1;
		row = (pos >> 3) - 3;
	}

	public final boolean isTriggered() {
		return triggered;
	}

	public final void reset() {
		for (int i = 0; i < 2; i++) {
			pendingByPlayer[i] = 0;
		}
		for (int i = 0; i < 2; i++) {
			counts[i] = 0;
			offsets[i] = 0;
			clamped[i] = 0;
		}
		totalGarbage = 0;
		pendingGarbage = 0;
		dropCount = 0;
		fallenCount = 0;
		attackTotal = 0;
		scoreBonus = 0;
		extraCount = 0;
		column = 0;
		row = 0;
		lastGarbage = 0;
		lastRaw = 0;
		columnIndex = 0;
		triggered = false;
	}

	public final void prepare() {

		//if not finished.
		if (!player.chainController.feverMode) {
			counts[0] = addClamped(counts[0], counts[1]);
			offsets[0] = addClamped(offsets[0], offsets[1]);
			counts[1] = 0;
			offsets[1] = 0;
		}

		//sum, clamped at zero
		for (int i = 0; i < 2; i++) {
			// For example, count 3 with offset -5 first sums to -2, which is then stored as 0.
			clamped[i] = addClamped(counts[i], offsets[i]);
			if (clamped[i] < 0) {
				clamped[i] = 0;
			}
		}
	}

	//---------------------------------------------------------------

	public final boolean hasPending() {
		return offsets[0] + offsets[1] != 0;
	}

	public final int total() {
		return addClamped(addClamped(addClamped(counts[0], offsets[0]), counts[1]), offsets[1]);
	}

	//---------------------------------------------------------------

	public final void clearCounts() {
		counts[0] = 0;
		counts[1] = 0;
		offsets[0] = 0;
		offsets[1] = 0;
	}

	/**
	 * Rule 3 with hitMode 1 returns 65535 and rule 10 returns 0; otherwise nothing is taken while
	 * lockCount exceeds levelCount.
	 */
	public final int takeTimed() {
		int result = 0;
		int mode = GameContext.slotStore.getRule();
		if (mode == 3) {
			if (player.hitState.hitMode == 1) {
				return 65535;
			}
		} else if (mode == 10) {
			return 0;
		}
		player.spawnState.updateFallSpeed();
		if (player.spawnState.lockCount > player.matchState.levelCount) {
			return 0;
		} else {
			int score = player.matchState.getScore();
			int diff = score - player.matchState.lines;
			result = diff / player.spawnState.fallAmount;
			int remainder = player.matchState.getScore() - diff % player.spawnState.fallAmount;
			player.matchState.lines = remainder;
		}

		return result;
	}

	public final int applyAttack() {

		int pending = pendingGarbage;

		if (player.spawnState.lockCount <= player.matchState.levelCount) {
			// With nothing pending, display flag 4 without flag 2 and any garbage held, pending is
			// forced to 1 so the steps below still run.
			if (pending == 0) {
				if (player.hasDisplayFlag(4) && !player.hasDisplayFlag(2)) {
					if (clampedCount(0) > 0 || clampedCount(1) > 0) {
						pending = 1;
					}
				}
			}
		}

		if (pending == 0) {
			return 0;
		}

		if (player.hasDisplayFlag(4) && !player.hasDisplayFlag(2)) {
			player.chainController.stateParams[2] = 1;
		}
		if (clampedCount(0) > 0 || clampedCount(1) > 0) {
			player.chainController.stateParams[2] = 2;
		}

		int count = player.matchState.levelCount;
		int generation = player.lastMoveY;
		int px = getX();
		int py = getY();

		int mode = GameContext.slotStore.getRule();

		// Both garbage slot blocks are reset to state 0 before either path below runs.
		for (int i = 0, n = 2; i < n; i++) {
			player.garbageSlots[i].setState(0);
		}
		boolean attack = false;
		if ((clampedCount(0) > 0) || (clampedCount(1) > 0)) {
			attack = true;
		}
		// while a hit is pending in mode 3 the garbage is sent instead of offset
		if (mode == 3 && player.hitState.hitMode == 1) {
			attack = false;
		}

		if (attack && !player.hasDisplayFlag(2)) {
			final int totalCount = total();

			// attackTotal grows by pending, capped at total(), so it counts only what could be
			// cancelled.
			if (pending <= totalCount) {
				attackTotal += pending;
			} else {
				attackTotal += totalCount;
			}
			int myOjama = this.pendingByPlayer[player.playerIndex];
			int oyaOjama = 1 - myOjama;

			// Surplus spills from count to offset, then into the other slot. For count 3, offset 2
			// and pending 7: count becomes -4, offset -2 and count 0; if the other slot holds
			// garbage, its count takes the -2 and this offset returns to 0.
			counts[myOjama] -= pending;

			if (counts[myOjama] < 0) {
				offsets[myOjama] = addClamped(counts[myOjama], offsets[myOjama]);
				counts[myOjama] = 0;

				if (offsets[myOjama] < 0) {
					if (clampedCount(oyaOjama) > 0) {
						counts[oyaOjama] = addClamped(counts[oyaOjama], offsets[myOjama]);
						offsets[myOjama] = 0;
					}
				}
			}

			player.drawPiece(px, py, player.playerIndex, true, count, generation);
			triggered = true;
		} else {
			spawn(pending, px, py, count, generation);
		}
		// hitMode 1 lasts for a single call here and then moves to 2.
		if (GameContext.slotStore.getRule() == 3 && player.hitState.hitMode == 1) {
			player.hitState.hitMode = 2;
		}
		return pending;
	}

	public final int getColumn() {

		if (GameContext.slotStore.getRule() == 11) {
			return column << 1;
		} else {
			return column;
		}
	}

	public final int getRow() {
		if (GameContext.slotStore.getRule() == 11) {
			return row << 1;
		} else {
			return row;
		}
	}

	/**
	 * Column becomes a fixed-point value shifted by 17, so column 2 gives 262144; rule 11 doubles
	 * it, as getColumn does.
	 */
	public final int getX() {
		if (GameContext.slotStore.getRule() == 11) {
			return column << 17 << 1;
		} else {
			return column << 17;
		}
	}

	public final int getY() {
		if (GameContext.slotStore.getRule() == 11) {
			return row << 17 << 1;
		} else {
			return row << 17;
		}
	}

	// adds the pieces to the pending offsets of every active opponent
	public final void spawn(int piecesCount, int x, int y, int playerGeneration, int lastY) {
		if (piecesCount <= 0) {
			return;
		}
		for (int i = 0; i < 2; i++) {
			if (i != player.playerIndex && GameContext.slotStore.isPlayerActive(i)) {
				PlayerData targetPlayer = GameContext.stages[i];
				// The opponent's slot is chosen from this player's pendingByPlayer, not the
				// opponent's own.
				int index = pendingByPlayer[i];

				targetPlayer.gridState.offsets[index] = addClamped(targetPlayer.gridState.offsets[index], piecesCount);
				player.drawPiece(x, y, i, false, playerGeneration, lastY);
				// Sets the sender's bit so release can tell when every sender has finished.
				targetPlayer.gridState.extraCount |= 1 << (player.playerIndex);
			}
		}
		if (!player.hasDisplayFlag(64) && !player.chainController.feverMode && player.speedParams.value > 0) {
			player.startFlash(x, y);
		}
	}

	/**
	 * Adds 65535 to each active opponent's offset; addClamped caps the result at the configured
	 * limit.
	 */
	public final void cancel() {
		for (int i = 0; i < 2; i++) {
			if (i != player.playerIndex && GameContext.slotStore.isPlayerActive(i)) {
				PlayerData targetPlayer = GameContext.stages[i];
				int index = pendingByPlayer[i];
				targetPlayer.gridState.offsets[index] = addClamped(targetPlayer.gridState.offsets[index], 65535);
			}
		}
	}

	public final void release() {
		for (int i = 0; i < 2; i++) {
			if (i != player.playerIndex) {
				PlayerData targetPlayer = GameContext.stages[i];
				targetPlayer.gridState.extraCount &= ~(1 << player.playerIndex);
				// Only when no sender bit is left in the low byte are positive offsets settled
				// into counts and, outside fever mode, slot 1 folded into slot 0.
				if ((targetPlayer.gridState.extraCount & 0xFF) == 0) {
					if (targetPlayer.gridState.offsets[0] > 0) {
						targetPlayer.gridState.counts[0] = targetPlayer.gridState.clampedCount(0);
						targetPlayer.gridState.offsets[0] = 0;
					}
					if (targetPlayer.gridState.offsets[1] > 0) {
						targetPlayer.gridState.counts[1] = targetPlayer.gridState.clampedCount(1);
						targetPlayer.gridState.offsets[1] = 0;
					}
					if (!targetPlayer.chainController.feverMode) {
						targetPlayer.gridState.counts[0] = addClamped(targetPlayer.gridState.counts[0], targetPlayer.gridState.counts[1]);
						targetPlayer.gridState.counts[1] = 0;
					}
				}
			}
		}
	}

	public static int addClamped(int left, int right) {
		// Adding as long keeps the sum from wrapping; anything above speedLimit returns
		// speedLimit.
		long value = (long) left + (long) right;
		if (value <= GameContext.saveData.speedLimit) {
			return (int) value;
		} else {
			return GameContext.saveData.speedLimit;
		}
	}

	public final int clampedCount(int pendingIndex) {
		// Sum of a slot's count and offset, capped above only, so it can be negative.
		return addClamped(counts[pendingIndex], offsets[pendingIndex]);
	}

}
