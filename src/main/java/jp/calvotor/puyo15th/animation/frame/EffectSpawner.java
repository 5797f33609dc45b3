/*
 * Places per-player effect sprites on two layers of a BattleScreen, the main layer at spriteTable
 * slot offset 7 and the sub layer at offset 9. Most add methods reset or restart a pooled object,
 * set its model, frame and priority, and put it on a layer only when it is absent, so repeat calls
 * reuse one object instead of stacking copies. spritePool is indexed directly by the values
 * callers pass, so methods that pick the same index share one sprite and the later call wins. The
 * slot, corner and burst pools are handed out by scanning for a disabled entry. resetLayers clears
 * both layers and disables those entries so they are free again. addBurst arms the cursor and
 * particles that spawnParticle then releases one at a time.
 */
package jp.calvotor.puyo15th.animation.frame;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;
import jp.calvotor.puyo15th.common.util.MathUtils;
import jp.calvotor.puyo15th.field.FieldPlayer;
import jp.calvotor.puyo15th.field.PlayerData;
import jp.calvotor.puyo15th.field.PuyoFieldManager;
import jp.calvotor.puyo15th.effect.ArcEffect;
import jp.calvotor.puyo15th.effect.FireEffect;
import jp.calvotor.puyo15th.effect.MoveEffect;
import jp.calvotor.puyo15th.effect.ParabolaEffect;
import jp.calvotor.puyo15th.effect.SequenceEffect;
import jp.calvotor.puyo15th.effect.TimedCounter;
import jp.calvotor.puyo15th.effect.TimedEffect;
import jp.calvotor.puyo15th.effect.ValueCounter;
import jp.calvotor.puyo15th.math2.BoardConverter;
import jp.calvotor.puyo15th.math.Rect;
import jp.calvotor.puyo15th.sprite.Sprite;

public final class EffectSpawner {

	/**
	 * Particles released since the last addBurst; it both indexes particles and caps releases at
	 * 12.
	 */
	private int spawnCount;

	public EffectSpawner(int player) {
		this.player = player;
		// 131 entries reach the overlays at 128 to 130 used by addLineEffect.
		this.spritePool = new TimedEffect[131];
		for (int i = 0; i < spritePool.length; i++) {
			spritePool[i] = new TimedEffect();
		}

		// One bar per addLineEffect index dx, so dx must be 0 to 2.
		this.bars = new TimedCounter[3];
		for (int i = 0; i < bars.length; i++) {
			bars[i] = new TimedCounter(SIZES[i]);
		}

		this.bigEffect = new ArcEffect();
		this.cursor = new ParabolaEffect();
		this.particles = new TimedEffect[12];
		for (int i = 0; i < particles.length; i++) {
			particles[i] = new TimedEffect();
		}

		this.flashEffect = new MoveEffect();
		this.fadeEffect = new ValueCounter();
		this.rippleEffect = new FireEffect();
		this.shadowEffect = new SequenceEffect();

		// Eighteen slots, three per column for six columns; acquireSlot reads column c at c - 1, c
		// + 5 and c + 11.
		this.slots = new TimedEffect[18];
		for (int i = 0; i < slots.length; i++) {
			slots[i] = new TimedEffect();
		}

		this.cornerSprites = new TimedEffect[3];
		for (int i = 0; i < cornerSprites.length; i++) {
			cornerSprites[i] = new TimedEffect();
		}

		this.burstSprites = new TimedEffect[5];
		for (int i = 0; i < burstSprites.length; i++) {
			burstSprites[i] = new TimedEffect();
		}
	}

	public final void stopEffect(int param) {
		fadeEffect.setValue(param, false);
	}

	public final void setEffectActive(boolean flag) {
		// fadeEffect is drawn only while the effect is active.
		if (flag)
			fadeEffect.setEnabled(true);
		else
			fadeEffect.setEnabled(false);
	}

