/*
 * Steps a screen through five states in setVisible(), which advances the state and then updates
 * pieceSetB. State 0 waits for the loads queued by init(), 1 waits for pieceSetB's animations, 2
 * reads input, 3 passes straight to 4, and 4 fades out and then cancels through sceneLoader.
 * draw() renders according to the same state, and pause() and resume() unload and reload
 * pieceSetB.
 */
package jp.calvotor.puyo15th.game.stage;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.pattern.table.PatternLoader;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.sequence.State;

public final class StageFlow implements State {
	private int state;
	private boolean firstEntry;

	private void changeState2(final int newState) {
		if (DebugLog.enabled) {
			DebugLog.logTagged(getClass().getSimpleName(), "#changeState(int) : " + this.state + " -> "
							+ newState);
		}
		// -1 keeps the current state
		if (newState == -1) {
			return;
		}
		this.state = newState;
	}

	private void enterPhase(final boolean reset, final int nextState) {
		// When reset is true, the hud slots are replayed in place (isDone() passes -1); when
		// false, the scene is built after loading: bind, attach at floor 0, start BGM 1, then move
		// to nextState.
		if (reset) {
			GameContext.hudRenderer.playSlot(0);
			GameContext.hudRenderer.playSlot(1);
			GameContext.pieceSetB.draw();
		} else {
			GameContext.hudRenderer.onSlotChange(0);
			GameContext.hudRenderer.onSlotChange(1);
			GameContext.pieceSetB.finish();
			GameContext.hudRenderer.applyStage(2);
			GameContext.pieceSetB.pause();
			GameContext.resourceLoader.getPlayer().playBgm(1);
		}

		changeState2(nextState);
		PatternLoader.loadGroup(31);
	}

	private void handleSlot(final int offset) {
		if (GameContext.pieceSetB.changeState2(offset)) {
			GameContext.resourceLoader.getPlayer().playCue(27);
			changeState2(1);
		}
	}

	private void enterIdle() {
		GameContext.pieceSetB.resume();
		GameContext.textureCacheA.reset8();
		GameContext.textureCacheA.startFade(-16777216, 16, 0);
		changeState2(4);
	}

	@Override
	public final void init() {
		GameContext.hudRenderer.applyEffectAt(GameContext.fontManager, 0, 0);
		GameContext.hudRenderer.applyEffectAt(GameContext.fontManager, 1, 2);
		GameContext.pieceSetB.applyEffectAt(GameContext.fontManager, 0, 0);
		GameContext.fontManager.startLoading();
		changeState2(0);
		this.firstEntry = true;
	}

	@Override
	public final void advance() {
	}

	@Override
	public final void setVisible(final boolean visible) {
		boolean isReady = true;
		switch (this.state) {
		case 0:
			// isLoading() returning false means loading has ended, so the scene is built once and
			// the flow moves to state 1; the return skips pieceSetB.update().
			isReady &= GameContext.fontManager.isLoading();
			if (!isReady) {
				enterPhase(false, 1);

			}
			return;
		case 1:
			isReady &= GameContext.pieceSetB.isDone();
			if (isReady != false) {
				if (this.firstEntry) {
					// Only the first pass through state 1 after init() opens purchaseManager with
					// 6; later returns to state 1 from handleSlot() skip it.
					GameContext.purchaseManager.open(6);
					this.firstEntry = false;
				}
				changeState2(2);
			}
			break;
		case 4:
			GameContext.textureCacheA.update();
			restartCheck: {
				isReady &= GameContext.textureCacheA.isFinished();
				// Both checks run every frame because &= does not short-circuit; the scene is
				// cancelled only when the fade has finished and pieceSetB.enterIdle() is true,
				// returning before pieceSetB.update().
				if (!(isReady &= GameContext.pieceSetB.enterIdle())) {
					break restartCheck;
				}
				GameContext.sceneLoader.cancel();
				return;
			}

			break;
		case 2:
			if (GameContext.purchaseManager.isOpen()) {
				break;
			}
			// Keys are tested in a fixed order and at most one is handled per frame. Key 8 or the
			// 1048576 flag starts the fade. Key 5 sets count 5 and fades through state 3. Keys 0
			// to 4 change the count, and 6 and 7 step the page back or forward.
			if (GameContext.fileStore.hasFlag(1048576) || GameContext.dataStore.isHit(8)) {
				GameContext.resourceLoader.getPlayer().playCue(25);
				enterIdle();
			} else if (GameContext.dataStore.isHit(5)) {
				GameContext.resourceLoader.getPlayer().playCue(24);
				GameContext.pieceSetB.changeState2(5);
				changeState2(3);
			} else {
				if (GameContext.dataStore.isHit(0)) {
					handleSlot(0);
					break;
				}
				if (GameContext.dataStore.isHit(1)) {
					handleSlot(1);
					break;
				}
				if (GameContext.dataStore.isHit(2)) {
					handleSlot(2);
					break;
				}
				if (GameContext.dataStore.isHit(3)) {
					handleSlot(3);
					break;
				}
				if (GameContext.dataStore.isHit(4)) {
					handleSlot(4);
					break;
				}
				if (GameContext.dataStore.isHit(6)) {
					GameContext.pieceSetB.handleSlot(-1);
					GameContext.resourceLoader.getPlayer().playCue(27);
					break;
				}
				if (GameContext.dataStore.isHit(7)) {
					GameContext.pieceSetB.handleSlot(1);
					GameContext.resourceLoader.getPlayer().playCue(27);
					break;
				}
				break;
			}
			// Reached only after the two fading branches; the count and page branches break before
			// it.
			GameContext.purchaseManager.dismiss();
			break;
		case 3:
			enterIdle();
			break;
		}
		GameContext.pieceSetB.update();
	}

	@Override
	public final void reset() {
		GameContext.dataStore.clear();
		GameContext.pieceSetB.unload(0, false);
		System.gc();
	}


	@Override
	public final void finish() {
	}

	@Override
	public final void draw() {
		if (this.state == 0) {
			GameContext.timerTask.fill(-16777216);
			return;
		}
		GameContext.hudRenderer.draw(GameContext.timerTask);
		GameContext.pieceSetB.draw(GameContext.timerTask);
		switch (this.state) {
		case 2:
			GameContext.networkClient.draw(GameContext.timerTask);
			break;
		case 4:
			GameContext.textureCacheA.draw(GameContext.timerTask);
		}
	}

	@Override
	public final void pause() {
		GameContext.dataStore.clear();
		GameContext.pieceSetB.unload(0, true);
	}

	@Override
	public final void resume() {
		GameContext.pieceSetB.restore(GameContext.fontManager, 0);
		GameContext.fontManager.startLoading();
	}

	@Override
	public final boolean isDone() {
		// Reports done while fontManager is loading; once loading is over, it replays the hud
		// slots and reports not done.
		if (GameContext.fontManager.isLoading()) {
			return true;
		}
		enterPhase(true, -1);
		return false;
	}
}
