/*
 * Tracks a level capped at 99 and a display level that indexes LEVEL_TABLE to set the cursor's
 * fall speed. tryAdvance adds the stage count to gravityCounter and calls advance once the total
 * reaches 15. advance raises both levels, plays a sound on each tenth display level and resets the
 * counter.
 */
package jp.calvotor.puyo15th.field;

import jp.calvotor.puyo15th.debug.DebugUtil;
import jp.calvotor.puyo15th.app.context.GameContext;

public final class Level {

	/**
	 * One hundred entries, so any display level from 0 to 99 is a valid index.
	 */
	public static final int[] LEVEL_TABLE = new int[] {
		8, 8,
		9, 9,
		10, 10,
		12, 12,
		16, 16,
		10, 10,
		11, 11,
		12, 12,
		14, 14,
		32, 32,
		16, 16,
		32, 32,
		52, 52,
		64, 64,
		96, 96,
		32, 32,
		48, 48,
		64, 64,
		96, 96,
		128, 128,
		64, 64,
		96, 96,
		128, 128,
		144, 144,
		160, 160,
		96, 96,
		128, 128,
		160, 160,
		192, 192,
		224, 224,
		128, 128,
		160, 160,
		192, 192,
		224, 224,
		256, 256,
		160, 160,
		192, 192,
		224, 224,
		256, 256,
		1024, 1024,
		192, 192,
		224, 224,
		256, 256,
		1024, 1024,
		1536, 1536,
		512, 512,
		1024, 1024,
		1536, 1536,
		2048, 2048,
		3072, 3072
	};

	// //////////////////////////////////////////////////////////////////////////
	//
	// Fields
	//
	// //////////////////////////////////////////////////////////////////////////
	public int savedLevel;
	public int gravityCounter;
	public int displayLevel;

	private int level;
	private PlayerData player;

	// //////////////////////////////////////////////////////////////////////////
	//
	// Constructors
	//
	// //////////////////////////////////////////////////////////////////////////
	public Level(PlayerData player) {
		super();
		this.player = player;
	}

	// //////////////////////////////////////////////////////////////////////////
	//
	// Methods
	//
	// //////////////////////////////////////////////////////////////////////////
	public final void reset() {
		level = 0;
		savedLevel = 0;
		gravityCounter = 0;
		displayLevel = 0;
	}

	public final void setLevel(int newLevel) {
		level = newLevel;
		if (level > 99) {
			level = 99;
		}
		// Only player 0 pushes the new level to the font effect, and only when the slot store is
		// ready.
		if (GameContext.slotStore.isReady() && player.playerIndex == 0) {
			GameContext.animationPool.applyEffectAt(GameContext.fontManager, 1, level);
		}
	}

	public final void levelUpTo(boolean max) {
		if (DebugUtil.debugOn) {
			// Debug only: climbs to 99, or to 98 with gravityCounter at 14 so one more counted
			// stage completes the level-up.
			int targetLevel = max ? 99 : 99 - 1;
			while (level < targetLevel) {
				advance();
				if (level == 99) {
					break;
				}
			}
			if (!max) {
				gravityCounter = 14;
			}
		}
	}

	public final int getLevel() {
		return level;
	}

	public final void saveDisplayLevel() {
		displayLevel = level;
	}

	public final void saveLevel() {
		savedLevel = level;
	}

	public final boolean tryAdvance() {
		// No advance while levelEnabled is set, in mode 4, or without display flag 256.
		if (player.levelEnabled) {
			return false;
		}
		if (GameContext.slotStore.getMode() == 4) {
			return false;
		}
		if (!player.hasDisplayFlag(256)) {
			return false;
		}
		gravityCounter += player.matchState.stageCount;
		// For example, counter 12 plus stageCount 3 reaches 15 and levels up.
		if (gravityCounter < 15) { //LEVEL_UP_THRESHOLD
			return false;
		} else {

			//level up (based on gravity)
			advance();

			return true;
		}
	}

	public final void advance() {
		setLevel(level + 1);
		if (!GameContext.slotStore.isLocked()) {
			displayLevel++;
			if (displayLevel > 99) {
				// Past 99 the display level wraps to 90, which as a multiple of ten also plays the
				// sound.
				displayLevel = 99 - 9;
			}
			if (displayLevel % 10 == 0) {
				GameContext.resourceLoader.getSoundPlayer().play(48);
			}
		}
		player.cursor.fallSpeed = getSpeed();
		gravityCounter = 0;
	}

	public final int getSpeed() {
		// Equals the table value times 256, so display level 0 gives 2048.
		return (LEVEL_TABLE[displayLevel] << 16) >> 8;
	}

}