	/**
	 * Fresh requests reset the pooled sprite; updateHeader passes false to inspect the header
	 * while it runs.
	 */
	private TimedEffect getSprite(int index, boolean fresh) {
		if (fresh) {
			spritePool[index].reset();
		}
		return spritePool[index];
	}

	private TimedEffect acquireSlot(int col) {
		// Example: column 3 checks slots 2, 8 and 14 and returns the first disabled one after
		// resetting it. Null means all three are busy, and callers then skip that column.
		for (int row = 0; row < 3; row++) {
			int idx = col - 1 + row * 6;
			TimedEffect sprite = slots[idx];
			if (!sprite.isEnabled()) {
				sprite.reset();
				return sprite;
			}
		}
		return null;
	}

	private static Sprite getMainLayer(BattleScreen screen, int index) {
		return screen.spriteTable[BattleScreen.toSlotIndex(index) + 7];
	}

	private static Sprite getSubLayer(BattleScreen screen, int index) {
		return screen.spriteTable[BattleScreen.toSlotIndex(index) + 9];
	}

	final void spawnParticle() {
		if (!cursor.isEnabled()) {
			return;
		}
		// At most 12 particles per burst. The entry is taken before the increment, so the first
		// particle uses entry 0 and frame 309, the second entry 1 and frame 308, alternating.
		if (spawnCount >= 12) {
			return;
		}
		TimedEffect sprite = particles[spawnCount++];
		// Each particle starts at the cursor's offset at the moment it is released.
		sprite.setPosition(cursor.getOffsetX(), cursor.getOffsetY());
		sprite.loadFrame((spawnCount & 1) + 308);
		sprite.setEnabled(true);
		sprite.setVisible(true);
	}

	final void addIndicator(BattleScreen screen) {
		TimedEffect sprite = getSprite(3, true);
		sprite.setModel(screen.model);
		sprite.setPriority(52);
		sprite.loadFrame(40);
		sprite.wrapFixed(2);
		Sprite container = getMainLayer(screen, player);
		if (!container.contains(sprite)) {
			container.add(sprite);
		}
	}

	public final void addShadow(BattleScreen screen, int index) {
		SequenceEffect sprite = shadowEffect;
		Sprite container = getMainLayer(screen, player);
		sprite.setModel(screen.model);
		sprite.loadFrame(326);
		sprite.wrapFixed(1);
		sprite.setPriority(20);
		// The field index is split into x and y, then mapped into layer coordinates; the shadow
		// stays on the layer until submitShadow removes it.
		sprite.setPosition(BoardConverter.toRow(PuyoFieldManager.indexToX(index)), BoardConverter.toLane(PuyoFieldManager.indexToY(index)));
		if (!container.contains(sprite)) {
			container.add(sprite);
		}
	}

	final void addPuyoSprite(BattleScreen screen, int col, int row) {
		// Pool index is col + row * 8; for example, column 2 of row 3 uses entry 26.
		final TimedEffect sprite = getSprite(col + (row << 3), true);
		sprite.setModel(screen.model);
		sprite.setPriority(8);
		int laneX = PuyoFieldManager.columnToX(col);
		int laneY = PuyoFieldManager.rowToY(row);
		sprite.setPosition(BoardConverter.toRow(laneX), BoardConverter.toLane(laneY));
		sprite.loadFrame(305);
		sprite.wrapFixed(2);
		Sprite container = getMainLayer(screen, player);
		if (!container.contains(sprite)) {
			container.add(sprite);
		}
		GameContext.resourceLoader.getPlayer().playSe(45);
	}

	final void addBurst(BattleScreen screen, int anchor, int a2, int a3, int a4) {
		cursor.setModel(screen.model);
		cursor.startParabola(player, anchor, a2, a3, a4);
		cursor.setPriority(21);
		Sprite container = getMainLayer(screen, player);
		if (!container.contains(cursor)) {
			container.add(cursor);
		}
		// The counter and all 12 particles are reset and left disabled on the layer, so
		// spawnParticle can release them afresh for this burst.
		spawnCount = 0;
		for (int i = 0; i < 12; i++) {
			particles[i].reset();
			particles[i].setModel(screen.model);
			particles[i].setPriority(22);
			particles[i].setEnabled(false);
			if (!container.contains(particles[i])) {
				container.add(particles[i]);
			}
		}
	}

