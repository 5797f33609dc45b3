/*
 * Builds and animates a four-slot scrolling wheel of twelve entries, a detail panel and a grid of
 * 22 lock covers on a PlayField's sprite slots, all drawn from registry block 5. handleEvent
 * resets the field and attaches a fresh sprite tree for mode 0 (wheel plus panel) or for any other
 * mode (item panel plus covers). setMode then reapplies animations and date numbers to that same
 * tree when the selection moves, without adding anything. tryHandle is polled to switch slots
 * active in a staggered order and reports when the entry animations have finished. notifyEvent
 * hides the slots and plays the containers backwards, and setEnabled restarts one of two parked
 * panel animations.
 */
package jp.calvotor.puyo15th.nextpuyo;

import jp.calvotor.puyo15th.sprite.Sprite;
import jp.calvotor.puyo15th.registry.RegistryData;
import jp.calvotor.puyo15th.chardata.CharacterData;
import jp.calvotor.puyo15th.charselect.state.CharSelectState;
import jp.calvotor.puyo15th.game.scene.menu.unlock.DateSchedule;
import jp.calvotor.puyo15th.playfield.PlayField;
import jp.calvotor.puyo15th.stage.event.ActionSink;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;
import jp.calvotor.puyo15th.sprite2.NumberDisplay;
import jp.calvotor.puyo15th.sprite2.PositionedSprite;
import jp.calvotor.puyo15th.sprite2.SpriteList;

/**
 * The same sprite objects are reused on every call: handleEvent resets and re-adds them, and the
 * other methods only change state on the objects it last attached.
 */
