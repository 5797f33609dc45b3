/*
 * Runs a two-phase selection screen as a per-frame state machine. States 1 to 3 enter, operate and
 * leave the rules wheel (renderer phase 0), and states 4 to 6 do the same for the character icons
 * (phase 1). Input is read only in standby states 2 and 5. Exit states 3 and 6 either cancel the
 * scene when leaving by return or switch to the other phase. WheelCursor and ItemCursor hold the
 * positions that the getters expose.
 */
package jp.calvotor.puyo15th.charselect.state;

import jp.calvotor.puyo15th.chardata.CharacterData;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.pattern.table.PatternLoader;
import jp.calvotor.puyo15th.sequence.State;

public final class CharSelectState
implements State {

	private int state;

    private int frameCount;

    /**
     * Recorded on entry to an exit state; when true, the exit cancels the scene instead of
     * switching phase.
     */
    private boolean isReturn;

    private WheelCursor wheelCursor;

    private ItemCursor itemCursor;

    /**
     * True until the rules phase first becomes ready, so purchaseManager.start(4) runs once per
     * init.
     */
    private boolean pendingBgm;

	/**
	 * Resets frameCount to 0 and runs the new state's entry action. Entering states start a
	 * renderer phase, standby states load pattern group 28 or 29, and exit states close the phase
	 * and keep isReturn.
	 */
	private void changeState(int nextState, boolean isReturn) {
		if (DebugLog.DEBUG_ENABLED) {
			DebugLog.log(getClass().getName() + "#changeState(int nextState=" + nextState + ", boolean isReturn=" + isReturn + "), count=" + frameCount);
		}

		frameCount = 0;

		state = nextState;

		switch (state) {
		case 1:
			GameContext.puyoRenderer.enterPhase(0);
			break;
		case 2:
			PatternLoader.loadGroup(28);
			break;
		case 3:
			GameContext.puyoRenderer.exitPhase(0);
			this.isReturn = isReturn;
			break;
		case 4:
			GameContext.puyoRenderer.enterPhase(1);
			break;
		case 5:
			PatternLoader.loadGroup(29);
			break;
		case 6:
			GameContext.puyoRenderer.exitPhase(1);
			this.isReturn = isReturn;
			break;
		}
	}

	/**
	 * Tap ids are reused per phase: here 23 or the back key leaves with return, 22 goes back to
	 * the rules phase, and 0 to 21 are character icons. Returns true only when an icon tap changes
	 * the selected index; a tap on the current icon lets the loop keep checking later ids.
	 */
	private boolean handleCharStandby() {
		if (GameContext.dataStore.isTapped(23) || GameContext.fileStore.isPressed(1048576)) {
			if (DebugLog.DEBUG_ENABLED) {
				DebugLog.log(getClass().getSimpleName() + "#actCharStandby() : Tap ReturnButton");
			}
			GameContext.resourceLoader.getSoundPlayer().playSe(25);

			changeState(6, true);

			GameContext.purchaseManager.stop();

			return false;
		}
		if (GameContext.dataStore.isTapped(22)) {
			if (DebugLog.DEBUG_ENABLED) {
				DebugLog.log(getClass().getSimpleName() + "#actCharStandby() : Tap RuleButton");
			}
			GameContext.resourceLoader.getSoundPlayer().playSe(24);

			changeState(6, false);

			return false;
		}

		for (int i = 0; i < 22; i++) {
			if (GameContext.dataStore.isTapped(i + 0)) {
				if (DebugLog.DEBUG_ENABLED) {
					DebugLog.log(getClass().getSimpleName() + "#actCharStandby() : Tap CharIcon[charId="+ i + "] (iconPos=" + CharacterData.shuffleC[i] + ")");
				}
				if (itemCursor.setIndex(i)) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public void init() {
		wheelCursor = new WheelCursor(this);
		itemCursor = new ItemCursor(this);

		// Entering state 1 starts phase 0, so the screen opens on the rules wheel.
		changeState(1, false);

		isReturn = false;
		GameContext.dataStore.clear();

		pendingBgm = true;
	}

	@Override
	public void advance() {
	}

	@Override
	public void setVisible(boolean visible) {
		switch (state) {
		case 1:
			if (GameContext.puyoRenderer.isPhaseDone(frameCount, false, 0)) {
				changeState(2, false);
				if (pendingBgm) {
					GameContext.purchaseManager.start(4);
					pendingBgm = false;
				}
			}
			break;
		case 2:
		{
			// Input is skipped while the purchase manager is busy.
			if (GameContext.purchaseManager.isBusy()){
				break;
			}

			// In this phase tap 7 or the back key exits with return, 6 goes to the character
			// phase, 4 and 5 turn the wheel and 0 to 3 pick a visible step.
			if (GameContext.dataStore.isTapped(7) || GameContext.fileStore.isPressed(1048576)) {
				if (DebugLog.DEBUG_ENABLED) {
					DebugLog.log(getClass().getSimpleName() + "#actRuleStandby() : Tap ReturnButton");
				}
				GameContext.resourceLoader.getSoundPlayer().playSe(25);

				changeState(3, true);

				GameContext.purchaseManager.stop();
			} else if (GameContext.dataStore.isTapped(6)) {
				if (DebugLog.DEBUG_ENABLED) {
					DebugLog.log(getClass().getSimpleName() + "#actRuleStandby() : Tap CharButton");
				}
				GameContext.resourceLoader.getSoundPlayer().playSe(24);

				changeState(3, false);
			} else {
				boolean turned = false;
				if (GameContext.dataStore.isTapped(4)) {
					if (DebugLog.DEBUG_ENABLED) {
						DebugLog.log(getClass().getSimpleName() + "#actRuleStandby() : Tap UP");
					}
					wheelCursor.turn(true);
					GameContext.puyoRenderer.setSinkEnabled(true);

					turned = true;
				} else if (GameContext.dataStore.isTapped(5)) {
					if (DebugLog.DEBUG_ENABLED) {
						DebugLog.log(getClass().getSimpleName() + "#actRuleStandby() : Tap DOWN");
					}
					wheelCursor.turn(false);
					GameContext.puyoRenderer.setSinkEnabled(false);

					turned = true;
				} else {
					for (int i = 0; i < 4; i++) {
						if (GameContext.dataStore.isTapped(i + 0)) {
							if (DebugLog.DEBUG_ENABLED) {
								DebugLog.log(getClass().getSimpleName() + "#actRuleStandby() : Tap Item[" + i + "]");
							}

							wheelCursor.setStep(i);

							turned = true;
							break;
						}
					}
				}

				// The rules phase is refreshed only when the wheel moved or an item was tapped.
				if (turned) {
					GameContext.puyoRenderer.updatePhase(0);
				}
				break;
			}
			break;
		}
		case 3:
			if (GameContext.puyoRenderer.isPhaseDone(frameCount, true, 0)) {
				// Leaving by return cancels the scene and returns before the renderer update and
				// frame increment below.
				if (isReturn) {
		        	GameContext.sceneLoader.cancel();
		        	return;
		        }
		        changeState(4, false);
			}
			break;
		case 4:
			if (GameContext.puyoRenderer.isPhaseDone(frameCount, false, 1)) {
				changeState(5, false);
			}
			break;
		case 5:
			if (this.handleCharStandby()) {
				GameContext.puyoRenderer.updatePhase(1);
			}
			GameContext.puyoRenderer.finishHandler();
			break;
		case 6:
			if (GameContext.puyoRenderer.isPhaseDone(frameCount, true, 1)) {
				if (isReturn) {
					GameContext.sceneLoader.cancel();
					return;
		        }
		        // Leaving the characters without return re-enters the rules phase; pendingBgm is
		        // already false, so start is not repeated.
		        changeState(1, false);
			}
			break;
		}

		// The increment runs after changeState, so a state entered mid-frame first sees frameCount
		// 1, while state 1 entered from init sees 0.
		GameContext.puyoRenderer.update();

		frameCount++;
	}

	@Override
	public void reset() {
		GameContext.dataStore.clear();
		wheelCursor = null;
	}

	@Override
	public void finish() {
	}

	@Override
	public void draw() {
		// The HUD is always drawn, and the result layer follows the phase.
		GameContext.hudRenderer.draw(GameContext.timerTask);

		switch (state) {
		case 1:
		case 2:
		case 3:
	        GameContext.puyoRenderer.drawResult(GameContext.timerTask, 0);
			break;
		case 4:
		case 5:
		case 6:
			GameContext.puyoRenderer.drawResult(GameContext.timerTask, 1);
			break;
		}

		if (state == 2 || state == 5) {
			GameContext.networkClient.draw(GameContext.timerTask);
		}
	}

	@Override
	public void pause() {
		GameContext.dataStore.clear();
	}

	@Override
	public void resume() {
	}

	@Override
	public boolean isDone() {
		// Reloads the standby state's pattern group and refreshes its phase; the result is always
		// false.
		if (state == 2) {
	    	PatternLoader.loadGroup(28);
			GameContext.puyoRenderer.updatePhase(0);
	    } else if (state == 5) {
	    	PatternLoader.loadGroup(29);
			GameContext.puyoRenderer.updatePhase(1);
	    }

		return false;
	}

	public int getWheelIndex() {
		return wheelCursor.index;
	}

	public int getWheelStep() {
		return wheelCursor.step;
	}

	public int getItemIndex() {
		return itemCursor.index;
	}

}
