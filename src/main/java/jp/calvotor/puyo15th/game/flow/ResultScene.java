/*
 * Runs a scene that waits on the menu state. When the menu is active, the scene either cancels at
 * once or first fades to black through textureCacheB. While the menu is inactive, layer 23 keeps
 * updating, and the game screen does too if the menu was not started. draw picks a background by
 * the started flag, dims it, and lays layer 23 and any fade on top.
 */
package jp.calvotor.puyo15th.game.flow;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.sequence.State;

public final class ResultScene implements State
{
	private int state; // 1 while fading out

	@Override
	public final void init()
	{
		if (GameContext.menuState.isStarted())
			GameContext.effectPool.beginRound(0);
		else
			GameContext.effectPool.beginRound(1);
		state = 0;

	}

	@Override
	public final void setVisible(boolean flag)
	{
		// In state 1 the fade runs until it is ready, and then the scene is cancelled.
		if (state == 1)
		{
			if (GameContext.textureCacheB.isReady())
				GameContext.sceneLoader.cancel();
			else
				GameContext.textureCacheB.update();
			return;
		}

		if (GameContext.menuState.isActive())
		{
			// Same test as GamePuyoMainScene.finish in state 1: a menu selection or a chain bonus
			// fades out in steps of 32 to 0 before leaving.
			if (GameContext.menuState.getSelectedValue() != -1 || GameContext.menuState.isChainBonus())
			{
				GameContext.textureCacheB.reset8();
				GameContext.textureCacheB.fade(0xFF000000, 32, 0);
				state = 1;
				return;
			}
			GameContext.sceneLoader.cancel();
			return;
		}

		if (GameContext.menuState.isStarted() == false)
			GameScreenUpdater.update();
		GameContext.effectPool.layers[23].updateAll();
	}

	@Override
	public final void advance()
	{
	}

	@Override
	public final void reset()
	{
		GameContext.effectPool.setScoreVisible(false);
	}

	@Override
	public final void finish()
	{
	}

	@Override
	public final void draw()
	{
		if (GameContext.menuState.isStarted())
		{
			GameContext.animationPool.drawHeader(GameContext.timerTask);
			GameContext.animationPool.drawLayerSet(GameContext.timerTask);

			for (int i = 0; i < 2; i++)
			{
				if (GameContext.slotStore.getCharacterId(i) != -1)
					GameContext.spriteBanks[i].drawCharacter(GameContext.timerTask);
			}
			GameContext.effectPool.drawPlayerLayers(GameContext.timerTask, true);
		}
		else
		{
			GameScreenUpdater.drawPlayerOne();

			// The not-started background is dimmed here before the preview and footer, and again
			// below.
			GameContext.timerTask.fillRectWithBlend(0xFF000000, 0, 0, 640, 480, 32);

			if (!GameContext.slotStore.isVersus())
				GameScreenUpdater.drawNextPreview();
			if (GameContext.slotStore.isActive())
				GameContext.animationPool.drawFooter(GameContext.timerTask);
		}
		// Dims whichever background was drawn before layer 23 goes on top.
		GameContext.timerTask.fillRectWithBlend(0xFF000000, 0, 0, 640, 480, 32);
		GameContext.effectPool.layers[23].draw(GameContext.timerTask);


		if (state == 1)
			GameContext.textureCacheB.draw(GameContext.timerTask);
	}

	@Override
	public final void pause()
	{
	}

	@Override
	public final void resume()
	{
	}

	@Override
	public final boolean isDone()
	{
		return false;
	}
}