public final class NextPuyoRenderer implements ActionSink {
	
	
	/**
	 * コンストラクタ
	 * @param pField ゲームフィールド
	 */
	public NextPuyoRenderer(PlayField pField) {
		// Every sprite created below is bound to this one registry block, so animation ids such as
		// 85 or 173 are looked up in block 5.
		RegistryData rData = pField.getBlock(5);
		// The arrays sized 4 hold one entry per visible wheel slot and are indexed by the slot
		// number i, not by the entry id shown in it.
		this.bodySprites = new SpriteList[4];
		this.faceSprites = new EncodedSprite[4];
		this.colorSprites = new EncodedSprite[4];
		this.labelSprites = new EncodedSprite[4];
		this.outlineSprites = new SpriteList[4];
		this.borderSprites = new EncodedSprite[4];
		this.leftEffects = new NumberDisplay[4];
		this.rightEffects = new NumberDisplay[4];
		this.textSprites = new PositionedSprite[4];
		for (int i = 0;i < 4;i++) {
			this.bodySprites[i] = new SpriteList(3);
			this.bodySprites[i].bind(rData);
			this.faceSprites[i] = new EncodedSprite();
			this.faceSprites[i].bind(rData);
			this.colorSprites[i] = new EncodedSprite();
			this.colorSprites[i].bind(rData);
			this.labelSprites[i] = new EncodedSprite();
			this.labelSprites[i].bind(rData);
			this.outlineSprites[i] = new SpriteList(4);
			this.outlineSprites[i].bind(rData);
			this.borderSprites[i] = new EncodedSprite();
			this.borderSprites[i].bind(rData);
			this.leftEffects[i] = new NumberDisplay();
			this.leftEffects[i].bind(rData);
			this.rightEffects[i] = new NumberDisplay();
			this.rightEffects[i].bind(rData);
			this.textSprites[i] = new PositionedSprite();
			this.textSprites[i].bind(rData);
		}
		// One cover sprite for each of the 22 positions in the item-mode grid.
		this.rowSprites = new EncodedSprite[22];
		for (int i = 0;i < 22;i++) {
			this.rowSprites[i] = new EncodedSprite();
			this.rowSprites[i].bind(rData);
		}
		// Roles by index: 0 and 2 are the panel's base layers, 1 is the status icon, 3 sits inside
		// bonusSprite, and 4 and 5 are the two parked animations that setEnabled restarts.
		this.iconSprites = new EncodedSprite[6];
		for (int i = 0;i < 6;i++) {
			this.iconSprites[i] = new EncodedSprite();
			this.iconSprites[i].bind(rData);
		}
		// These single displays show the month and day on the panel, while leftEffects and
		// rightEffects do the same inside each wheel slot.
		this.leftEffect = new NumberDisplay();
		this.leftEffect.bind(rData);
		this.rightEffect = new NumberDisplay();
		this.rightEffect.bind(rData);
		this.scoreText = new PositionedSprite();
		this.scoreText.bind(rData);
		this.bonusSprite = new SpriteList(1);
		this.bonusSprite.bind(rData);
	}
	
	
	/**
	 * ゲームステートを取得します。
	 * @return ゲームステート
	 */
	private static CharSelectState getGameState() {
		// The cast throws ClassCastException if scene slot 9 holds any other type, so every mode,
		// including the item mode, reads its indices from a CharSelectState.
		return (CharSelectState) GameContext.sceneTable[9];
	}
	
	
	@Override
	public final void handleEvent(PlayField pField, int evtId) {
		// Resetting first lets the adds below start from an empty field, so repeated calls don't
		// attach the same sprites twice.
		pField.resetSprites();
		switch (evtId) {
		case 0: {
			CharSelectState cState = getGameState();
			// pos is the entry shown in the top slot and posY is the slot index that is
			// highlighted.
			int pos = cState.getWheelIndex();
			int posY = cState.getWheelStep();
			for (int i = 0;i < 4;i++) {
				// Entry ids wrap within 0..11: with pos 10 the four slots show 10, 11, 0 and 1.
				int charId = (i + pos) % 12;
				boolean selected = (i == posY);
				boolean unlocked = (GameContext.saveDataTable.isRuleEnabled(charId));
				Sprite sprite = pField.sprites[i + 6];
				// Slots start inactive and are switched on one by one by tryHandle; each slot sits
				// 58 units below the previous one, so slot 3 is at 174.
				sprite.setActive(false);
				sprite.setOffsetY(i * 58);
				SpriteList sList = this.bodySprites[i];
				// The body list is the playing container for the face, color and label sprites
				// added next.
				sList.reset();
				sList.setAnimation(85);
				sList.setPriority(1);
				sList.setPlaying(true);
				sprite.add(sList);
				EncodedSprite eSprite = this.faceSprites[i];
				eSprite.reset();
				eSprite.setAnimation(selected ? 131 : 132);
				eSprite.setPriority(0);
				eSprite.setPlaying(false);
				sList.add(eSprite);
				eSprite = this.colorSprites[i];
				eSprite.reset();
				eSprite.setAnimation(135, charId);
				eSprite.setPriority(1);
				eSprite.setPlaying(false);
				sList.add(eSprite);
				eSprite = this.labelSprites[i];
				eSprite.reset();
				eSprite.setAnimation(137);
				eSprite.setPriority(2);
				eSprite.setPlaying(false);
				sList.add(eSprite);
				// sList now points to the outline list, so the border, date displays and text
				// sprite below are children of the outline rather than the body.
				sList = this.outlineSprites[i];
				sList.reset();
				sList.setAnimation(88);
				sList.setPriority(0);
				sList.setPlaying(true);
				sprite.add(sList);
				eSprite = this.borderSprites[i];
				eSprite.reset();
				eSprite.setAnimation(selected ? 138 : 139);
				eSprite.setPriority(0);
				eSprite.setPlaying(false);
				sList.add(eSprite);
				PositionedSprite pSprite = this.textSprites[i];
				pSprite.reset();
				int labelId;
				// Three states pick the label: unlocked gives 144, locked with a scheduled date
				// gives 143 and shows the month and day, any other locked entry gives 142.
				if (unlocked) {
					labelId = 144;
					this.leftEffects[i].setEnabled(false);
					this.rightEffects[i].setEnabled(false);
				} else if (DateSchedule.hasCharacterDate(charId)) {
					labelId = 143;
					NumberDisplay nDisplay = this.leftEffects[i];
					nDisplay.reset();
					// Both displays use the same configuration and take positions 0 and 1 of
					// resource entry 148, placing the month and the day side by side.
					nDisplay.configure(173, -1, 0, 2, false, 8);
					PositionedSprite.applyPosition(nDisplay, nDisplay.getResource().getEntry(148), 0);
					nDisplay.setValue(DateSchedule.getCharacterMonth());
					nDisplay.setPriority(1);
					nDisplay.setEnabled(true);
					nDisplay = this.rightEffects[i];
					nDisplay.reset();
					nDisplay.configure(173, -1, 0, 2, false, 8);
					PositionedSprite.applyPosition(nDisplay, nDisplay.getResource().getEntry(148), 1);
					nDisplay.setValue(DateSchedule.getCharacterDay());
					nDisplay.setPriority(1);
					nDisplay.setEnabled(true);
				} else {
					labelId = 142;
					this.leftEffects[i].setEnabled(false);
					this.rightEffects[i].setEnabled(false);
				}
				// The two displays are attached in every branch; outside the dated branch they are
				// only disabled, which keeps the tree shape the same for setMode.
				sList.add(this.leftEffects[i]);
				sList.add(this.rightEffects[i]);
				pSprite.setAnimation(labelId, charId);
				pSprite.setPriority(1);
				pSprite.setPlaying(false);
				sList.add(pSprite);
				// The panel in slots 4 and 5 is filled only from the highlighted slot, so if posY
				// is outside 0..3 no panel sprites are attached at all.
				if (selected) {
					sprite = pField.sprites[4];
					sprite.setActive(false);
					eSprite = this.iconSprites[0];
					eSprite.reset();
					eSprite.setAnimation(91);
					eSprite.setPriority(0);
					sprite.add(eSprite);
					eSprite = this.iconSprites[2];
					eSprite.reset();
					eSprite.setAnimation(176);
					eSprite.setPriority(1);
					sprite.add(eSprite);
					sList = this.bonusSprite;
					sList.reset();
					sList.setAnimation(251);
					sList.setPriority(3);
					sList.setPlaying(true);
					sprite.add(sList);
					eSprite = this.iconSprites[3];
					eSprite.reset();
					// Frame 6 of animation 249 is the wheel-mode variant; the item mode below uses
					// frame 7 of the same animation.
					eSprite.setAnimation(249, 6);
					eSprite.setPriority(3);
					eSprite.setPlaying(false);
					sList.add(eSprite);
					sprite = pField.sprites[5];
					sprite.setActive(false);
					eSprite = this.iconSprites[4];
					eSprite.reset();
					eSprite.setAnimation(168);
					// Setting the index to the frame count and pausing parks the animation at its
					// end until setEnabled rewinds it to frame 0.
					eSprite.setIndex(eSprite.getFrameCount());
					eSprite.setPriority(4);
					eSprite.setPlaying(false);
					sprite.add(eSprite);
					eSprite = this.iconSprites[5];
					eSprite.reset();
					eSprite.setAnimation(170);
					eSprite.setIndex(eSprite.getFrameCount());
					eSprite.setPriority(4);
					eSprite.setPlaying(false);
					sprite.add(eSprite);
					int iconId;
					// Same three-state choice as the slot label, but with panel icons 98, 97 and
					// 94, position entry 114 and display priority 2.
					if (unlocked) {
						iconId = 98;
						this.leftEffect.setEnabled(false);
						this.rightEffect.setEnabled(false);
					} else if (DateSchedule.hasCharacterDate(charId)) {
						iconId = 97;
						NumberDisplay nDisplay = this.leftEffect;
						nDisplay.reset();
						nDisplay.configure(173, -1, 0, 2, false, 8);
						PositionedSprite.applyPosition(nDisplay, nDisplay.getResource().getEntry(114), 0);
						nDisplay.setValue(DateSchedule.getCharacterMonth());
						nDisplay.setPriority(2);
						nDisplay.setEnabled(true);
						nDisplay = this.rightEffect;
						nDisplay.reset();
						nDisplay.configure(173, -1, 0, 2, false, 8);
						PositionedSprite.applyPosition(nDisplay, nDisplay.getResource().getEntry(114), 1);
						nDisplay.setValue(DateSchedule.getCharacterDay());
						nDisplay.setPriority(2);
						nDisplay.setEnabled(true);
					} else {
						iconId = 94;
						this.leftEffect.setEnabled(false);
						this.rightEffect.setEnabled(false);
					}
					sprite.add(this.leftEffect);
					sprite.add(this.rightEffect);
					eSprite = this.iconSprites[1];
					eSprite.reset();
					eSprite.setAnimation(iconId, charId);
					eSprite.setPriority(2);
					eSprite.setPlaying(false);
					sprite.add(eSprite);
				}
			}
			break;
		}
		default: {
			// Any mode other than 0 shows a single item instead of the wheel; its unlock state
			// comes from isOpened2 with group 1 and the item index.
			int incCount = getGameState().getItemIndex();
			int iconId;
			boolean unlocked = (GameContext.saveDataTable.getRuleData().isOpened2(1, incCount));
			if (unlocked) {
				iconId = 109;
			} else if (DateSchedule.hasItemDate(incCount)) {
				iconId = 108;
			} else {
				iconId = 105;
			}
			Sprite sprite = pField.sprites[4];
			sprite.setActive(false);
			EncodedSprite eSprite = this.iconSprites[0];
			eSprite.reset();
			eSprite.setAnimation(102);
			eSprite.setPriority(0);
			sprite.add(eSprite);
			eSprite = this.iconSprites[2];
			eSprite.reset();
			eSprite.setAnimation(179);
			eSprite.setPriority(1);
			sprite.add(eSprite);
			SpriteList sList = this.bonusSprite;
			sList.reset();
			sList.setAnimation(251);
			sList.setPriority(3);
			sList.setPlaying(true);
			sprite.add(sList);
			eSprite = this.iconSprites[3];
			eSprite.reset();
			eSprite.setAnimation(249, 7);
			eSprite.setPriority(3);
			eSprite.setPlaying(false);
			sList.add(eSprite);
			sprite = pField.sprites[5];
			sprite.setActive(false);
			eSprite = this.iconSprites[1];
			eSprite.reset();
			eSprite.setAnimation(iconId, incCount);
			eSprite.setPriority(2);
			eSprite.setPlaying(false);
			sprite.add(eSprite);
			// Only the dated state fills in the numbers; in both branches leftEffect is added
			// inside the branch and rightEffect after it, so both displays are always attached.
			if (iconId == 108) {
				NumberDisplay nDisplay = this.leftEffect;
				nDisplay.reset();
				nDisplay.configure(173, -1, 0, 2, false, 8);
				PositionedSprite.applyPosition(nDisplay, nDisplay.getResource().getEntry(125), 0);
				nDisplay.setValue(DateSchedule.getItemMonth());
				nDisplay.setPriority(2);
				nDisplay.setEnabled(true);
				sprite.add(nDisplay);
				nDisplay = this.rightEffect;
				nDisplay.reset();
				nDisplay.configure(173, -1, 0, 2, false, 8);
				PositionedSprite.applyPosition(nDisplay, nDisplay.getResource().getEntry(125), 1);
				nDisplay.setValue(DateSchedule.getItemDay());
				nDisplay.setPriority(2);
				nDisplay.setEnabled(true);
			} else {
				NumberDisplay nDisplay = this.leftEffect;
				nDisplay.setEnabled(false);
				sprite.add(nDisplay);
				nDisplay = this.rightEffect;
				nDisplay.setEnabled(false);
			}
			sprite.add(this.rightEffect);
			sprite = pField.sprites[10];
			sprite.setActive(false);
			// Each cover is shown while its entry is not opened, so opened positions in the grid
			// appear uncovered.
			for (int i = 0;i < 22;i++) {
				int charId = CharacterData.displayOrder[i];
				// The lock state is looked up by i, while the cover's position comes from entry
				// 163 at index displayOrder[i].
				boolean unlocked2 = (GameContext.saveDataTable.getRuleData().isOpened2(1, i));
				eSprite = this.rowSprites[i];
				eSprite.reset();
				eSprite.setAnimation(166);
				EncodedSprite.applyPosition(eSprite, eSprite.getResource().getEntry(163), charId);
				eSprite.setEnabled(!unlocked2);
				sprite.add(eSprite);
			}
			break;
		}
		}
	}
	
	
	@Override
	public final void setEnabled(boolean value) {
		// true restarts the animation parked in iconSprites[4] and false restarts iconSprites[5],
		// each from frame 0.
		EncodedSprite eSprite = this.iconSprites[(value ? 4 : 5)];
		eSprite.setIndex(0);
		eSprite.setPlaying(true);
	}
	
	
	@Override
	public final void setMode(int modeId) {
		// setMode changes only animations, values and enabled flags on sprites that handleEvent
		// attached; it neither resets nor adds, so the tree built for the same mode must already
		// be in place.
		switch (modeId) {
		case 0: {
			CharSelectState cState = getGameState();
			int pos = cState.getWheelIndex();
			int posY = cState.getWheelStep();
			for (int i = 0;i < 4;i++) {
				int charId = (i + pos) % 12;
				boolean selected = (i == posY);
				boolean unlocked = (GameContext.saveDataTable.isRuleEnabled(charId));
				EncodedSprite eSprite = this.faceSprites[i];
				eSprite.setAnimation(selected ? 131 : 132);
				eSprite = this.colorSprites[i];
				eSprite.setAnimation(135, charId);
				eSprite = this.borderSprites[i];
				eSprite.setAnimation(selected ? 138 : 139);
				PositionedSprite pSprite = this.textSprites[i];
				int labelId;
				if (unlocked) {
					labelId = 144;
					this.leftEffects[i].setEnabled(false);
					this.rightEffects[i].setEnabled(false);
				} else if (DateSchedule.hasCharacterDate(charId)) {
					labelId = 143;
					NumberDisplay nDisplay = this.leftEffects[i];
					nDisplay.reset();
					nDisplay.configure(173, -1, 0, 2, false, 8);
					PositionedSprite.applyPosition(nDisplay, nDisplay.getResource().getEntry(148), 0);
					nDisplay.setValue(DateSchedule.getCharacterMonth());
					nDisplay.setPriority(1);
					nDisplay.setEnabled(true);
					nDisplay = this.rightEffects[i];
					nDisplay.reset();
					nDisplay.configure(173, -1, 0, 2, false, 8);
					PositionedSprite.applyPosition(nDisplay, nDisplay.getResource().getEntry(148), 1);
					nDisplay.setValue(DateSchedule.getCharacterDay());
					nDisplay.setPriority(1);
					nDisplay.setEnabled(true);
				} else {
					labelId = 142;
					this.leftEffects[i].setEnabled(false);
					this.rightEffects[i].setEnabled(false);
				}
				pSprite.setAnimation(labelId, charId);
			}
			// This matches the entry in the highlighted slot, since slot posY shows (posY + pos) %
			// 12.
			int charId = (pos + posY) % 12;
			boolean unlocked = (GameContext.saveDataTable.isRuleEnabled(charId));
			int iconId;
			if (unlocked) {
				iconId = 98;
				this.leftEffect.setEnabled(false);
				this.rightEffect.setEnabled(false);
			} else if (DateSchedule.hasCharacterDate(charId)) {
				iconId = 97;
				NumberDisplay nDisplay = this.leftEffect;
				nDisplay.reset();
				nDisplay.configure(173, -1, 0, 2, false, 8);
				PositionedSprite.applyPosition(nDisplay, nDisplay.getResource().getEntry(114), 0);
				nDisplay.setValue(DateSchedule.getCharacterMonth());
				nDisplay.setPriority(2);
				nDisplay.setEnabled(true);
				nDisplay = this.rightEffect;
				nDisplay.reset();
				nDisplay.configure(173, -1, 0, 2, false, 8);
				PositionedSprite.applyPosition(nDisplay, nDisplay.getResource().getEntry(114), 1);
				nDisplay.setValue(DateSchedule.getCharacterDay());
				nDisplay.setPriority(2);
				nDisplay.setEnabled(true);
			} else {
				iconId = 94;
				this.leftEffect.setEnabled(false);
				this.rightEffect.setEnabled(false);
			}
			EncodedSprite eSprite = this.iconSprites[1];
			eSprite.setAnimation(iconId, charId);
			break;
		}
		default: {
			int incCount = getGameState().getItemIndex();
			boolean unlocked = (GameContext.saveDataTable.getRuleData().isOpened2(1, incCount));
			int iconId;
			if (unlocked) {
				iconId = 109;
				this.leftEffect.setEnabled(false);
				this.rightEffect.setEnabled(false);
			} else if (DateSchedule.hasItemDate(incCount)) {
				iconId = 108;
				NumberDisplay nDisplay = this.leftEffect;
				nDisplay.reset();
				nDisplay.configure(173, -1, 0, 2, false, 8);
				PositionedSprite.applyPosition(nDisplay, nDisplay.getResource().getEntry(125), 0);
				nDisplay.setValue(DateSchedule.getItemMonth());
				nDisplay.setPriority(2);
				nDisplay.setEnabled(true);
				nDisplay = this.rightEffect;
				nDisplay.reset();
				nDisplay.configure(173, -1, 0, 2, false, 8);
				PositionedSprite.applyPosition(nDisplay, nDisplay.getResource().getEntry(125), 1);
				nDisplay.setValue(DateSchedule.getItemDay());
				nDisplay.setPriority(2);
				nDisplay.setEnabled(true);
			} else {
				iconId = 105;
				this.leftEffect.setEnabled(false);
				this.rightEffect.setEnabled(false);
			}
			EncodedSprite eSprite = this.iconSprites[1];
			eSprite.setAnimation(iconId, incCount);
			// Only the enabled flags are refreshed here; the positions set in handleEvent stay as
			// they were.
			for (int i = 0;i < 22;i++) {
				boolean unlocked2 = (GameContext.saveDataTable.getRuleData().isOpened2(1, i));
				eSprite = this.rowSprites[i];
				eSprite.setEnabled(!unlocked2);
			}
			break;
		}
		}
	}
	
	
	@Override
	public final boolean tryHandle(PlayField pField, int evtId, boolean mirrored, int modeId) {
		// The result is true once the entry animations watched below have finished, so callers can
		// poll this until it returns true.
		boolean result = true;
		switch (modeId) {
		case 0: {
			// 枠を順番に表示する
			for (int i = 0;i < 4;i++) {
				int i2;
				// mirrored reverses the order in which slots are switched on, so the bottom slot
				// comes first.
				if (mirrored) {
					i2 = 3 - i;
				} else {
					i2 = i;
				}
				Sprite sprite = pField.sprites[i2 + 6];
				// Slot i turns on once evtId reaches 2*i; with evtId 3 the first two slots in
				// order are active and the other two are not yet.
				if (i * 2 <= evtId && (!sprite.isActive())) {
					sprite.setActive(true);
				}
			}
			Sprite sprite = pField.sprites[4];
			if (0 <= evtId && (!sprite.isActive())) {
				sprite.setActive(true);
			}
			boolean ready1 = this.bonusSprite.isFinished();
			int i2;
			if (mirrored) {
				i2 = 0;
			} else {
				i2 = 3;
			}
			// Readiness is judged on the slot switched on last, slot 3 normally or slot 0 when
			// mirrored, together with bonusSprite.
			boolean ready2 = this.bodySprites[i2].isFinished();
			boolean ready3 = this.outlineSprites[i2].isFinished();
			if (ready1 && ready2 && ready3) {
				result = true;
			} else {
				result = false;
			}
			// The lower panel slot is switched on only after everything has finished, and never
			// while mirrored.
			if (result && (!mirrored)) {
				sprite = pField.sprites[5];
				if (!sprite.isActive()) {
					sprite.setActive(true);
				}
			}
			break;
		}
		default: {
			boolean ready1 = this.bonusSprite.isFinished();
			boolean ready2 = this.iconSprites[0].isFinished();
			// In item mode the lower panel waits for iconSprites[0] alone, while the result also
			// needs bonusSprite to finish.
			if (ready2 && (!mirrored)) {
				Sprite sprite = pField.sprites[5];
				if (!sprite.isActive()) {
					sprite.setActive(true);
				}
			}
			if (0 <= evtId) {
				Sprite sprite = pField.sprites[4];
				if (!sprite.isActive()) {
					sprite.setActive(true);
				}
			}
			result = (ready1 && ready2);
			break;
		}
		}
		return result;
	}
	
	
	@Override
	public final void notifyEvent(PlayField pField, int evtId) {
		// evtId 0 closes the wheel slots and evtId 1 hides the cover grid; the panel is closed in
		// every case.
		if (evtId == 0) {
			for (int i = 0;i < 4;i++) {
				pField.sprites[i + 6].setActive(false);
				this.outlineSprites[i].playBackwards();
				this.bodySprites[i].playBackwards();
			}
		} else if (evtId == 1) {
			pField.sprites[10].setActive(false);
		}
		pField.sprites[4].setActive(false);
		this.iconSprites[0].playBackwards();
		pField.sprites[5].setActive(false);
		this.iconSprites[2].playBackwards();
		// Switching bonusSprite to animation 250 replaces the 251 set by handleEvent for the
		// closing phase.
		this.bonusSprite.setAnimation(250);
	}
	
	
	/**
	 * Two containers per wheel slot: bodySprites holds face, color and label, and outlineSprites
	 * holds border, date displays and text.
	 */
	private SpriteList[] bodySprites;
	private EncodedSprite[] faceSprites;
	private EncodedSprite[] colorSprites;
	private EncodedSprite[] labelSprites;
	private SpriteList[] outlineSprites;
	private EncodedSprite[] borderSprites;
	private NumberDisplay[] leftEffects;
	private NumberDisplay[] rightEffects;
	private PositionedSprite[] textSprites;
	private EncodedSprite[] rowSprites;
	private EncodedSprite[] iconSprites;
	private NumberDisplay leftEffect;
	private NumberDisplay rightEffect;
	private PositionedSprite scoreText;
	private SpriteList bonusSprite;
}
