/*
 * Drives four reusable timed sprites on one layer of a BattleScreen, the sprite at spriteTable
 * slot offset 8 for layerIndex. Each add method resets a fixed slot, loads its frame and priority,
 * and puts it on the layer only when it is not already there. showPlate clears and re-centres the
 * layer and zeroes the countdown. addCharge starts that countdown, stepCharge runs it down, and
 * isDone polls the charge and burst slots until they are ready.
 */
package jp.calvotor.puyo15th.animation.frame;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.effect.TimedEffect;
import jp.calvotor.puyo15th.math.Rect;
import jp.calvotor.puyo15th.sprite.Sprite;
import jp.calvotor.puyo15th.stagedata.SoundIds;

public final class ComboEffect {

	/**
	 * Slot 0 is shared by addWave, addFlare and addPulse, and slot 1 by addCharge and addPulse, so
	 * the later call replaces the earlier sprite.
	 */
	private TimedEffect[] sprites;
	/**
	 * Countdown for stepCharge: 11 after addCharge, 0 after showPlate or once it runs out.
	 */
	private int step;

	public ComboEffect(int layerIndex) {
		this.layerIndex = layerIndex;
		this.sprites = new TimedEffect[4];
		for (int i = 0; i < sprites.length; i++) {
			sprites[i] = new TimedEffect();
		}
	}

	private static Sprite slotSprite(BattleScreen screen, int idx) {
		return screen.spriteTable[BattleScreen.toSlotIndex(idx) + 8];
	}

	private TimedEffect getSprite(int index, boolean fresh) {
		// A fresh request resets the sprite first; the polling methods pass false to read its
		// running state.
		if (fresh)
			sprites[index].reset();
		return sprites[index];
	}

	final void addWave(BattleScreen screen) {
		TimedEffect sprite = getSprite(0, true);
		sprite.setModel(screen.model);
		sprite.setPriority(52);
		sprite.loadFrame(44);
		sprite.setEnabled(true);
		sprite.setVisible(true);
		Sprite container = slotSprite(screen, layerIndex);
		if (!container.contains(sprite)) {
			container.add(sprite);
		}
	}

	final void addCharge(BattleScreen screen) {
		TimedEffect sprite = getSprite(1, true);
		sprite.setModel(screen.model);
		sprite.setPriority(54);
		sprite.loadFrame(45);
		sprite.setEnabled(true);
		sprite.setVisible(true);
		Sprite container = slotSprite(screen, layerIndex);
		if (!container.contains(sprite)) {
			container.add(sprite);
		}
		TimedEffect burst = getSprite(2, true);
		burst.setModel(screen.model);
		burst.setPriority(56);
		burst.loadFrame(47);
		burst.wrapFixed(2);
		if (!container.contains(burst)) {
			container.add(burst);
		}
		// From 11, ten stepCharge calls bring step down to 1, and the eleventh removes the wave
		// and plays sound 12.
		step = 11;
		GameContext.resourceLoader.getPlayer().playSe(SoundIds.values[32] + 1);
	}

	final void addFinal(BattleScreen screen) {
		TimedEffect sprite = getSprite(3, true);
		sprite.setModel(screen.model);
		sprite.setPriority(50);
		sprite.loadFrame(43);
		sprite.wrapFixed(2);
		Sprite container = slotSprite(screen, layerIndex);
		if (!container.contains(sprite)) {
			container.add(sprite);
		}
	}

	public final void showPlate(BattleScreen screen, Rect bounds) {
		Sprite container = slotSprite(screen, layerIndex);
		container.reset();
		container.centerOn(bounds);
		step = 0;
	}

	final void stepCharge(BattleScreen screen) {
		TimedEffect sprite = getSprite(0, false);
		// Only a wave still on frame 44 and on the layer counts down; once addFlare or addPulse
		// reload slot 0, calls do nothing.
		if (sprite.getCurrentIndex() != 44) {
			return;
		}
		Sprite container = slotSprite(screen, layerIndex);
		if (!container.contains(sprite)) {
			return;
		}
		if (step > 1) {
			step--;
			return;
		}
		// At step 0 the wave is left in place.
		if (step == 1) {
			container.remove(sprite);
			step = 0;
			GameContext.resourceLoader.getPlayer().playSe(12);
		}
	}

	final void addFlare(BattleScreen screen) {
		TimedEffect sprite = getSprite(0, true);
		sprite.setModel(screen.model);
		sprite.setPriority(52);
		sprite.loadFrame(48);
		sprite.setEnabled(true);
		sprite.setVisible(true);
		Sprite container = slotSprite(screen, layerIndex);
		if (!container.contains(sprite)) {
			container.add(sprite);
		}
	}

	final void addPulse(BattleScreen screen) {
		TimedEffect sprite = getSprite(1, true);
		sprite.setModel(screen.model);
		sprite.setPriority(54);
		sprite.loadFrame(50);
		sprite.setEnabled(true);
		sprite.setVisible(true);
		Sprite container = slotSprite(screen, layerIndex);
		if (!container.contains(sprite)) {
			container.add(sprite);
		}
		TimedEffect spark = getSprite(0, true);
		spark.setModel(screen.model);
		spark.setPriority(52);
		spark.loadFrame(49);
		spark.wrapFixed(2);
		if (!container.contains(spark)) {
			container.add(spark);
		}
	}

	final boolean isDone(BattleScreen screen) {
		Sprite container = slotSprite(screen, layerIndex);
		TimedEffect sprite1 = getSprite(1, false);
		if (container.contains(sprite1)) {
			// A finished frame 45 or 50 moves on to 46 or 51 and the checks fall through, so this
			// same call can return true; later calls match neither case.
			switch (sprite1.getCurrentIndex()) {
				case 45 -> {
					if (!sprite1.isReady()) {
						return false;
					}
					sprite1.loadFrame(46);
				}
				case 50 -> {
					if (!sprite1.isReady()) {
						return false;
					}
					sprite1.loadFrame(51);
				}
			}
		}
		// The burst from addCharge must also be ready, but only while it is on the layer.
		TimedEffect sprite2 = getSprite(2, false);
		if (container.contains(sprite2)) {
			if (!sprite2.isReady()) {
				return false;
			}
		}
		return true;
	}

	private final int layerIndex;
}
