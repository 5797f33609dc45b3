/*
 * Runs a puzzle match as a scene state: init resets slotStore and starts the rule set, and each
 * setVisible call advances the rule set and turns its result into either a scene trigger or an
 * internal state. States 1, 3 and 4 follow a sceneLoader.select call, and finish resolves them,
 * either back to play in state 0 or into exit state 2 or 5. The next setVisible acts on an exit
 * state. draw, pause, reset and isDone choose what is drawn and which layers are shown, hidden or
 * refreshed.
 */
package jp.calvotor.puyo15th.game.flow;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.sequence.State;

// ---------------------------------------------------------------------------
// class GSGamePuyoGameMain
// ---------------------------------------------------------------------------
public final class GamePuyoMainScene implements State
{
	/**
	 * Internal step: 0 while the rule set runs; 1, 3 or 4 after setVisible has selected a scene; 2
	 * or 5 when the next setVisible must trigger a scene change.
	 */
	private int state;
	/**
	 * Frames since the last setState. setVisible increments it before anything else, so the first
	 * call after a change sees 1.
	 */
	private int frameCount;

	private void setState(int newState)
	{
		if (DebugLog.enabled)
			DebugLog.log("    (DBG)内部シーン変更 : "+state+" → "+newState+" : (GSGamePuyoGameMain)");
		state = newState;
		frameCount = 0;
	}

	@Override
	public final void init()
	{
		PuyoMainSequence sequence = GameContext.ruleSet;
		GameContext.slotStore.reset();
		sequence.startGame();
		setState(0);
	}

	@Override
	public final void setVisible(boolean forceFrameUpdate)
	{
		frameCount++;

		// State 2 is set in finish when the menu holds a selection, and that selected value is the
		// scene id to trigger.
		if (state == 2)
		{
			int id = GameContext.menuState.getSelectedValue();
			if (DebugLog.enabled)
				DebugLog.log("PAUSEで設定されたシーンへ遷移, iNextSceneId="+id+" : GSGamePuyoGameMain#act(boolean)");
			GameContext.sceneLoader.trigger(id);
			return;
		}
		if (state == 5)
		{
			// State 5 comes from finish when slotStore was enabled in state 3, where
			// purchaseManager.prepare has already run.
			GameContext.sceneLoader.trigger(10);
			return;
		}

		// Result 0 keeps playing. Result 1 triggers the scene named by the return code. Result 2
		// picks an internal state from the return code. Any other result is ignored.
		switch (GameContext.ruleSet.update(forceFrameUpdate))
		{
		case 0:  break;
		case 1:  GameContext.sceneLoader.trigger(GameContext.ruleSet.getReturnCode()); break;
		case 2:
		{
			int code = GameContext.ruleSet.getReturnCode();

			// Codes 18 and 0x13 (19) share state 4. An unlisted code returns before select, so the
			// state stays 0.
			switch (code)
			{
			case 16: setState(1); break;
			case 18:
			case 0x13: setState(4); break;
			case 22: setState(3); break;
			default:
				if (DebugLog.enabled)
					DebugLog.noop();
				return;
			}
			// select only runs after a listed code has set the state, so finish later finds 1, 3
			// or 4.
			GameContext.sceneLoader.select(code);
			return;
		}
		default:
			return;
		}
	}

	@Override
    public final void advance() { }

	@Override
	public final void reset()
	{
		// Pauses the sound player, hides the layers, effects and message box that pause shows, and
		// clears input before collecting garbage.
		GameContext.resourceLoader.getSoundPlayer().pause();

		PuyoMainSequence sequence = GameContext.ruleSet;
		GameContext.resourceLoader.setSlotFlag(1, false);
		for (int i = 0; i < 2; i++)
		{
			GameContext.resourceLoader.setSlotFlag(3+i, false);
			GameContext.particleEffects[i].setSlotFlag(0, false);
		}
		GameContext.effectPool.setLayerVisible(-1, false);
		GameContext.animationPool.setSlotFlag(-1, false);
		GameContext.messageBox.setSlotFlag(0, false);
		GameContext.soundPlayer.setSlotFlag(0, false);
		GameContext.inputDevice.clear();

		System.gc();
	}

