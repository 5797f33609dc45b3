/*
 * Lets one player, or two in mode 5, pick a column value with a cursor while dialog slots animate,
 * then writes the picks to slotStore. setVisible steps a numbered state through fade-in, placing
 * and moving each player's cursor, showing and dropping the pieces, and cancelling the scene. If
 * the exit condition holds in player one's turn, the screen fades out and slotStore is enabled. If
 * it holds in player two's turn, control goes back to player one. Cases that break fall through to
 * a shared tail that ticks the screens and dialogs. Column values and cursor positions convert
 * through scaleDown and scaleUp.
 */
package jp.calvotor.puyo15th.game.flow;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.input.InputDevice;
import jp.calvotor.puyo15th.input.InputNode;
import jp.calvotor.puyo15th.input.InputRepeater;
import jp.calvotor.puyo15th.pattern.table.PatternLoader;
import jp.calvotor.puyo15th.sequence.State;

public final class HandSelectScene implements State
{
	private int state;
	/**
	 * Per-player column ids, row 0 for player one and row 1 for player two. moveCursor uses this
	 * table when the cursor has 5 positions.
	 */
	private int[][] allColumns;
	/**
	 * Every second id of each row, used when the cursor has any other position count.
	 */
	private int[][] selectableColumns;
	private InputNode[] cursors;
	private InputDevice cursorInput;


	public HandSelectScene()
	{
		allColumns = new int[][]{{ 0, 1, 2, 3, 4 }, { 5, 6, 7, 8, 9 }};
		selectableColumns = new int[][]{{ 0, 2, 4 }, { 5, 7, 9 }};
		cursors = new InputRepeater[2];
		for (int i = 0; i < 2; i++)
			cursors[i] = new InputRepeater();
		cursorInput = new SoundSpawnSelector(GameContext.fileStore);
	}

	// column value -> cursor position (only every second column is selectable outside mode 5)
	private static int scaleDown(int i) { return (GameContext.slotStore.getMode() == 5) ? i : (i >> 1); }

	// cursor position -> column value
	private static int scaleUp(int i) { return (GameContext.slotStore.getMode() == 5) ? i : (i << 1); }

	private void setState(int newState)
	{
		if (DebugLog.enabled)
			DebugLog.log("    (DBG)ハンデ選択シーン内部シーン変更 : "+state+" -> "+newState);
		state = newState;
	}

	private void placePiece(int invocation)
	{
		// The placed column is the cursor position scaled back up, e.g. position 2 becomes column
		// 4 outside mode 5.
		GameContext.dialogs.placeSlot(invocation, scaleUp(cursors[invocation].getPosition()));
		cursors[invocation].release();
		// In mode 5 the other player's slot is paused while this one is placed.
		if (GameContext.slotStore.getMode() == 5)
			GameContext.dialogs.pauseSlot(1-invocation);
	}

	/**
	 * Scans the player's row in order and skips ids not set in dataStore. A set id at the cursor's
	 * current index plays sound 24 and ends the scan with true. Any other set id moves the cursor
	 * to its index and applies the scaled column to the slot speed, the stage and, in versus, the
	 * animation state. Returns false when no set id matches the cursor.
	 */
	private boolean moveCursor(int invocation)
	{
		cursors[invocation].poll(false);
		int[] irow = ((cursors[invocation].getPositionCount() == 5)
				? allColumns : selectableColumns)[invocation];

		for (int i = 0; i < irow.length; i++)
		{
			if (GameContext.dataStore.isSet(irow[i]) == false)
				continue;
			if (cursors[invocation].getPosition() == i)
			{
				GameContext.resourceLoader.getSoundPlayer().play(24);
				return true;
			}
			cursors[invocation].moveTo(i);
			// Outside mode 5, index i maps to column 2i. For example, index 1 becomes 2, which
			// updateAnimState turns into animation state 5.
			int iRival = scaleUp(i);
			GameContext.dialogs.slots[invocation].setSpeed(iRival);
			if (GameContext.slotStore.isVersus())
				updateAnimState(iRival);
			GameContext.stages[invocation].prepareTurn(iRival);
		}
		return false;
	}

	/**
	 * Only columns 0, 2 and 4 change the animation state, and other columns leave it as it is.
	 */
	private static void updateAnimState(int column)
	{
		if (column == 0)
			GameContext.animationPool.setAnimState(1);
		else if (column == 2)
			GameContext.animationPool.setAnimState(5);
		else if (column == 4)
			GameContext.animationPool.setAnimState(10);
	}


