/*
 * Advances one player's field by one tick through a numbered state machine whose current state
 * lives in chainController. updateState first runs the countdowns kept in pendingNuisance and the
 * pause and soft-drop toggles. It then stops while the save data is frozen or waitFrames is still
 * counting, and otherwise dispatches on the field state. A normal turn runs spawn (0, 1, 2),
 * control (3, 4) and lock (5, 11, 12, 13), then either the erase loop (14, 15, 17, 18, 19, 10) or
 * the nuisance decision (6, 7), and ends through state 21 back at 0. Many cases fall through into
 * the next one, so several states can complete within one tick.
 */
package jp.calvotor.puyo15th.field;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.debug.DebugUtil;
import jp.calvotor.puyo15th.stage.PresetSix;
import jp.calvotor.puyo15th.j.stage.StageDataLoader;
import jp.calvotor.puyo15th.j.task.TaskProgress;
import jp.calvotor.puyo15th.math2.RandomUtil;
import jp.calvotor.puyo15th.field.overlay.CounterPanel;

/**
 * Holds no state of its own; every method is static and works on the PlayerData passed in and on
 * the shared GameContext.
 */
public class PlayerStateMachine {

	/**
	 * True only under rule 5 once checkRoundEnd reports the round over; chooseNextState and state
	 * 14 use it to hold the field instead of starting a new step.
	 */
	private static boolean isOneDropPhase(PlayerData pl) {
		return GameContext.slotStore.getRule() == 5 && pl.checkRoundEnd();
	}

	/**
	 * Rule hook run from state 21: true keeps the field in its current state, false lets state 21
	 * restart the turn at 0. Rule 5 holds while checkRoundEnd is true, rule 8 holds until the
	 * field reports cleared, and rule 6 never holds but recomputes the gauge target and speed from
	 * cell counts.
	 */
	private static boolean applyGarbageRules(PlayerData pl) {
		int mode = GameContext.slotStore.getRule();
		if (mode == 5) {
			if (pl.checkRoundEnd())
				return true;
		} else if (mode == 6) {
			pl.chainController.resetRensaWork();
			PuyoFieldManager field = pl.chainController;
			int countA = 0;
			// Scans 15 rows of columns 1 to 6; rows are 8 cells apart, so row y, column 1 sits at
			// y*8+1, e.g. row 2 starts at address 17.
			for (int y = 0; y < 15; y++) {
				int addr = (y << 3) + 1;
				for (int x = 1; x < 7; ++x) {
					int type = field.cells[addr++].getType();
					// The two scans share no types: 6 and 15 to 18 feed countB below, while 0, 7,
					// 8 and 14 are counted by neither.
					if (type != 0 && type != 7 && type != 6 && type != 15
							&& type != 16 && type != 17 && type != 18
							&& type != 8 && type != 14)
						++countA;
				}
			}

			field = pl.chainController;
			int countB = 0;
			for (int y = 0; y < 15; y++) {
				int addr = (y << 3) + 1;
				for (int x = 1; x < 7; ++x) {
					int type = field.cells[addr++].getType();
					if (type == 6 || type == 15 || type == 16 || type == 17
							|| type == 18)
						++countB;
				}
			}

			// Takes the first row whose threshold is at least countA; a threshold of 0 matches any
			// count, so a zero row acts as the catch-all. With rows {10,a},{20,b},{0,c}, a count
			// of 15 picks b and 25 picks c. If no row matches, the target is left as it was.
			for (int i = 0; i < PresetSix.timings.length; ++i) {
				if (countA <= PresetSix.timings[i][0]
						|| PresetSix.timings[i][0] == 0) {
					pl.gaugeMeter.computeTarget(PresetSix.timings[i][1]);
					break;
				}
			}
			// Same first-match rule for countB against the weights table, setting the gauge speed
			// instead.
			for (int i = 0; i < PresetSix.weights.length; ++i) {
				if (countB <= PresetSix.weights[i][0]
						|| PresetSix.weights[i][0] == 0) {
					pl.gaugeMeter.setSpeed(PresetSix.weights[i][1]);
					break;
				}
			}
		} else if (mode == 8) {
			if (pl.chainController.isCleared()) {
				return false;
			}
			return true;
		}

		return false;
	}

	/**
	 * Picks the state after a lock. -1 keeps the field in state 13 for another tick. 6 means no
	 * chain was found and nuisance may fall. 14 starts erasing after the per-chain counters are
	 * cleared.
	 */
	private static int chooseNextState(PlayerData pl) {
		if (!pl.chainController.isIdle())
			return -1;
		if (isOneDropPhase(pl))
			return -1;

		if (pl.lastMoveY == 0) {
			if (pl.levelEnabled
					&& (pl.animation.isBusy() || pl.animation.retryTimer > 0)) {
				pl.animation.setPose(1);
			}
			// Rule 8 adds a 10-tick pause before state 6 runs.
			if (GameContext.slotStore.getRule() == 8)
				pl.chainController.waitFrames = 10;
			return 6;
		}
		if (pl.levelEnabled && !pl.chainController.feverMode) {
			pl.animation.setPose(0);
			pl.animation.setChainPose(pl.lastMoveY, false);
		}

		// Clears what states 15 and 17 accumulate, so each chain starts from zero steps and zero
		// garbage.
		pl.matchState.levelCount = 0;
		pl.gridState.pendingGarbage = 0;
		pl.gridState.lastGarbage = 0;
		pl.gridState.attackTotal = 0;

		// Records for both stages whether each one is in feverMode, as 1 or 0, at the moment this
		// chain starts.
		for (int i = 0; i < 2; ++i) {
			pl.gridState.pendingByPlayer[i] = GameContext.stages[i].chainController.feverMode ? 1 : 0;
		}

		pl.hudState.reset();
		pl.chainController.stateParams[3] = 0;
		return 14;
	}

