/*
 * Drives one player's clear-phase decorations on sprite-table layer offset 3: two ring sprites,
 * six follow effects, a glow counter, pooled hint arrows and fall trails, and an all-clear
 * animation. The setup and attach methods reset that layer, centre it on a rectangle and mount
 * their sprites. createArrow and createFallEffect then take a free slot from their fixed pools,
 * and resetArrows frees the arrows again. updateArrows re-places the two ring sprites from the
 * stage's chain controller.
 */
package jp.calvotor.puyo15th.animation.frame;

import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.effect.FollowEffect;
import jp.calvotor.puyo15th.effect.TimedEffect;
import jp.calvotor.puyo15th.effect.ValueCounter;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.math.Rect;
import jp.calvotor.puyo15th.math.SinTable;
import jp.calvotor.puyo15th.math2.BoardConverter;
import jp.calvotor.puyo15th.sprite.Sprite;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;

public final class ClearEffect {
	private final int index;
	private EncodedSprite[] sprites;
	private FollowEffect[] rects;
	private ValueCounter glow;
	private EncodedSprite[] arrows;
	private TimedEffect[] particles;
	private TimedEffect allClearEffect;
	private EncodedSprite arrow;

	public ClearEffect(final int index) {
		this.index = index;
		this.sprites = new EncodedSprite[2];
		for (int i = 0; i < 2; ++i) {
			this.sprites[i] = new EncodedSprite();
		}
		this.rects = new FollowEffect[8];
		// Six entries are built, the count that attachRects starts.
		for (int j = 0; j < 6; ++j) {
			this.rects[j] = new FollowEffect();
		}
		this.glow = new ValueCounter();
		this.arrows = new EncodedSprite[8];
		for (int k = 0; k < 8; ++k) {
			this.arrows[k] = new EncodedSprite();
		}
		this.particles = new TimedEffect[12];
		for (int l = 0; l < 12; ++l) {
			this.particles[l] = new TimedEffect();
		}
		this.allClearEffect = new TimedEffect();
		this.arrow = new EncodedSprite();
	}

	private static Sprite layerSprite(final BattleScreen SCREEN, final int n) {
		// Every sprite of this class is mounted on layer entry toSlotIndex(n)+3.
		return SCREEN.spriteTable[BattleScreen.toSlotIndex(n) + 3];
	}

	final void updateArrows() {
		final int n = GameContext.stages[this.index].chainController.getHeight();
		int n2;
		int n3;
		// The base points match the layouts the attach methods use: (0,-140) under rule 11, as in
		// attachAllClear, and (-16,-154) otherwise, as in setupClearEffect.
		if (GameContext.slotStore.getRule() == 11) {
			final int n4 = 0;
			n2 = -140;
			n3 = n4;
		} else {
			final int n5 = -16;
			n2 = -154;
			n3 = n5;
		}
		// The ring is repositioned only when the wrapped height is non-zero and the controller has
		// state 4; otherwise both sprites keep their last placement. The second sprite always
		// rotates from x 15.
		if (SinTable.wrap(n) != 0 && GameContext.stages[this.index].chainController.hasState(4)) {
			final int n6 = SinTable.rotateX(n3, n2, n);
			final int n7 = SinTable.rotateY(n3, n2, n);
			final int n8 = SinTable.rotateX(15, n2, n);
			final int n9 = SinTable.rotateY(15, n2, n);
			this.sprites[0].setPosition(n6, n7);
			this.sprites[0].setPaletteOffset(n);
			this.sprites[1].setPosition(n8, n9);
			this.sprites[1].setPaletteOffset(n);
		}
	}

	public final void setGlowAlpha(final int n) {
		this.glow.setValue(n, false);
	}

	final void resetArrows(final BattleScreen battleScreen) {
		final Sprite sprite = layerSprite(battleScreen, this.index);
		int n = 0;
		while (n < this.arrows.length) {
			// Disabling marks each arrow as free again for the pool search in createArrow.
			this.arrows[n].setEnabled(false);
			sprite.remove(this.arrows[n]);
			++n;
		}
	}

	public final void attachArrow(final BattleScreen battleScreen, final int n) {
		final Sprite sprite = layerSprite(battleScreen, n);
		this.arrow.reset();
		this.arrow.setRegistry(battleScreen.stageModel);
		// The frame is this object's index plus 381, e.g. 382 for index 1, while the layer comes
		// from the n argument.
		this.arrow.loadFrame(this.index + 381);
		this.arrow.setPriority(4);
		this.arrow.setVisible(true);
		this.arrow.setEnabled(true);
		sprite.add(this.arrow);
	}

