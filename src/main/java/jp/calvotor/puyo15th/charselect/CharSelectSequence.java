/*
 * Runs a two-item menu as a state machine that setVisible steps once per frame and draw renders.
 * State 0 waits for queued resources, 1 plays the intro and 2 reads taps, keys and cursor input.
 * State 3 waits for the closing animation before opening the chosen scene, 4 fades out and
 * cancels, and 5 idles while the input dialog is open. RULE_RESULTS maps each cursor position to a
 * scene or to that dialog, and CharSelectCallback returns the sequence to state 2 when the dialog
 * ends. pause and resume release and reload the resource slots that init requests, and isDone
 * rebinds them.
 */
package jp.calvotor.puyo15th.charselect;

import jp.calvotor.puyo15th.callback.DialogManager;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.input.InputDevice;
import jp.calvotor.puyo15th.input.InputNode;
import jp.calvotor.puyo15th.input.InputRepeater;
import jp.calvotor.puyo15th.input.NoButtonPadInput;
import jp.calvotor.puyo15th.pattern.table.PatternLoader;
import jp.calvotor.puyo15th.sequence.State;

public final class CharSelectSequence
implements State {

	// Scene to open for each menu item; -1 opens the input dialog instead
	private static final int[] RULE_RESULTS = new int[] {9, -1};

	/**
	 * Handed to the dialog so that either cancel path can call setState(2) on this sequence.
	 */
	private final CharSelectCallback callback;

	private int state;

	private int frameCount;

	private InputNode cursor;

	private InputDevice input;

	public CharSelectSequence() {
		callback = new jp.calvotor.puyo15th.charselect.CharSelectCallback(this);
	}

	/**
	 * Sets frameCount to -1 because setVisible increments it before the switch, so the first frame
	 * of the new state counts as 0, which state 1 uses for its one-time setup.
	 */
	void setState(int state) {
		this.state = state;
		frameCount = -1;
	}

	/**
	 * Position 0 maps to scene 9, so it starts the closing animation in state 3 and the scene
	 * opens once that finishes. Position 1 maps to -1, so it shows the dialog with the shared
	 * callback and waits in state 5. The cursor is released in both cases.
	 */
	private void confirm(int curIndex) {
		GameContext.resourceLoader.getSoundPlayer().playSe(24);

		if (RULE_RESULTS[curIndex] == -1) {
			DialogManager.getInstance().showDialog(GameContext.soundManager.getReleaseLevel(), callback);
			setState(5);
		} else {
			setState(3);
			GameContext.puyoRenderer.closeResult();
			GameContext.puyoRenderer.applyResult(-1);
			GameContext.puyoRenderer.finishResult();
		}

		cursor.release();
	}

	@Override
	public final void init() {
		frameCount = 0;

		// Each renderer queues its resources on the font manager, and start begins the load that
		// state 0 polls through isLoading.
		GameContext.puyoRenderer.requestResources(GameContext.fontManager, 21, 0);
		GameContext.hudRenderer.requestResources(GameContext.fontManager, 0, 0);
		GameContext.hudRenderer.requestResources(GameContext.fontManager, 1, 3);
		GameContext.bgRenderer.requestResources(GameContext.fontManager, 3, 0);
		GameContext.buttonPanel.requestResources(GameContext.fontManager, 0, 0);
		GameContext.fontManager.start();

		setState(0);

		input = new NoButtonPadInput(GameContext.fileStore);

		cursor = new InputRepeater(RULE_RESULTS.length, 0, 2, 0, input);
	}

	@Override
	public final void setVisible(boolean visible) {
		int curIndex;

		frameCount++;

		switch (state) {
		case 0:
			// Until loading ends the state stays 0 and draw only fills the screen.
			if (!GameContext.fontManager.isLoading()) {
				GameContext.puyoRenderer.bind(21);
				GameContext.hudRenderer.onSlotChange(0);
				GameContext.hudRenderer.onSlotChange(1);

				GameContext.buttonPanel.loadImages();

				GameContext.textureCacheA.reset8();
				GameContext.textureCacheA.startFade(-16777216, 32, 0);

				GameContext.puyoRenderer.showFinalResult();

				GameContext.hudRenderer.applyStage(3);
				GameContext.bgRenderer.applyInfo(GameContext.puyoRenderer);
				GameContext.buttonPanel.update(GameContext.puyoRenderer.getResultBlock());

				PatternLoader.loadGroup(5);

				GameContext.sceneLoader.select(9);

				setState(1);
			}
			break;
		case 1:
			// Runs only on the first frame of state 1: it shows the frame for the 1-based cursor
			// position with no item highlighted.
			if (frameCount == 0) {
				GameContext.bgRenderer.showFrame(3, cursor.getPosition() + 1);
				GameContext.puyoRenderer.applyResult(-1);
			}

			if (GameContext.puyoRenderer.isResultIntroDone()) {
				setState(2);
				GameContext.puyoRenderer.applyResult(cursor.getPosition());
			} else {
				GameContext.puyoRenderer.updateResult();
			}
			break;
		case 2:
			// Tap ids 2 and 0 stand for items 0 and 1. Tapping the item already selected confirms
			// it, while tapping the other one only moves the cursor, and the hasChanged check
			// below then gives the move feedback.
			if (GameContext.dataStore.isTapped(2)) {
				curIndex = cursor.getPosition();
				if (curIndex == 0) {
					confirm(curIndex);
					break;
				} else {
					cursor.moveTo(0);
				}
			} else if (GameContext.dataStore.isTapped(0)) {
				curIndex = cursor.getPosition();
				if (curIndex == 1) {
					confirm(curIndex);
					break;
				} else {
					cursor.moveTo(1);
				}
			}

			// A poll result of 65539 confirms the current item. A result of 0 means no cursor
			// action, and only then are the back key and tap id 3 checked, which lead to the state
			// 4 fade-out with the purchase manager stopped.
			int input = cursor.poll(false);
			curIndex = cursor.getPosition();
			if (65539 == input) {
				confirm(curIndex);
			} else if (input == 0) {
				boolean isReturn = false;
				if (GameContext.fileStore.isPressed(1048576) || GameContext.dataStore.isTapped(3)) {
					setState(4);

					GameContext.resourceLoader.getSoundPlayer().playSe(25);

					GameContext.puyoRenderer.closeResult();
					GameContext.puyoRenderer.applyResult(-1);

					GameContext.purchaseManager.stop();

					isReturn = true;
				}

				if (isReturn) {
					break;
				}
			}

			// A move from either taps or polling refreshes the highlight, plays sound 27 and
			// redraws the frame; position 1 shows frame 2.
			if (cursor.hasChanged()) {
				GameContext.puyoRenderer.applyResult(cursor.getPosition());
				GameContext.resourceLoader.getSoundPlayer().playSe(27);
				GameContext.bgRenderer.showFrame(3, cursor.getPosition() + 1);
			}

			GameContext.puyoRenderer.updateResult();
			break;
		case 3:
			if (GameContext.puyoRenderer.isResultDone()) {
				// With position 0 this selects scene 9.
				GameContext.sceneLoader.select(RULE_RESULTS[cursor.getPosition()]);
			}

			GameContext.puyoRenderer.updateResult();
			break;
		case 4:
			GameContext.textureCacheA.update();

			if (GameContext.textureCacheA.isFinished()) {
				GameContext.sceneLoader.cancel();
			}
			break;
		case 5:
			GameContext.puyoRenderer.updateResult();
			break;
		}
	}

	@Override
	public final void advance() {
		GameContext.dataStore.clear();
	}

	@Override
	public final void reset() {
		GameContext.puyoRenderer.releaseResources(21, false);
		GameContext.hudRenderer.releaseResources(-1, false);

		cursor.clear();

		GameContext.dataStore.clear();
	}

	@Override
	public final void finish() {
		// Ends through the same fade-out state as the back button.
		setState(4);
		GameContext.purchaseManager.stop();
	}

	@Override
	public final void draw() {
		// Only state 2 adds the networkClient layer, so that overlay shows only while input is
		// taken.
		switch (state) {
		case 0:
			GameContext.timerTask.fill(-16777216);
			break;
		case 1:
		case 3:
			GameContext.hudRenderer.draw(GameContext.timerTask);
			GameContext.puyoRenderer.draw(GameContext.timerTask);
			GameContext.bgRenderer.draw(GameContext.timerTask);
			break;
		case 2:
			GameContext.hudRenderer.draw(GameContext.timerTask);
			GameContext.puyoRenderer.draw(GameContext.timerTask);
			GameContext.bgRenderer.draw(GameContext.timerTask);
			GameContext.networkClient.draw(GameContext.timerTask);
			break;
		case 4:
			GameContext.hudRenderer.draw(GameContext.timerTask);
			GameContext.textureCacheA.draw(GameContext.timerTask);
			break;
		case 5:
			GameContext.hudRenderer.draw(GameContext.timerTask);
			GameContext.puyoRenderer.draw(GameContext.timerTask);
			GameContext.bgRenderer.draw(GameContext.timerTask);
			break;
		}
	}

	@Override
	public final void pause() {
		GameContext.puyoRenderer.releaseResources(21, true);
		GameContext.hudRenderer.releaseResources(0, true);
		GameContext.hudRenderer.releaseResources(1, true);
	}

	@Override
	public final void resume() {
		GameContext.puyoRenderer.reloadResources(GameContext.fontManager, 21);
		GameContext.hudRenderer.reloadResources(GameContext.fontManager, 0);
		GameContext.hudRenderer.reloadResources(GameContext.fontManager, 1);
		GameContext.fontManager.start();
	}

	@Override
	public final boolean isDone() {
		// Returns true while the load started by resume is still running. Once it ends, this
		// rebinds the same slots, loads pattern group 5 as state 0 does, and returns false.
		if (GameContext.fontManager.isLoading()) {
			return true;
		}
		GameContext.puyoRenderer.bindLoaded(21);
		GameContext.hudRenderer.playSlot(0);
		GameContext.hudRenderer.playSlot(1);

		PatternLoader.loadGroup(5);
		return false;
	}
}