	@Override
	public final void init()
	{
		// Starts the font effect that state 0 waits on and clears slotStore enabled, which only
		// state 13 sets again.
		GameContext.dialogs.applyEffectAt(GameContext.fontManager, 0, 0);
		GameContext.fontManager.start();
		GameContext.slotStore.setEnabled(false);
		setState(0);
	}

	@Override
	public final void setVisible(boolean flag)
	{
		switch (state)
		{
			case 0:
			{
				// Setup waits for the font manager. Until then, draw only clears the screen to
				// black.
				if (!GameContext.fontManager.isRunning())
				{
					GameContext.dialogs.startField();
					PatternLoader.loadGroup(12);
					switch (GameContext.slotStore.getMode())
					{
						// Modes 2 to 4 set up player one only: player two's cursor is reset and
						// lockRight is called.
						case 2:
						case 3:
						case 4:
						{
							int column = GameContext.slotStore.getSlotValue(0);
							// Three positions from the stored column, so a stored 4 starts at
							// position 2.
							cursors[0].configure(3, scaleDown(column), 2, 0, cursorInput);
							GameContext.dialogs.spawnSlot(0, GameContext.spriteBanks[0].getBounds(), false);
							updateAnimState(column);
							GameContext.stages[0].prepareTurn(column);
							cursors[1].reset();
							GameContext.dialogs.lockRight();
							break;
						}
						// Mode 5 sets up both players with five positions, and scaleDown keeps the
						// stored value unchanged.
						case 5:
							for (int i = 0; i < 2; i++)
							{
								int column = GameContext.slotStore.getSlotValue(i);
								cursors[i].configure(5, scaleDown(column), 2, 0, cursorInput);
								GameContext.dialogs.spawnSlot(i, GameContext.spriteBanks[i].getBounds(), true);
								GameContext.stages[i].prepareTurn(column);
							}
							break;
						default:
							if (DebugLog.enabled)
								DebugLog.noop();
							break;
					}
					// Starts a fade from 255 in steps of -32, which state 1 runs until
					// textureCacheA is ready.
					GameContext.textureCacheA.reset8();
					GameContext.textureCacheA.fade(0xFF000000, -32, 255);
					setState(1);
				}
				return;
			}
			case 1:
			{
				if (GameContext.textureCacheA.isReady())
				{
					GameContext.dialogs.fallSlot(0);
					if (GameContext.slotStore.getMode() == 5)
						GameContext.dialogs.fallSlot(1);
					GameContext.resourceLoader.reset();
					setState(2);
				}
				else
				{
					GameContext.textureCacheA.update();
					// This case returns before the shared tail, so rule 8 ticks the screens here
					// while the fade runs.
					if (GameContext.slotStore.getRule() == 8)
					{
						GameScreenUpdater.tickAll();
						GameContext.saveData.updateAll();
					}
				}
				return;

			}
			case 2:
			{
				// In mode 5 both sides must be ready before player one's piece is placed.
				boolean b2p = (GameContext.slotStore.getMode() == 5);
				if (GameContext.dialogs.isLeftAndRightReady(b2p))
				{
					placePiece(0);
					setState(3);
					GameContext.purchaseManager.request(12);
					return;
				}
				break;

			}
			case 3: {
				// Player one's choice starts only once purchaseManager is no longer busy.
				if (!GameContext.purchaseManager.isBusy())
				{
					if (moveCursor(0))
					{
						GameContext.dialogs.stopSlot(0);
						setState(4);
						return;
					}
					// Without a choice, the exit condition (file flag 1048576 or data entry 10)
					// starts a fade-out in steps of 32 to 0 and moves to state 13.
					if (!GameContext.fileStore.hasFlag(1048576) && !GameContext.dataStore.isSet(10))
						break;

					GameContext.textureCacheA.reset8();
					GameContext.textureCacheA.fade(0xFF000000, 32, 0);
					GameContext.resourceLoader.getSoundPlayer().play(25);
					setState(13);
				}
				break;
			}
			case 4:
			{
				if (GameContext.dialogs.isSlotReady(0))
				{
					// In mode 5 player two chooses next. Otherwise player one's piece is shown and
					// the scene moves on to state 8.
					if (GameContext.slotStore.getMode() == 5)
					{
						GameContext.dialogs.setSlotFast(0, true);
						GameContext.dialogs.setSlotFast(1, false);
						setState(5);
						return;
					}
					showPiece(0);
					setState(8);
					return;
				}
				break;
			}
			case 5:
				if (GameContext.dialogs.isLeftAndRightReady(true))
				{
					placePiece(1);
					setState(6);
					return;
				}
				break;
			case 6:

				if (moveCursor(1))
				{
					GameContext.dialogs.stopSlot(1);
					setState(7);
					return;
				}
				// If the same exit condition holds in player two's turn, control returns to player
				// one through state 12 instead of leaving.
				if (!GameContext.fileStore.hasFlag(1048576) && !GameContext.dataStore.isSet(10))
					break;
				GameContext.dialogs.setSlotFast(1, true);
				GameContext.dialogs.setSlotFast(0, false);
				GameContext.resourceLoader.getSoundPlayer().play(25);
				setState(12);
				break;
			case 7:
			{
				if (GameContext.dialogs.isSlotReady(1))
				{
					showPiece(1);
					setState(9);
					return;
				}
				break;
			}
			// States 8 and 10 wait for one side, and 9 and 11 for both. States 10 and 11 store the
			// cursor picks before cancelling the scene.
			case 8:

				if (GameContext.dialogs.isLeftAndRightReady(false))
				{
					hidePieces();
					setState(10);
					return;
				}
				break;
			case 9:

				if (GameContext.dialogs.isLeftAndRightReady(true))
				{
					hidePieces();
					setState(11);
					return;
				}
				break;
			case 10:

				if (GameContext.dialogs.isLeftAndRightReady(false))
				{
					updateCursorPositions();
					GameContext.sceneLoader.cancel();
					return;
				}
				break;
			case 11:

				if (GameContext.dialogs.isLeftAndRightReady(true))
				{
					updateCursorPositions();
					GameContext.sceneLoader.cancel();
					return;
				}
				break;
			case 12:
				if (GameContext.dialogs.isLeftAndRightReady(true))
				{
					placePiece(0);
					setState(3);
					return;
				}
			break;
			case 13:
			{
				if (GameContext.textureCacheA.isReady())
				{
					// Setting slotStore enabled marks this exit path, and GamePuyoMainScene.finish
					// checks it in state 3.
					GameContext.slotStore.setEnabled(true);
					GameContext.sceneLoader.cancel();
					return;
				}
				GameContext.textureCacheA.update();
				break;

			}
		}

		// Shared tail for every case that breaks. Cases that return skip it for that frame.
		GameScreenUpdater.tickAll();
		if (GameContext.slotStore.getRule() == 8)
			GameContext.saveData.updateAll();
		GameContext.dialogs.update();
	}