	final void createArrow(final BattleScreen battleScreen, final int n, final int n2, final int n3) {
		EncodedSprite dst = null;
		// The first disabled arrow counts as free. With all eight enabled the request is dropped,
		// and a log is written only when debugging is on.
		for (int i = 0; i < this.arrows.length; ++i) {
			if (!this.arrows[i].isEnabled()) {
				this.arrows[i].reset();
				dst = this.arrows[i];
				break;
			}
		}
		if (dst == null) {
			if (DebugLog.DEBUG_ENABLED) {
				DebugLog.log("ヒント矢印：使用可能なスプライトが無い：XGRGame3dPuyoFieldOthers#createArrow(GRGame3dPuyo,int,int,int)");
			}
			return;
		}
		dst.setRegistry(battleScreen.stageModel);
		dst.loadFrame(n3);
		// Shift binds looser than subtraction, so n - 1 << 17 means (n - 1) << 17; column 3 and
		// row 5 both give 262144 before conversion.
		dst.setPosition(BoardConverter.toRow(n - 1 << 17), BoardConverter.toLane(n2 - 3 << 17));
		// The arrow stays enabled, and so out of the pool, until resetArrows or setupClearEffect
		// disables it.
		dst.setEnabled(true);
		final Sprite sprite = layerSprite(battleScreen, this.index);
		if (!sprite.contains(dst)) {
			sprite.add(dst);
		}
	}

	final void createFallEffect(final BattleScreen battleScreen, final int n, final int n2, int n3, final int n4, final int n5) {
		TimedEffect dst = null;
		// This uses the same first-free search as createArrow, over the twelve trail effects.
		for (int i = 0; i < this.particles.length; ++i) {
			if (!this.particles[i].isEnabled()) {
				this.particles[i].reset();
				dst = this.particles[i];
				break;
			}
		}
		if (dst == null) {
			if (DebugLog.DEBUG_ENABLED) {
				DebugLog.log("組みぷよ高速落下残像エフェクト使用可能なスプライトが無い : XGRGame3dPuyoFieldOthers#puyoFallEffCreate(int,int,int,int,int)");
			}
			return;
		}
		dst.setRegistry(battleScreen.stageModel);
		dst.setAnimation(n + 250);
		dst.setPosition(BoardConverter.toRow(n2 - 1 << 17), BoardConverter.toLane(n4 - 3 << 17));
		dst.setPriority(32);
		// n3 is clamped to at least 2. The start value is n4 - n3 + 1, and the second value is
		// that minus n5, floored at 0. For example, n4 10, n3 1 and n5 12 give n3 2, n6 9 and n7
		// -3, so the call is start(2, 9, 0).
		if (n3 < 2) {
			n3 = 2;
		}
		final int n6 = n4 - n3 + 1;
		final int n7 = n6 - n5;
		int n8;
		if (n7 < 0) {
			n8 = 0;
		} else {
			n8 = n7;
		}
		dst.start(2, n6, n8);
		final Sprite sprite = layerSprite(battleScreen, this.index);
		if (!sprite.contains(dst)) {
			sprite.add(dst);
		}
	}

	public final void attachRects(final BattleScreen battleScreen, final Rect rect, final int n) {
		final Sprite sprite = layerSprite(battleScreen, n);
		sprite.reset();
		sprite.centerOn(rect);
		for (int i = 0; i < 6; ++i) {
			// Effect i follows stage n with id i + 1, so the ids run from 1 to 6.
			this.rects[i].start(battleScreen.stageModel, n, i + 1);
			this.rects[i].setAnimation(167);
			this.rects[i].setPriority(8);
			this.rects[i].setVisible(true);
			this.rects[i].setEnabled(true);
			sprite.add(this.rects[i]);
		}
		sprite.setActive(true);
	}