	final void addRing(BattleScreen screen, int c, int px, int py, int dx, int dy) {
		bigEffect.setModel(screen.model);
		bigEffect.startArc(player, c, px, py, dx, dy);
		bigEffect.setPriority(21);
		Sprite container = getMainLayer(screen, player);
		if (!container.contains(bigEffect)) {
			container.add(bigEffect);
		}
	}

	final void addRipple(BattleScreen screen, int c, int dx, int dy, int o, boolean f3) {
		FireEffect sprite = rippleEffect;
		sprite.start(screen.model, player, c, dx, dy, o, f3);
		sprite.setPriority(48);
		Sprite container = getSubLayer(screen, player);
		if (!container.contains(sprite)) {
			container.add(sprite);
		}
	}

	final void addLineEffect(BattleScreen screen, int c, int dx, boolean flag) {
		Rect rect = new Rect();
		// Layer is 2, plus 2 when flag is false, plus the player; for example, player 1 with flag
		// false gives 5.
		int layer = 2;
		if (!flag)
			layer += 2;
		layer += player;
		// The bar and its overlay both take the top-left corner of the rectangle read from model
		// entry 89 for that layer.
		EncodedSprite.applyRect(rect, screen.model.getEntry(89), layer);
		bars[dx].reset();
		TimedCounter sprite = bars[dx];
		sprite.setModel(screen.model);
		sprite.loadFrame(155);
		sprite.startCountdown(2, false);
		sprite.setPosition(rect.left, rect.top);
		Sprite container = getMainLayer(screen, player);
		if (!container.contains(sprite)) {
			container.add(sprite);
		}
		TimedEffect baseSprite = getSprite(5 + dx, true);
		baseSprite.setModel(screen.model);
		// The sub-frame is twice c / 30, plus 1 when c is not a multiple of 30; for example, c =
		// 75 gives 4 + 1 = 5, and c = 60 gives 4.
		baseSprite.seekFrame(156, (c / 30 << 1) + (c % 30 == 0 ? 0 : 1));
		baseSprite.setVisible(false);
		baseSprite.setEnabled(true);
		// The base sprite is drawn through the bar and is never added to the container itself. It
		// is held on its variant but drawn.
		sprite.attach(baseSprite);
		// Overlays use pool entries 128 to 130 and priority 37 + dx, so each bar's overlay gets
		// its own priority.
		TimedEffect overlay = getSprite(128 + dx, true);
		overlay.setModel(screen.model);
		overlay.loadFrame(157);
		overlay.wrapFixed(2);
		overlay.setPriority(37 + dx);
		overlay.setPosition(rect.left, rect.top);
		if (!container.contains(overlay)) {
			container.add(overlay);
		}
	}

	public final void resetLayers(BattleScreen screen, Rect rect, boolean inactive, int offset) {
		Sprite container = getMainLayer(screen, player);
		// Resetting and re-centring both layers, and disabling every slot, corner and burst sprite
		// below, frees all three scanned pools.
		container.reset();
		container.centerOn(rect);
		// fadeEffect goes on the main layer only when not inactive, built from model entry 76 +
		// player. It starts enabled but not visible, and setEffectActive and setVisible later
		// switch its enabled state.
		if (!inactive) {
			fadeEffect.initialize(screen.model, 76 + player, offset);
			fadeEffect.setPriority(12);
			fadeEffect.setVisible(false);
			fadeEffect.setEnabled(true);
			container.add(fadeEffect);
		}
		Sprite overlay = getSubLayer(screen, player);
		overlay.reset();
		overlay.centerOn(rect);
		for (int i = 0; i < slots.length; i++) {
			slots[i].reset();
			slots[i].setEnabled(false);
		}
		for (int i = 0; i < cornerSprites.length; i++) {
			cornerSprites[i].reset();
			cornerSprites[i].setEnabled(false);
		}
		for (int i = 0; i < burstSprites.length; i++) {
			burstSprites[i].reset();
			burstSprites[i].setEnabled(false);
		}
	}