	@Override
	public final void advance()
	{
		GameContext.dataStore.flush();
	}

	@Override
	public final void reset()
	{
		GameContext.dialogs.setSlotFlag(0, false);
		GameContext.dataStore.flush();
		System.gc();
	}

	@Override
	public final void finish()
	{
		PatternLoader.loadGroup(12);
	}

	@Override
	public final void draw()
	{
		if (state == 0)
		{
			GameContext.timerTask.clear(0xFF000000);
			return;
		}
		GameScreenUpdater.drawAll(false);

		// Fade states draw the fade over the screens instead of the dialogs.
		if (state == 1 || state == 13)
		{
			GameContext.textureCacheA.draw(GameContext.timerTask);
			return;
		}

		GameContext.dialogs.draw(GameContext.timerTask);

		// The network client overlay is drawn only in states 3 and 6, while a cursor is being
		// chosen.
		if (state == 3 || state == 6)
			GameContext.networkClient.draw(GameContext.timerTask);
	}




	@Override
	public final void pause()
	{
		GameContext.dialogs.setSlotFlag(0, true);
	}

	@Override
	public final void resume()
	{
		GameContext.dialogs.applyEffect(GameContext.fontManager, 0);
		GameContext.fontManager.start();
	}

	@Override
	public final boolean isDone()
	{
		// Reports true while the font effect started in resume runs, and afterwards calls
		// restartIfFull each time.
		if (GameContext.fontManager.isRunning())
			return true;
		GameContext.dialogs.restartIfFull();
		return false;
	}


	private void updateCursorPositions()
	{
		// Writes the cursor back as a column. Outside mode 5, a stored odd value such as 3 starts
		// at position 1 and is written back as 2.
		GameContext.slotStore.setSlotValue(0, scaleUp(cursors[0].getPosition()));
		if (GameContext.slotStore.getMode() == 5)
			GameContext.slotStore.setSlotValue(1, scaleUp(cursors[1].getPosition()));
	}

	private static void showPiece(int iSlot)
	{
		GameContext.dialogs.setSlotFast(iSlot, true);
	}

	private static void hidePieces()
	{
		// Player two's slot is dropped only in mode 5, the mode in which both slots were spawned.
		GameContext.dialogs.dropSlot(0);
		if (GameContext.slotStore.getMode() == 5)
			GameContext.dialogs.dropSlot(1);
	}
}