	public final void setupClearEffect(final BattleScreen battleScreen, final Rect rect, final int n, final boolean b, final int n2) {
		final Sprite sprite = layerSprite(battleScreen, n);
		sprite.reset();
		sprite.centerOn(rect);
		this.sprites[0].setRegistry(battleScreen.stageModel);
		this.sprites[0].reset();
		this.sprites[0].loadFrame(167);
		this.sprites[0].setPriority(8);
		this.sprites[0].setPosition(-16, -154);
		this.sprites[0].setVisible(true);
		this.sprites[0].setEnabled(true);
		sprite.add(this.sprites[0]);
		// When b is true the second ring sprite is neither set up nor added, leaving a single
		// ring.
		if (!b) {
			this.sprites[1].setRegistry(battleScreen.stageModel);
			this.sprites[1].reset();
			this.sprites[1].loadFrame(167);
			this.sprites[1].setPriority(8);
			this.sprites[1].setPosition(15, -154);
			this.sprites[1].setVisible(true);
			this.sprites[1].setEnabled(true);
			sprite.add(this.sprites[1]);
		}
		this.glow.initialize(battleScreen.stageModel, 148, n2);
		this.glow.setPriority(8);
		// The glow is mounted hidden and disabled; setGlow enables it later.
		this.glow.setVisible(false);
		this.glow.setEnabled(false);
		sprite.add(this.glow);
		// Arrows and trails are registered but disabled, so both pools start fully free.
		for (int i = 0; i < this.arrows.length; ++i) {
			this.arrows[i].setRegistry(battleScreen.stageModel);
			this.arrows[i].setPriority(24);
			this.arrows[i].setEnabled(false);
		}
		for (int j = 0; j < this.particles.length; ++j) {
			this.particles[j].setRegistry(battleScreen.stageModel);
			this.particles[j].setPriority(32);
			this.particles[j].setEnabled(false);
		}
		sprite.setActive(true);
	}

	final void updateAllClear(final BattleScreen battleScreen, final boolean b) {
		final Sprite sprite = layerSprite(battleScreen, this.index);
		final TimedEffect allClearEffect = this.allClearEffect;
		// A removal does nothing unless the effect is already on the layer and still holds the
		// appear animation 41. A second removal after animation 42 is set therefore returns early.
		if (!b) {
			if (!sprite.contains(allClearEffect)) {
				if (DebugLog.DEBUG_ENABLED) {
					DebugLog.log("(DBG)ぷよ通全消し消滅:スプライト登録なし→何もしない:XGTGame3dPuyoFieldOthers#setAllClearPuyo2(GRGame3dPuyo,boolean)");
				}
				return;
			}
			if (allClearEffect.getAnimation() != 41) {
				if (DebugLog.DEBUG_ENABLED) {
					DebugLog.log("(DBG)ぷよ通全消し消滅:出現アニメーションなし→何もしない:XGTGame3dPuyoFieldOthers#setAllClearPuyo2(GRGame3dPuyo,boolean)");
				}
				return;
			}
		}
		if (DebugLog.DEBUG_ENABLED) {
			DebugLog.log(new StringBuilder("(DBG)ぷよ通全消し[").append(b ? "出現" : "消滅").append("]:XGTGame3dPuyoFieldOthers#setAllClearPuyo2(GRGame3dPuyo,boolean)").toString());
		}
		allClearEffect.setRegistry(battleScreen.stageModel);
		allClearEffect.setPriority(16);
		int n;
		// Appearing plays animation 41 with wrapFixed(0); removal plays 42 with wrapFixed(2).
		if (b) {
			n = 41;
			allClearEffect.setAnimation(n);
			n = 0;
		} else {
			n = 42;
			allClearEffect.setAnimation(n);
			n = 2;
		}
		allClearEffect.wrapFixed(n);
		if (!sprite.contains(allClearEffect)) {
			sprite.add(allClearEffect);
		}
	}

	public final void setRingVisible(final boolean enabled) {
		this.sprites[0].setEnabled(enabled);
		this.sprites[1].setEnabled(enabled);
	}

	public final void setGlow(final boolean b, final int n) {
		this.glow.setEnabled(b);
		if (b) {
			// setValue gets true here, while setGlowAlpha passes false; disabling leaves the value
			// unchanged.
			this.glow.setValue(n, true);
		}
	}

	public final void attachAllClear(final BattleScreen battleScreen, final Rect rect, final int n) {
		final Sprite sprite = layerSprite(battleScreen, n);
		sprite.reset();
		sprite.centerOn(rect);
		this.sprites[0].setRegistry(battleScreen.stageModel);
		this.sprites[0].reset();
		this.sprites[0].loadFrame(209);
		this.sprites[0].setPriority(8);
		// Only the first ring sprite is placed, with frame 209, at the rule 11 base point that
		// updateArrows rotates from.
		this.sprites[0].setPosition(0, -140);
		this.sprites[0].setVisible(true);
		this.sprites[0].setEnabled(true);
		sprite.add(this.sprites[0]);
		sprite.setActive(true);
	}
}