	final void addChainSprite(BattleScreen screen, FieldPlayer src) {
		final int len = src.getType();
		// Only the colours 1 to 5 get a sprite. The frame is base + colour - 1; for example,
		// colour 3 gives 302, or 238 in mode 11.
		if (len <= 0 || 5 < len) {
			return;
		}
		final TimedEffect sprite = getSprite(src.extra, true);
		sprite.setModel(screen.model);
		sprite.setPriority(8);
		int px, py;
		// Rule 8 shows frame 383 for every colour, rule 11 uses the doubled coordinate conversion,
		// and other rules use the plain conversion with base 300.
		int mode = GameContext.slotStore.getRule();
		if (mode == 8) {
			px = BoardConverter.toRow(src.column);
			py = BoardConverter.toLane(src.row);
			sprite.loadFrame(383);
		} else if (mode == 11) {
			px = BoardConverter.toRowDoubled(src.column);
			py = BoardConverter.toLaneDoubled(src.row);
			sprite.loadFrame(236 + len - 1);
		} else {
			px = BoardConverter.toRow(src.column);
			py = BoardConverter.toLane(src.row);
			sprite.loadFrame(300 + len - 1);
		}
		sprite.setPosition(px, py);
		sprite.wrapFixed(2);
		Sprite container = getMainLayer(screen, player);
		if (!container.contains(sprite)) {
			container.add(sprite);
		}
	}

	final void addCounter(BattleScreen screen) {
		TimedEffect sprite = getSprite(2, true);
		sprite.setModel(screen.model);
		sprite.setPriority(36);
		sprite.loadFrame(110);
		sprite.wrapFixed(2);
		sprite.setPosition(BoardConverter.toRow(327680), BoardConverter.toLane(-65536));
		Sprite container = getMainLayer(screen, player);
		if (!container.contains(sprite)) {
			container.add(sprite);
		}
	}

	public final void addSparkle(BattleScreen screen, int index) {
		// The caller's index starts at 0 while columns run 1 to 6; when all three slots of the
		// column are busy the sparkle is dropped.
		int col = index + 1;
		TimedEffect sprite = acquireSlot(col);
		if (sprite == null) {
			return;
		}
		// Height is 32768 plus the field's scroll plus the column's movement point, taken from
		// every fourth entry of m_ymove_point.
		final int param = 32768 + GameContext.stages[player].fieldTimers.scroll + GameContext.stages[player].chainController.m_ymove_point[col * 4].width;
		sprite.setPosition(BoardConverter.toRow(PuyoFieldManager.columnToX(col)), BoardConverter.toLane(param));
		// The y scale gets getRandom2(512) added to 4096, so sparkles vary in height.
		sprite.setScale(4096, 4096 + MathUtils.getRandom2(512));
		sprite.setModel(screen.model);
		sprite.loadFrame(384);
		sprite.setPriority(54);
		sprite.wrapFixed(2);
		Sprite container = getMainLayer(screen, player);
		if (!container.contains(sprite)) {
			container.add(sprite);
		}
	}

	final void addFlash(final BattleScreen screen, int ax, int ay) {
		final TimedEffect sprite = getSprite(1, true);
		sprite.setModel(screen.model);
		sprite.setPriority(16);
		sprite.loadFrame(90);
		sprite.wrapFixed(2);
		sprite.setPosition(BoardConverter.toRow(ax), BoardConverter.toLane(ay));
		Sprite container = getMainLayer(screen, player);
		if (!container.contains(sprite)) {
			container.add(sprite);
		}
	}