	/**
	 * Copies the shared time left into pendingNuisance on every call; the cue and the forced lock
	 * below run only for game type 4.
	 */
	private static void tickWarningTimer(PlayerData pl) {
		int old = pl.pendingNuisance / 30;
		pl.pendingNuisance = GameContext.dataLoader.getTimeLeft();
		if (GameContext.slotStore.getGameType() != 4) {
			return;
		} else {
			// A cue plays when the new value drops into a lower bucket of 30 at or below 180, e.g.
			// old 181 (bucket 6) to 179 (bucket 5).
			if (pl.pendingNuisance <= 180
					&& pl.pendingNuisance / 30 < old) {
				GameContext.resourceLoader.getSePlayer().play(30);
			}
			if (!GameContext.dataLoader.isActive()) {
				return;
			}

			// When time runs out with no chain pending, the player is settled and the current
			// piece locked where it stands.
			if (pl.pendingNuisance == 0 && pl.lastMoveY == 0) {
				pl.onBlockSettled();
				pl.chainController.lockPiece();
			}
		}
	}

	/**
	 * Runs one tick for the given player and returns true only in states 35 and 38; a freeze, a
	 * pending wait and every other state return false.
	 */
	public static boolean updateState(PlayerData pl) {
		// timers only run before the ending states
		if (pl.chainController.getFieldState() < 34) {
			int gameType = GameContext.slotStore.getGameType();
			int mode = GameContext.slotStore.getRule();
			// Game type 4 refreshes the timer and then falls into the type 3 pause toggle.
			switch (gameType) {
			case 4:
				tickWarningTimer(pl);
			case 3:
				// Pause turns on at 300 or below and off only at 450 or above, so a value hovering
				// near one threshold does not flip it every tick.
				if (!GameContext.mainController.paused) {
					if (pl.pendingNuisance <= 300) {
						GameContext.mainController.setPaused(true);
					}
				} else if (pl.pendingNuisance >= 450) {
					GameContext.mainController.setPaused(false);
				}
				break;
			default:
				break;
			}

			if (mode != 5) {
				// Rule 10 outside game type 4 also refreshes the timer. Soft drop is then switched
				// off unless some other active player, not topped out, has a chain counter near
				// its limit.
				if (mode == 10 && gameType != 4) {
					tickWarningTimer(pl);
					if (GameContext.mainController.softDrop) {
						boolean keepPinch = false;
						for (int i = 0; i < 2; i++) {
							if (GameContext.slotStore.isPlayerActive(i)) {
								PlayerData other = GameContext.stages[i];
								if (!other.isStackTopFilled() && i != pl.playerIndex
										&& other.chainCounter.isNearLimit(false)) {
									keepPinch = true;
									break;
								}
							}
						}
						if (!keepPinch) {
							GameContext.mainController.setSoftDrop(false, true);
						}
					}
				}
			} else if (pl.pendingNuisance > 0) {
				// Rule 5 counts pendingNuisance down by one per tick: at zero it sets level 36,
				// and below 180 each new bucket of 30 sets 35, at 179, 149 and so on down to 29.
				int old = pl.pendingNuisance / 30;
				pl.pendingNuisance--;
				if (pl.pendingNuisance == 0) {
					GameContext.resourceLoader.setVolume(36);
				} else if (pl.pendingNuisance <= 180
						&& pl.pendingNuisance / 30 < old) {
					GameContext.resourceLoader.setVolume(35);
				}
			}

			if (!pl.hasDisplayFlag(64)
					&& GameContext.slotStore.getRule() != 7
					&& pl.chainController.feverMode
					&& pl.chainController.getFieldState() != 22
					&& pl.pendingNuisance != 0) {
				// Counts pendingNuisance down once per tick in feverMode, except under display
				// flag 64, rule 7 or during the state 22 intro, so it holds the fever time left;
				// only player 0 plays the sounds.
				int old = pl.pendingNuisance / 30;
				pl.pendingNuisance--;
				if (pl.playerIndex == 0) {
					if (pl.pendingNuisance == 0) {
						GameContext.resourceLoader.setVolume(31);
					} else if (pl.pendingNuisance <= 180
							&& pl.pendingNuisance / 30 < old) {
						GameContext.resourceLoader.getSePlayer().play(30);
					}
				}
			}
		}

		// A frozen save stops the state machine, but the countdowns above have already run for
		// this tick.
		if (GameContext.saveData.isFrozen()) {
			return false;
		}

		// Post-decrement: a waitFrames of N skips N ticks and the state runs on tick N+1, leaving
		// the counter at -1; e.g. 10 holds ticks 1 to 10.
		if (pl.chainController.waitFrames-- > 0) {
			return false;
		}

		switch (pl.chainController.getFieldState()) {
		case 0: {
			int mode = GameContext.slotStore.getRule();
			if (mode == 10) {
				GameContext.dataLoader.onTurnStart(pl.playerIndex);
			}

			// Any nonzero first pending flag holds the turn; the seven flags are cleared only
			// after the checks below pass.
			if (pl.chainController.pendingFlags[0] != 0) {
				return false;
			}
			// Outside feverMode, while a drop is active or this player's garbage slot is active on
			// the local side, the turn waits once value+bonus has reached stepCount.
			if (!pl.hasDisplayFlag(64)
					&& !pl.chainController.feverMode
					&& (pl.hasActiveDrop()
							|| pl.garbageSlots[pl.playerIndex].isActive()
							&& pl.garbageSlots[pl.playerIndex].isLocalSide())) {
				FeverState t = pl.speedParams;
				if (t.value + t.bonus >= t.stepCount) {
					return false;
				}
			}
			for (int i = 0; i < 7; ++i) {
				pl.chainController.pendingFlags[i] = 0;
			}
			// The turn goes on if the stack top is free, or under rule 9 while specialState is
			// active; otherwise the player either settles or, when continuing is allowed, goes to
			// state 32.
			if (mode == 9 && pl.specialState.active || !pl.isStackTopFilled()) {
				// chainCount rises each turn except under rule 9 with specialState inactive.
				if (mode != 9 || pl.specialState.active)
					pl.chainCount += 1;

				if (!pl.hasDisplayFlag(64)) {
					if (!pl.chainController.feverMode) {
						// A finished gauge enters feverMode through state 22; an all clear adds 2
						// to feverLevel, capped at 12, so 11 becomes 12, not 13.
						if (pl.speedParams.finished) {
							pl.speedParams.value = pl.speedParams.stepCount;
							if (pl.matchState.allClear) {
								pl.speedParams.feverLevel += 2;
								if (pl.speedParams.feverLevel > 12) {
									pl.speedParams.feverLevel = 12;
								}
							}
							pl.chainController.stateParams[0] = 0;
							pl.chainController.setFieldState(22);
							return false;
						}
					} else if (pl.pendingNuisance == 0) {
						// Inside feverMode, time left reaching 0 ends it through state 24.
						if (pl.levelEnabled) {
							pl.animation.setPose(3);
							pl.animation.setChainPose(0, true);
						}
						pl.chainController.stateParams[0] = 0;
						pl.chainController.setFieldState(24);
						return false;
					}
				}
				pl.chainController.setFieldState(1);
				// Under rule 9 with specialState active the field stops at state 1 for this tick;
				// otherwise it falls into case 1 at once.
				if (mode == 9 && pl.specialState.active) {
					return false;
				}
			} else {
				if (!GameContext.slotStore.canContinue()) {
					pl.onBlockSettled();
				} else {
					pl.chainController.setFieldState(32);
				}
				return false;
			}
		}

		case 1: {
			// Rule 9 alternates specialState: an active flag is consumed here with a landing and a
			// chain check, and the flag is set again before the next piece spawns.
			if (GameContext.slotStore.getRule() == 9) {
				if (pl.specialState.active) {
					pl.specialState.active = false;
					pl.chainController.prepareChainCheck();
					pl.animation.onLand();
					pl.lastMoveY = 0;
					pl.spawnState.comboFrames = 0;
					pl.spawnState.bonusCount = 0;
					pl.animation.startChainCheck();
					// lastMoveY is read after startChainCheck; if it is above zero, the chain is
					// counted and the field goes to state 13 after a 12-tick wait.
					if (pl.lastMoveY > 0) {
						pl.wasLocked = true;
						pl.lastMoveX = pl.animation.countChain(pl.lastMoveY);
						pl.chainController.waitFrames = 12;
						pl.chainController.setFieldState(13);
						return false;
					}
					if (pl.isStackTopFilled()) {
						pl.onBlockSettled();
						return false;
					}
				}
				pl.specialState.active = true;
			}

			// With debug logging on, a requested chain length replaces the next piece. Lengths
			// under 16 load through soundPlayer.load, longer ones build the board from the chain
			// and pattern parts, and both go to state 20. Rule 8 only passes the length to
			// debugSetChain and spawns as usual.
			if (DebugLog.enabled) {
				int debugChain = DebugUtil.getRequestedChain();
				boolean seeded;
				if (debugChain != 0) {
					if (GameContext.slotStore.getRule() != 8) {
						pl.chainController.dropChainLength = debugChain;
						int pattern;
						if (debugChain < 16) {
							pattern = GameContext.soundPlayer.load(pl,
									debugChain,
									pl.cursor.pieces[1].cells[0].fieldX);
						} else {
							if (DebugLog.enabled) {
								DebugLog.logTagged(
										PlayerStateMachine.class.getSimpleName()
												+ "#debugColDrop(PlayerData)",
										"16\u9023\u9396\u4ee5\u964d\u306e\u30bf\u30cd.");
							}
							pattern = StageDataLoader.loadBoardFromBytes(pl,
									DebugUtil.getChainPart(debugChain),
									DebugUtil.getPatternPart(debugChain));
						}
						pl.chainController.dropPattern = pattern;
						DebugUtil.clearRequest();
						pl.chainController.seedDropPending = false;
						seeded = true;
					} else {
						pl.chainController.debugSetChain(debugChain);
						DebugUtil.clearRequest();
						seeded = false;
					}
				} else {
					seeded = false;
				}
				if (seeded) {
					pl.chainController.setFieldState(20);
					return false;
				}
			}

			if (!pl.chainController.seedDropPending) {
				pl.chainController.moveCounter = 0;
				int gameType = GameContext.slotStore.getGameType();
				// Game types 2 and 4 turn soft drop on when dangerLevel reaches 54 and off at 42
				// or below; the gap keeps the setting from flipping between ticks.
				if (gameType == 2 || gameType == 4) {
					boolean hurry = GameContext.mainController.paused;
					if (!GameContext.mainController.softDrop) {
						if (pl.chainController.dangerLevel >= 54) {
							GameContext.mainController.setSoftDrop(true, !hurry);
						}
					} else if (pl.chainController.dangerLevel <= 42) {
						GameContext.mainController.setSoftDrop(false, !hurry);
					}
				}
				pl.cursor.startNewPair();
				GameContext.effectPool.sideBars[pl.playerIndex].reset();
				// turnCount stops at Integer.MAX_VALUE instead of wrapping to a negative value.
				if (pl.turnCount < Integer.MAX_VALUE) {
					pl.turnCount++;
				}
				pl.moveController.holdFrames = 0;
				pl.moveController.moveTimer = 0;
				pl.chainController.refreshPiece();
				pl.chainController.setFieldState(2);
			} else {
				// drop a prepared chain seed instead of a new piece
				if (pl.chainController.feverMode) {
					// In feverMode the seed length is feverLevel + 3, e.g. level 5 gives 8;
					// outside it, the length is always 5.
					pl.chainController.dropChainLength = pl.speedParams.feverLevel + 3;
					GameContext.spriteBanks[pl.playerIndex].onSeedDrop();
				} else {
					pl.chainController.dropChainLength = 5;
				}
				pl.chainController.dropPattern = GameContext.soundPlayer.load(pl,
						pl.chainController.dropChainLength,
						pl.cursor.pieces[1].cells[0].fieldX);
				pl.matchState.allClear = false;
				if (pl.levelEnabled) {
					pl.animation.setPose(2);
				}
				pl.chainController.seedDropPending = false;
				pl.chainController.setFieldState(20);
				return false;
			}
		}

		// Waits until this player's side bar reports filled, then hands control to the cursor;
		// with levelEnabled, state 3 waits for the animation first.
		case 2:
			if (!pl.levelEnabled) {
				pl.moveController.updateMove(pl.cursor.pieces[0].cells[0].fieldY, pl.cursor.rotation);
			}
			if (GameContext.effectPool.sideBars[pl.playerIndex].isFilled()) {
				pl.cursor.beginControl();
				pl.chainController.refreshPiece();
				pl.chainController.resetFallTimer();

				if (pl.levelEnabled) {
					pl.chainController.setFieldState(3);
				} else {
					pl.chainController.setFieldState(4);
				}
			}
			return false;

		// Holds until the animation is ready, then falls into state 4 on the same tick.
		case 3:
			if (!pl.animation.isReady()) {
				return false;
			}
			if (pl.animation.retryTimer == 0) {
				pl.animation.setPose(4);
			}
			pl.chainController.setFieldState(4);

		// Input comes from the animation when levelEnabled is set, and otherwise from
		// moveController, told whether the cells one column left and right are free.
		case 4:
			if (pl.levelEnabled) {
				pl.animation.updateControl();
			} else {
				pl.moveController.updateInput(pl.cursor.pieces[0].cells[0].fieldY,
						pl.cursor.getBlockedMask(-1, 0) == 0,
						pl.cursor.rotation,
						pl.cursor.getBlockedMask(1, 0) == 0);
			}
			// While updatePiece returns false the field stays in state 4, and move flag 8 restarts
			// the fall timer; true falls through to lock the piece.
			if (!pl.cursor.updatePiece()) {
				if (pl.moveController.hasFlag(8))
					pl.chainController.resetFallTimer();
				return false;
			}
			pl.moveController.clearState();
			pl.chainController.setFieldState(5);

		case 5:
			pl.chainController.lockPiece();
			if (GameContext.slotStore.getRule() == 8)
				pl.animation.onLandSpecial();
			else
				pl.animation.onLand();
			// Cleared before state 11 so a value left from an earlier chain cannot reach the check
			// in state 12.
			pl.lastMoveY = 0;
			GameContext.effectPool.resetDisplay(pl.playerIndex);
			pl.chainController.setFieldState(11);
			return false;

		case 6: {
			if (GameContext.slotStore.getRule() == 8) {
				pl.chainController.checkField();
			}
			int next;
			if (GameContext.slotStore.getRule() == 5 && pl.checkRoundEnd()) {
				next = 25;
			} else {
				// dropCount takes the clamped amount for the current mode, index 1 in feverMode
				// and 0 otherwise. It is zeroed when fever time is out, a seed drop is pending or
				// the field cannot take nuisance.
				pl.gridState.dropCount = pl.gridState.clamped[pl.chainController.feverMode ? 1
						: 0];

				if ((pl.chainController.feverMode && pl.pendingNuisance == 0)
						|| pl.chainController.seedDropPending)
					pl.gridState.dropCount = 0;
				if (!pl.chainController.canReceiveNuisance())
					pl.gridState.dropCount = 0;

				// A positive count goes to state 7 on the same tick; zero or less ends the turn
				// through 21.
				if (pl.gridState.dropCount <= 0) {
					next = 21;
				} else {
					next = 7;
				}
			}
			pl.chainController.setFieldState(next);
			if (next != 7) {
				return false;
			}
		}

		case 7:
			if (!pl.chainController.isIdle()) {
				return false;
			}
			pl.gridState.prepare();
			// Drops of 18 or more play pose 12, 6 to 17 play pose 10, and smaller drops play none.
			if (pl.gridState.dropCount >= 18) {
				GameContext.particleEffects[pl.playerIndex].playPose(12);
			} else if (pl.gridState.dropCount >= 6) {
				GameContext.particleEffects[pl.playerIndex].playPose(10);
			}
			pl.chainController.dropNuisance(pl.gridState.dropCount);
			if (pl.levelEnabled) {
				pl.animation.setPose(1);
				pl.animation.setChainPose(0, true);
			}
			pl.chainController.setFieldState(21);
			return false;

		// Closes a chain sequence: records the all clear, updates feverLevel in feverMode, handles
		// the all-clear reward and then picks the next state.
		case 10: {
			if (!pl.chainController.isIdle()) {
				return false;
			}
			pl.matchState.allClear = pl.chainController.isAllClear();

			if (pl.chainController.feverMode) {
				// val is levelCount minus 2, plus 2 for an all clear, capped at 12; the floor b is
				// feverLevel minus 2 but never below 2. The new level is the larger of the two, so
				// levelCount 7 with feverLevel 6 gives val 5 and b 4, and the level becomes 5.
				int val = pl.matchState.levelCount + (pl.matchState.allClear ? 2 : 0) + 1 - 3;
				if (val > 12) {
					val = 12;
				}
				int b = pl.speedParams.feverLevel - 2;
				if (b < 2) {
					b = 2;
				}

				// maxChainGap keeps the largest amount by which a chain exceeded the dropped seed
				// length.
				if (pl.matchState.levelCount > pl.chainController.dropChainLength) {
					int tmp = pl.matchState.levelCount - pl.chainController.dropChainLength;
					if (tmp >= pl.matchState.maxChainGap) {
						pl.matchState.maxChainGap = tmp;
					}
				}
				// A level change is shown only while pendingNuisance is above 15; the fourth
				// argument is 1 when the level rises.
				if ((pl.speedParams.feverLevel < val || val < b
						|| pl.speedParams.feverLevel > val)
						&& pl.pendingNuisance > 15) {
					GameContext.bitmapSets[pl.playerIndex].show(
							1, 0,
							pl.playerIndex,
							pl.speedParams.feverLevel < val ? 1 : 0, 0);
				}

				pl.speedParams.feverLevel = val < b ? b : val;
			}

			if (pl.matchState.allClear) {
				pl.matchState.setAllClearCount(pl.matchState.getAllClearCount() + 1);
				GameContext.resourceLoader.setVolume(18);
				// Display flag 16 keeps a mark that state 15 later turns into bonus time; without
				// it the all clear plays at once.
				if (pl.hasDisplayFlag(16)) {
					GameContext.effectPool.setAllClearMark(pl.playerIndex, true);
				} else {
					GameContext.effectPool.playAllClear(pl.playerIndex);
				}

				if (pl.hasDisplayFlag(262144)) {
					pl.matchState.allClear = false;
				}

				// Display flag 8 turns the all clear into a seed drop outside feverMode and clears
				// it inside; without the flag the field waits 10 ticks.
				if (pl.hasDisplayFlag(8)) {
					if (!pl.chainController.feverMode) {
						pl.chainController.seedDropPending = true;
						if (!pl.hasDisplayFlag(64)) {
							pl.applyNuisanceBonus();
						}
					} else {
						if (!pl.hasDisplayFlag(64)) {
							pl.applyNuisanceBonus();
						}
						pl.matchState.allClear = false;
					}
				} else {
					pl.chainController.waitFrames = 10;
				}
			}

			pl.matchState.updateRecord(pl.chainController.feverMode);

			pl.wasLocked = false;
			pl.matchState.levelCount = 0;
			pl.lastMoveY = 0;
			pl.lastMoveX = 0;
			int next = 6;
			// In feverMode with a seed pending, the field is emptied in state 23. Under rule 8 a
			// filled stack top ends play at 34, and otherwise state 6 decides on nuisance.
			if (pl.chainController.feverMode && pl.chainController.seedDropPending) {
				next = 23;
			} else if (GameContext.slotStore.getRule() == 8 && pl.isStackTopFilled()) {
				pl.chainController.waitFrames = 10;
				pl.onBlockSettled();
				next = 34;
			}
			pl.chainController.setFieldState(next);
			return false;
		}

		case 11:
			// Falls through 12 and 13, so a lock can reach its next state on the same tick.
			pl.spawnState.comboFrames = 0;
			pl.spawnState.bonusCount = 0;
			if (GameContext.slotStore.getRule() != 8)
				pl.animation.startChainCheck();
			else
				pl.animation.startChainCheckSpecial();
			pl.chainController.setFieldState(12);

		case 12: {
			int mode = GameContext.slotStore.getRule();
			// A found chain is counted into lastMoveX, and rule 10 also copies its size to the
			// chain counter; under rule 8, a filled top with no chain settles the player.
			if (pl.lastMoveY > 0) {
				if (mode == 10) {
					pl.chainCounter.extra = pl.lastMoveY;
				}
				pl.wasLocked = true;
				pl.lastMoveX = pl.animation.countChain(pl.lastMoveY);
			} else if (mode == 8 && pl.isStackTopFilled()) {
				pl.chainController.waitFrames = 10;
				pl.onBlockSettled();
				return false;
			}
			pl.chainController.setFieldState(13);
		}

		case 13: {
			// Stays here while chooseNextState returns -1, that is, until the controller is idle
			// and no rule 5 round end is pending.
			int state = chooseNextState(pl);
			if (state == -1) {
				return false;
			}
			pl.chainController.setFieldState(state);
			return false;
		}

		case 14: {
			if (!pl.chainController.isIdle()) {
				return false;
			}
			int mode = GameContext.slotStore.getRule();
			if (mode == 8) {
				// Rule 8 waits until levelCount reaches lastMoveY - 1 or the field clears; with
				// lastMoveY 4 it holds while levelCount is below 3.
				if (pl.matchState.levelCount < (pl.lastMoveY - 1)
						&& !pl.chainController.isCleared()) {
					return false;
				}
				pl.chainController.prepareChainCheck();
			} else if (mode == 9) {
				pl.chainController.prepareChainCheck();
				pl.specialState.count = 0;
			}

			if (isOneDropPhase(pl)) {
				return false;
			}

			pl.chainController.beginErase();
			// A pieceCount of 0 skips scoring and goes to state 18; otherwise scoring in 15 runs
			// on this tick.
			int state = pl.matchState.pieceCount == 0 ? 18 : 15;

			pl.chainController.setFieldState(state);
			if (state != 15) {
				return false;
			}
		}

		case 15:
			pl.matchState.setChainCount(pl.matchState.getChainCount() + 1);
			pl.matchState.addPieceScore();
			// A stored all-clear mark is spent on the first chain step after it, adding
			// bonusSeconds*30 to the time, so 3 adds 90.
			if (pl.hasDisplayFlag(16) && pl.matchState.allClear) {
				pl.matchState.allClear = false;
				GameContext.effectPool.setAllClearMark(pl.playerIndex, false);
				pl.pendingNuisance += pl.spawnState.bonusSeconds * 30;
			}
			if (GameContext.slotStore.getRule() == 10) {
				GameContext.dataLoader.onChain(pl);
			}
			pl.gridState.pendingGarbage = pl.gridState.takeTimed();
			pl.gridState.totalGarbage += pl.gridState.pendingGarbage;
			pl.gridState.lastGarbage += pl.gridState.pendingGarbage;
			pl.chainController.chainStepFrame = 0;
			// stateParams[0] is the tick for the step effects and stateParams[1] the tick for the
			// attack: 3 and 6 in feverMode, 11 and 15 otherwise.
			if (pl.chainController.feverMode) {
				pl.chainController.stateParams[0] = 3;
				pl.chainController.stateParams[1] = 6;
			} else {
				pl.chainController.stateParams[0] = 11;
				pl.chainController.stateParams[1] = 15;
			}

			pl.chainController.setFieldState(17);
			return false;

		case 17: {
			// chainStepFrame rises by one per tick up to stateParams[1]; the effect branch runs
			// once when it equals stateParams[0], and the attack branch once when it equals
			// stateParams[1].
			if (pl.chainController.chainStepFrame < pl.chainController.stateParams[1]) {
				pl.chainController.chainStepFrame += 1;
			}

			if (pl.chainController.chainStepFrame < pl.chainController.stateParams[0]) {
				return false;
			}
			if (pl.chainController.chainStepFrame == pl.chainController.stateParams[0]) {
				int mode = GameContext.slotStore.getRule();
				if (mode == 10) {
					pl.chainCounter.flagC = false;
				}
				// The sound index is levelCount - 1, capped at 6 and skipped below 0, so
				// levelCount 9 plays 6 and levelCount 1 plays 0.
				int vol = pl.matchState.levelCount - 1;
				if (vol >= 0) {
					vol = vol > 6 ? 6 : vol;
					GameContext.resourceLoader.getSePlayer().play(vol + 0);
				}

				// From the third step, with display flag 4 and not 2, stateParams[2] becomes 2
				// when pendingGarbage exceeds the total and 1 otherwise. Value 2 suppresses the
				// particle pose until the attack tick resets it.
				if (pl.matchState.levelCount >= 3) {
					int incoming = pl.gridState.total();
					if (!pl.hasDisplayFlag(2)
							&& pl.hasDisplayFlag(4)
							&& (pl.chainController.stateParams[2] == 1 || incoming >= 6)) {
						if (incoming < pl.gridState.pendingGarbage) {
							pl.chainController.stateParams[2] = 2;
						} else {
							pl.chainController.stateParams[2] = 1;
						}
					}
				}

				GameContext.effectPool.showChainCount(pl.playerIndex,
						pl.gridState.getColumn(), pl.gridState.getRow());
				boolean produce;
				// Rule 10 shows a task count instead of the chain length: pieces for task mode 2,
				// bits set in clearMask for mode 3, and for mode 4 the score still needed, never
				// below 0.
				if (mode == 10) {
					int count = pl.matchState.levelCount;
					int effMode;
					if (GameContext.dataLoader.isActive()) {
						TaskProgress task = GameContext.dataLoader.getTask();
						switch (task.getMode()) {
						case 2:
							count = pl.matchState.pieceCount;
							effMode = 1;
							break;

						case 3:
							count = FallState.bitCountTable[pl.matchState.clearMask];
							effMode = 2;
							break;

						case 4: {
							int seq = task.getValue(1);
							int remain;
							if (seq == 0) {
								remain = task.getValue(0) - pl.matchState.totalScore;
							} else {
								remain = task.getValue(0) - pl.matchState.lastGain;
							}
							// With a target of 500 and 620 already counted, remain is -120 and the
							// shown count is 0.
							count = remain < 0 ? 0 : remain;
							effMode = 3;
							break;
						}

						default:
							effMode = 0;
							break;
						}
					} else {
						effMode = 0;
					}
					// flagA is set only when flagB was armed and the task evaluation passes; flagB
					// is consumed either way.
					pl.chainCounter.flagA = false;
					if (pl.chainCounter.flagB
							&& GameContext.dataLoader.evaluate(pl, null, false)) {
						pl.chainCounter.flagA = true;
						produce = false;
					} else {
						produce = true;
					}
					pl.chainCounter.flagB = false;
					pl.chainCounter.current = 0;

					pl.hudState.finishChain();
					GameContext.effectPool.showAttack(pl.playerIndex,
							pl.gridState.getX(),
							pl.gridState.getY(),
							count,
							effMode,
							pl.chainCounter.flagA);
				} else {
					produce = true;
				}

				if (pl.chainController.stateParams[2] != 2)
					GameContext.particleEffects[pl.playerIndex].playPose(pl.matchState.levelCount);
			} else if (pl.chainController.chainStepFrame == pl.chainController.stateParams[1]) {
				// While a drop is still active, the counter steps back by one, so the next tick
				// lands on this branch again.
				if (pl.hasActiveDrop()) {
					--pl.chainController.chainStepFrame;
					return false;
				}
				int mode = GameContext.slotStore.getRule();
				pl.chainCounter.flagC = false;
				if (mode != 10) {
					// Outside rule 10 the attack shows the chain length; rule 5 with a bonus count
					// uses effect mode 5.
					int effMode = mode == 5 && pl.spawnState.bonusCount > 0 ? 5 : 0;

					pl.hudState.finishChain();
					GameContext.effectPool.showAttack(pl.playerIndex,
							pl.gridState.getX(),
							pl.gridState.getY(),
							pl.matchState.levelCount, effMode, false);
				}

				if (pl.chainController.feverMode) {
					GameContext.spriteBanks[pl.playerIndex].onFeverFinished();
					pl.chainController.seedDropPending = true;
				}
				pl.gridState.applyAttack();

				if (pl.chainController.stateParams[2] == 2) {
					pl.chainController.stateParams[2] = 0;
					GameContext.particleEffects[pl.playerIndex].stopPose();
				}
			}

			// After the attack tick the counter is reused as the countdown for state 18: 4 ticks
			// in feverMode, 12 otherwise.
			if (pl.chainController.chainStepFrame < pl.chainController.stateParams[1]) {
				return false;
			}
			if (pl.chainController.feverMode) {
				pl.chainController.chainStepFrame = 4;
			} else {
				pl.chainController.chainStepFrame = 12;
			}
			pl.chainController.setFieldState(18);
			return false;
		}

		case 18: {
			// Counts chainStepFrame down to 0, then drops what remains. Pending chains loop back
			// through 19 to 14; otherwise 10 ends the sequence, except under rule 9 with a special
			// count left, which erases again.
			int next = 10;
			if (pl.chainController.chainStepFrame > 0) {
				// In feverMode the combo attack fires when the countdown reaches 2 and levelCount
				// equals lastMoveY.
				if (!pl.hasDisplayFlag(64)
						&& pl.chainController.feverMode
						&& pl.chainController.chainStepFrame == 2
						&& pl.matchState.levelCount == pl.lastMoveY) {
					pl.applyComboAttack(pl.matchState.levelCount);
				}
				--pl.chainController.chainStepFrame;
				return false;
			}
			if (!pl.chainController.isIdle()) {
				return false;
			}
			int mode = GameContext.slotStore.getRule();
			if (mode == 8) {
				pl.chainController.dropPuyosSpecial();
			} else {
				pl.chainController.dropPuyos();
			}
			CounterPanel.setSpriteStates(GameContext.animationPool,
					pl.playerIndex, 0);

			if (pl.chainController.countPendingChains() == 0) {
				if (mode == 9 && pl.specialState.count > 0) {
					next = 14;
				}
			} else {
				next = 19;
			}

			pl.chainController.setFieldState(next);
			if (next != 19) {
				return false;
			}
		}

		// Relay that sends a pending chain back to the erase step and ends the tick.
		case 19:
			pl.chainController.setFieldState(14);
			return false;

		case 20:
			if (!pl.chainController.isIdle()) {
				return false;
			}
			// Only outside rule 7, without levelEnabled, in feverMode and with flag 64 is a page
			// chosen from color count, seed length and pattern and passed to checkOjamaArea.
			if (GameContext.slotStore.getRule() != 7
					&& !pl.levelEnabled
					&& pl.chainController.feverMode
					&& pl.hasFlag(64)) {
				int pattern = GameContext.soundPlayer.selectPage(
						pl.cursor.colorSource.colorCount,
						pl.chainController.dropChainLength,
						pl.chainController.dropPattern);
				pl.chainController.checkOjamaArea(pattern);
			}
			// No wait, so the next piece spawns on the following tick.
			pl.chainController.waitFrames = 0;
			pl.chainController.setFieldState(1);
			return false;

		// Common end of a turn: once idle, checks the field and the rule hook. A true hook keeps
		// the current state; otherwise waitFrames is cleared and the next tick starts a new turn
		// at 0.
		case 21: {
			if (!pl.chainController.isIdle()) {
				return false;
			}
			pl.gridState.prepare();
			pl.chainController.checkField();
			int state;
			if (applyGarbageRules(pl)) {
				state = pl.chainController.getFieldState();
			} else {
				pl.chainController.waitFrames = 0;
				state = 0;
			}
			// A hook that leaves the state at 21 changes nothing, so the same check runs again
			// next tick.
			if (state == 21 || state == -1) {
				return false;
			}
			pl.chainController.setFieldState(state);
			return false;
		}

		case 22: {
			// Fever intro in three phases kept in stateParams[0]: 0 sets up the visuals, 1 waits
			// for the sprite bank to finish entering and turns feverMode on, and 2 waits for the
			// transform, arms a seed drop and goes to 21.
			switch (pl.chainController.stateParams[0]) {
			case 0: {
				pl.speedParams.finished = false;

				GameContext.particleEffects[pl.playerIndex].stopPose();
				GameContext.effectPool.startFeverIntro(pl.playerIndex);
				GameContext.effectPool.setFeverBackground(pl.playerIndex, true);
				GameContext.resourceLoader.playVoice(pl.playerIndex, 12);
				GameContext.effectPool.setFeverFrame(pl.playerIndex, true);
				GameContext.spriteBanks[pl.playerIndex].start(1);
				int mode = GameContext.slotStore.getRule();
				if (mode != 7) {
					GameContext.effectPool.setGaugeVisible(pl.playerIndex, true);
					if (mode == 6) {
						GameContext.effectPool.setSideInfoVisible(pl.playerIndex, false);
					}
				}
				GameContext.effectPool.setFieldVisible(pl.playerIndex, false);

				pl.chainController.stateParams[0] = 1;
				return false;
			}
			case 1: {
				if (!GameContext.spriteBanks[pl.playerIndex].isEntering()) {
					GameContext.resourceLoader.getSePlayer().play(19);

					pl.chainController.feverMode = true;
					FeverState t = pl.speedParams;
					t.value = t.stepCount;
					pl.chainController.onFeverStart();
					// feverCount stops at 99.
					if (pl.matchState.feverCount < 99) {
						++pl.matchState.feverCount;
					}

					// Fever music plays only when no opponent is active and the game type is
					// neither 1 nor 3.
					boolean v = !MainController.isOpponentActive(pl.playerIndex);
					int soundMode = GameContext.slotStore.getGameType();
					if (soundMode == 3 || soundMode == 1 ? false : v) {
						GameContext.resourceLoader.playBgm(1);
					}

					pl.chainController.stateParams[0] = 2;
				}
				return false;
			}
			case 2: {
				if (!GameContext.spriteBanks[pl.playerIndex].isTransforming()) {
					if (GameContext.slotStore.getRule() != 7) {
						GameContext.effectPool.setGaugeLit(pl.playerIndex, false);
						// The timer is shown as pendingNuisance / 30, so 450 shows 15.
						GameContext.effectPool.showFeverTimer(pl.playerIndex, true,
								pl.pendingNuisance / 30);
					} else {
						GameContext.effectPool.setFieldVisible(pl.playerIndex, true);
					}

					pl.chainController.seedDropPending = true;

					pl.chainController.setFieldState(21);
				}
				return false;
			}
			default:
				return false;
			}
		}

		// After a fever chain ends with a seed pending, the field is emptied, dangerLevel reset
		// and the round raised by one before state 21.
		case 23: {
			pl.gridState.prepare();
			pl.chainController.clearField();

			pl.chainController.dangerLevel = 0;
			int round = pl.chainController.getRound() + 1;
			pl.chainController.setRound(round);

			pl.chainController.setFieldState(21);
			return false;
		}

		case 24: {
			// Fever exit mirrors state 22. Phase 0 starts the leave animation and hides the timer
			// or field. Phase 1 restores the music and, except in game type 3, resets
			// pendingNuisance to startDelay. Phase 2 waits for the return, then ends game type 3
			// at 34 or goes to 6.
			switch (pl.chainController.stateParams[0]) {
			case 0:
				GameContext.spriteBanks[pl.playerIndex].start(3);
				pl.chainController.chainStepFrame = 1;
				if (GameContext.slotStore.getRule() != 7) {
					GameContext.effectPool.showFeverTimer(pl.playerIndex, false,
							pl.pendingNuisance / 30);
					GameContext.effectPool.setGaugeVisible(pl.playerIndex, false);
				} else {
					GameContext.effectPool.setFieldVisible(pl.playerIndex, false);
				}

				pl.chainController.stateParams[0] = 1;
				return false;

			case 1: {
				if (!GameContext.spriteBanks[pl.playerIndex].isLeaving()) {
					GameContext.effectPool.setFeverBackground(pl.playerIndex, false);

					GameContext.resourceLoader.getSePlayer().play(20);
					boolean v = !MainController.isOpponentActive(pl.playerIndex);
					int soundMode = GameContext.slotStore.getGameType();
					if (soundMode == 3 || soundMode == 1 ? false : v) {
						// Music 2 is chosen instead of 0 while soft drop or pause is on.
						if (!GameContext.mainController.softDrop && !GameContext.mainController.paused) {
							GameContext.resourceLoader.playBgm(0);
						} else {
							GameContext.resourceLoader.playBgm(2);
						}
					}

					pl.speedParams.finished = false;
					pl.chainController.feverMode = false;
					if (soundMode != 3) {
						pl.pendingNuisance = pl.speedParams.startDelay;
						pl.speedParams.resetGauge();
					}
					GameContext.effectPool.setFeverFrame(pl.playerIndex, false);
					pl.chainController.seedDropPending = false;
					pl.chainController.onFeverEnd();
					GameContext.effectPool.setFieldVisible(pl.playerIndex, true);

					pl.chainController.stateParams[0] = 2;
				}
				return false;
			}
			case 2: {
				if (!GameContext.spriteBanks[pl.playerIndex].isReturning()) {
					pl.gridState.prepare();
					GameContext.effectPool.restoreDisplay(pl.playerIndex);
					if (GameContext.slotStore.getGameType() == 3) {
						pl.onBlockSettled();
						pl.chainController.setFieldState(34);
						return false;
					}
					if (GameContext.slotStore.getRule() == 6) {
						GameContext.effectPool.setSideInfoVisible(pl.playerIndex, true);
					}
					pl.chainController.setFieldState(6);
				}
				return false;
			}
			default:
				return false;
			}
		}

		// Round end: 25 and 26 are one-tick relays, and 27 waits for
		// MainController.allInDeadRange() before starting the finish that state 28 runs each tick.
		case 25:
			pl.chainController.setFieldState(26);
			return false;

		case 26:
			pl.chainController.setFieldState(27);
		case 27:
			if (MainController.allInDeadRange()) {
				pl.chainController.beginFinish();
				pl.chainController.setFieldState(28);
			}
			return false;

		case 28:
			pl.chainController.updateFinish();
			return false;

		case 29: {
			// Uses a delay one above RandomUtil.nextInt(pl, 6), then falls into 30, which waits
			// for idle and runs the penalty drop.
			int delay = RandomUtil.nextInt(pl, 6) + 1;
			GameContext.bitmapSets[pl.playerIndex].show(0, 15,
					pl.playerIndex, delay, 14);
			pl.chainController.setFieldState(30);
		}
		case 30:
			if (!pl.chainController.isIdle()) {
				return false;
			}
			pl.chainController.runPenaltyDrop();
			if (pl.levelEnabled) {
				pl.animation.setPose(1);
				pl.animation.setChainPose(0, true);
			}
			pl.chainController.setFieldState(21);
			return false;

		case 32:
			// Continue: empties the field, resets dangerLevel and waits 45 ticks before state 21
			// restarts the turn at 0.
			GameContext.resourceLoader.getSePlayer().play(54);
			pl.gridState.prepare();
			pl.chainController.clearField();

			pl.chainController.dangerLevel = 0;
			pl.chainController.waitFrames = 45;

			pl.chainController.setFieldState(21);
			return false;

		case 34:
			// After a 4-tick wait, state 35 reports the player finished by returning true on every
			// later tick.
			pl.gridState.prepare();
			GameContext.effectPool.resetDisplay(pl.playerIndex);
			pl.chainController.waitFrames = 4;
			pl.chainController.setFieldState(35);
			return false;

		case 35:
			return true;

		case 37:
			// Second ending path: an 8-tick wait, then state 38 returns true.
			pl.chainController.waitFrames = 8;
			pl.chainController.setFieldState(38);
			return false;

		case 38:
			return true;

		// A state with no case does nothing and returns false.
		default:
			return false;
		}
	}

}