	@Override
	public final void finish()
	{
		// With a menu selection the exit waits for state 2, so the trigger happens on the next
		// setVisible. Otherwise play resumes in state 0 with the tap area reset.
		if (state == 1)
		{
			if (GameContext.menuState.getSelectedValue() != -1)
			{
				setState(2);
				return;
			}

			setState(0);
			GameContext.ruleSet.initializeTapArea2();

			// With a chain bonus the rule set is also reset to idle, slotStore frozen, and the
			// sound player that reset pauses is started again.
			if (GameContext.menuState.isChainBonus())
			{
				GameContext.ruleSet.resetToIdle();
				GameContext.slotStore.freeze();
				GameContext.resourceLoader.getSoundPlayer().start();
			}
		}
		else if (state == 3)
		{
			// HandSelectScene.init clears this flag and its state 13 sets it. True here leads to
			// the purchase exit in state 5.
			if (GameContext.slotStore.isEnabled())
			{
				setState(5);
				GameContext.purchaseManager.prepare();
			}
			else
			{
				setState(0);
				GameContext.ruleSet.initializeTapArea2();
			}

		}
		else if (state == 4)
		{
			setState(0);
			GameContext.ruleSet.initializeTapArea2();
		}
	}

	@Override
	public final void draw()
	{
		// Nothing is drawn in states 3 and 4, and in state 2 the first frame after the change is
		// skipped. States 2 and 5 lay textureCacheA over the game.
		if (state == 4 || state == 3)
			return;
		if (state == 2 && frameCount <= 1)
			return;
		GameContext.ruleSet.draw();
		if (state == 2 || state == 5)
			GameContext.textureCacheA.draw(GameContext.timerTask);
	}

	@Override
	public final void pause()
	{
		GameContext.animationPool.setSlotFlag(0, true);
		GameContext.animationPool.setSlotFlag(1, true);
		GameContext.animationPool.setSlotFlag(2, true);
		GameContext.effectPool.setLayerVisible(0, true);
		GameContext.effectPool.setLayerVisible(1, true);
		GameContext.effectPool.setLayerVisible(2, true);
		GameContext.effectPool.setLayerVisible(3, true);
		GameContext.particleEffects[0].setSlotFlag(0, true);
		// The second particle effect is shown only when slotStore reports a character in slot 1,
		// and isDone uses the same check.
		if (GameContext.slotStore.hasCharacter(1))
			GameContext.particleEffects[1].setSlotFlag(0, true);
		GameContext.messageBox.setSlotFlag(0, true);
	}

	@Override
	public final void resume()
	{
		PuyoMainSequence sequence = GameContext.ruleSet;
		sequence.setupRound();
	}

	@Override
	public final boolean isDone()
	{
		PuyoMainSequence sequence = GameContext.ruleSet;
		// Returns true while the font manager runs. Once it stops, each call refreshes the layers
		// and returns false.
		if (GameContext.fontManager.isRunning())
			return true;
		GameContext.animationPool.refreshLayer(0);
		GameContext.animationPool.refreshLayer(1);
		GameContext.animationPool.refreshLayer(2);
		GameContext.effectPool.loadPlayerLayer(0);
		GameContext.effectPool.loadPlayerLayer(1);
		GameContext.effectPool.loadPlayerLayer(2);
		GameContext.effectPool.loadPlayerLayer(3);
		GameContext.particleEffects[0].refreshIfReady();
		if (GameContext.slotStore.hasCharacter(1))
			GameContext.particleEffects[1].refreshIfReady();
		GameContext.messageBox.update();
		return false;
	}
}