	final void addPieceSprite(BattleScreen screen, FieldPlayer src) {
		final TimedEffect sprite = getSprite(src.extra, true);
		sprite.setModel(screen.model);
		sprite.setPriority(54);
		sprite.setPosition(BoardConverter.toRow(src.column), BoardConverter.toLane(src.row));
		sprite.loadFrame(172);
		sprite.wrapFixed(2);
		Sprite container = getMainLayer(screen, player);
		if (!container.contains(sprite)) {
			container.add(sprite);
		}
	}

	public final void setVisible(boolean flag) {
		fadeEffect.setEnabled(flag);
	}

	final void addScoreSprite(BattleScreen screen) {
		final PlayerData stage = GameContext.stages[player];
		int stat = stage.speedParams.value + stage.speedParams.bonus;
		// The stat is capped at stepCount. Player 0 frames start at 5 and others at 12, so player
		// 1 with a capped stat of 3 loads frame 14.
		int stat1 = stat > stage.speedParams.stepCount ? stage.speedParams.stepCount : stat;
		final TimedEffect sprite = getSprite(4, true);
		sprite.setModel(screen.model);
		sprite.loadFrame((player == 0 ? 5 : 12) + (stat1 - 1));
		sprite.setPriority(32);
		sprite.wrapFixed(2);
		Sprite container = getMainLayer(screen, player);
		sprite.setPosition(-container.getX(), -container.getY());
		if (!container.contains(sprite)) {
			container.add(sprite);
		}
	}

	final void addGlow(BattleScreen screen, int t, int r) {
		Sprite container = getMainLayer(screen, player);

		flashEffect.startMove(screen.model, player, t, r);
		flashEffect.setPriority(34);
		if (!container.contains(flashEffect)) {
			container.add(flashEffect);
		}
	}

	final void addBonusSprite(BattleScreen screen, FieldPlayer src) {
		final TimedEffect sprite = getSprite(src.extra, true);
		sprite.setModel(screen.model);
		sprite.setPriority(54);
		sprite.setPosition(BoardConverter.toRow(src.column), BoardConverter.toLane(src.row));
		sprite.loadFrame(315);
		sprite.wrapFixed(2);
		Sprite container = getMainLayer(screen, player);
		if (!container.contains(sprite)) {
			container.add(sprite);
		}
		GameContext.resourceLoader.getPlayer().playSe(40);
	}

	public final void addHeader(BattleScreen screen) {
		TimedEffect sprite = getSprite(0, true);
		sprite.setModel(screen.model);
		sprite.loadFrame(341);
		sprite.setPriority(19);
		// The header starts with wrapFixed(0); updateHeader later switches it to frame 342 with
		// wrapFixed(2).
		sprite.wrapFixed(0);
		Sprite container = getMainLayer(screen, player);
		if (!container.contains(sprite)) {
			container.add(sprite);
		}
		GameContext.resourceLoader.getPlayer().playSe(47);
	}

	public final void updateHeader(final BattleScreen screen) {
		// Acts only on a header still on the layer and enabled, and switches to frame 342 once;
		// later calls see 342 and return.
		final TimedEffect sprite = getSprite(0, false);
		Sprite container = getMainLayer(screen, player);
		if (!container.contains(sprite)) {
			return;
		}
		if (!sprite.isEnabled()) {
			return;
		}
		if (sprite.getCurrentIndex() == 342) {
			return;
		}
		sprite.loadFrame(342);
		sprite.wrapFixed(2);
	}

	public final void submitShadow(BattleScreen screen) {
		SequenceEffect sprite = shadowEffect;
		Sprite container = getMainLayer(screen, player);
		container.remove(sprite);
	}

	public final void addGaugeSprites(BattleScreen screen) {
		// base is shared by the corner sprite and the six column sprites below.
		final int base = 32768 + GameContext.stages[player].fieldTimers.scroll;
		TimedEffect entry = null;
		// Up to three corner sprites. When all are enabled the corner step is skipped, but the
		// columns still run.
		for (int i = 0; i < 3; i++) {
			TimedEffect rec = cornerSprites[i];
			if (!rec.isEnabled()) {
				rec.reset();
				entry = rec;
				break;
			}
		}
		if (entry != null) {
			// The corner sprite sits at x 0 and takes its height from column 1's movement point,
			// entry 4.
			entry.setPosition(0, BoardConverter.toLane(base + GameContext.stages[player].chainController.m_ymove_point[4 * 1].width));
			entry.setModel(screen.model);
			entry.loadFrame(385);
			entry.setPriority(55);
			entry.wrapFixed(2);
			Sprite container = getMainLayer(screen, player);
			if (!container.contains(entry)) {
				container.add(entry);
			}
		}
		for (int j = 0; j < 6; j++) {
			int col = j + 1;
			final TimedEffect sprite = acquireSlot(col);
			// A column whose three slots are busy is skipped, not retried.
			if (sprite == null)
				continue;
			// The random offset is getRandom2(16) * 65 shifted left 12 and divided by 100, since *
			// binds before <<; for example, 10 gives 650 << 12 = 2662400, then 26624.
			final int param = base + GameContext.stages[player].chainController.m_ymove_point[4 * col].width + (MathUtils.getRandom2(16) * 65 << 12) / 100;
			sprite.setPosition(BoardConverter.toRow(PuyoFieldManager.columnToX(col)), BoardConverter.toLane(param));
			// Both scale axes get random changes around 4096, so column sprites differ in size.
			sprite.setScale(4096 + MathUtils.getRandom2(256), 4096 - MathUtils.getRandom2(1024) + MathUtils.getRandom2(2048));
			sprite.setModel(screen.model);
			sprite.loadFrame(384);
			sprite.setPriority(54);
			sprite.wrapFixed(2);
			Sprite container = getMainLayer(screen, player);
			if (!container.contains(sprite)) {
				container.add(sprite);
			}
		}
	}

	/**
	 * Takes the first idle sprite. The whole call is dropped if any running sprite is still on its
	 * first frame, even when an idle one exists.
	 */
	public final void addBurstSprite(BattleScreen screen) {
		TimedEffect sprite = null;
		int freeIndex = -1;
		// One pass finds the first idle entry and checks every running one, so a blocking entry
		// after the idle one still cancels the call.
		for (int i = 0; i < burstSprites.length; i++) {
			TimedEffect entry = burstSprites[i];
			if (entry.isEnabled()) {
				// a running sprite still on its first frame blocks a new one
				if (entry.getIndex() == 0) {
					return;
				}
			} else if (freeIndex < 0) {
				freeIndex = i;
			}
		}
		if (freeIndex >= 0) {
			burstSprites[freeIndex].reset();
			sprite = burstSprites[freeIndex];
		}
		// With no idle entry and nothing blocking, nothing is added.
		if (sprite == null) {
			return;
		}
		sprite.setModel(screen.model);
		sprite.loadFrame(111);
		sprite.setPriority(17);
		sprite.wrapFixed(2);
		Sprite container = getMainLayer(screen, player);
		if (!container.contains(sprite)) {
			container.add(sprite);
		}
	}

	/**
	 * Each of the three bars is built with its matching value here.
	 */
	public static final int[] SIZES = {1, 1, 1};
	private TimedEffect[] spritePool;
	private TimedCounter[] bars;
	private ArcEffect bigEffect;
	/**
	 * Path that particles are released from; spawnParticle does nothing while it is disabled.
	 */
	private ParabolaEffect cursor;
	private TimedEffect[] particles;
	private MoveEffect flashEffect;
	/**
	 * Shared by stopEffect, setEffectActive, setVisible and resetLayers, which rebuilds it on the
	 * main layer.
	 */
	private ValueCounter fadeEffect;
	private FireEffect rippleEffect;
	private SequenceEffect shadowEffect;
	private TimedEffect[] slots;
	private TimedEffect[] cornerSprites;
	private TimedEffect[] burstSprites;
	private final int player;
}
