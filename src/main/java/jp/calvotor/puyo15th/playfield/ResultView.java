/*
 * Builds and animates a panel of sprites that several screens share, choosing the screen by a mode
 * number. The constructor creates four pools of sprites on one sheet and hands them to a
 * SpriteLayout. setMode lays them out from a table for one mode and starts an opening. Per-frame
 * methods such as moveCursor, updateRows, updateList, tickCounters, tickMeters and updateFrame
 * advance that opening, or a later closing, mostly through the shared frameCounter and the opening
 * and closing flags, then update cursors and values. startClosing begins a closing, and
 * isIntroDone and isOutroDone report when each has ended.
 */
package jp.calvotor.puyo15th.playfield;

import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;
import jp.calvotor.puyo15th.sprite2.NumberDisplay;
import jp.calvotor.puyo15th.sprite2.PositionedSprite;
import jp.calvotor.puyo15th.sprite2.SpriteList;
import jp.calvotor.puyo15th.exception.NotImplementedException;
import jp.calvotor.puyo15th.chardata.CharacterData;
import jp.calvotor.puyo15th.chardata.PatternTable;
import jp.calvotor.puyo15th.sprite.anim.data.FrameTable;
import jp.calvotor.puyo15th.scene.game.playfield.parts.factory.Countdown;
import jp.calvotor.puyo15th.stage.event.StageComponentFactory;
import jp.calvotor.puyo15th.math.Rect;
import jp.calvotor.puyo15th.common.util.MathUtils;

public final class ResultView {
	/**
	 * Two-entry id arrays like this one are passed to SpriteLayout.setFrame with 0 for the focused
	 * entry and 1 for the rest.
	 */
	private static final int[] iconIdsA;
	/**
	 * Indexed by the selection itself in setSelection and setMode mode 3, so those callers must
	 * keep it between 0 and 3.
	 */
	private static final int[] digitFrames;
	private static final int[] blinkFrames;
	private static final int[] slotIdsA;
	private static final int[] slotIdsB;
	private static final int[] digitIdsA;
	private static final int[] digitIdsB;
	/**
	 * refreshLabels and updateRows pick from the eight index sets below with
	 * GameContext.statsStore.pickIndex(n) for n 0 to 7, in this order. pickIndex(n) must therefore
	 * stay below the length of set n: 2, 2, 4, 3, 2, 7, 2 and 2.
	 */
	private static final int[] zeroIndices;
	private static final int[] oneTwoIndices;
	private static final int[] fourIndices;
	private static final int[] threeIndices;
	private static final int[] elevenIndices;
	private static final int[] sevenIndices;
	private static final int[] twentyIndices;
	private static final int[] twentyTwoIndices;
	private static final int[][] indexSetsA;
	private static final int[] focusIds;
	private static final int[] focusIdsB;
	private static final int[] focusIdsC;
	private static final int[] focusIdsD;
	private static final int[] medalIds;
	private static final int[] starIds;
	private static final int[] gaugeIds;
	private static final int[] levelCodes;
	/**
	 * Layout rows of seven ints each, read only by SpriteLayout.applyLayout. The table sets that
	 * bundle them have four entries, as many as the sprite pools grouped in the constructor, and
	 * some entries are null.
	 */
	private static final int[][] rankRowsA;
	private static final int[][] rankRowsB;
	private static final int[][][] rankTablesA;
	private static final int[][] rankRowsC;
	private static final int[][] rankRowsD;
	private static final int[][][] rankTablesB;
	private static final int[][] tableRowsA;
	private static final int[][] tableRowsB;
	private static final int[][] tableRowsC;
	private static final int[][][] tableSetsA;
	private static final int[][] rowDataA;
	private static final int[][] rowDataB;
	private static final int[][] rowDataC;
	private static final int[][] rowDataD;
	private static final int[][][] tableSetsB;
	/**
	 * tickMeters feeds modeView the animated index; setMode mode 3 has timerView and rankView
	 * attach their sprites.
	 */
	public FieldSprites modeView;
	public FieldSprites2 timerView;
	public ArrowEffect rankView;
	// The other version's nextpuyo.PairPreviewLayer sits here there; it is left out of this build.
	public Object overlay;
	public Countdown background;
	/**
	 * Supplies the per-row frame pairs, the idle and turn pairs, and the layout tables for modes
	 * 3, 7 and 8.
	 */
	private FrameTable dataSource;
	/**
	 * All four pools draw from playField.blocks[5]. Indices into them are fixed slot numbers
	 * shared between setMode and the per-frame methods, so a slot renumbered in one place must be
	 * renumbered in all of them.
	 */
	private EncodedSprite[] labelSprites;
	private PositionedSprite[] digitSprites;
	private SpriteList[] scoreBoxes;
	private NumberDisplay[] numberFields;
	private SpriteLayout layoutController;
	/**
	 * Step of the current opening or closing: raised once per call while opening and lowered while
	 * closing. Each animation method reads it on its own scale and ends the closing at zero;
	 * tickMeters ends it only once the counter goes negative.
	 */
	private int frameCounter;
	/**
	 * opening is set by resetState and cleared by the per-frame method that finishes the intro;
	 * closing is set only by startClosing. While both are set, updateRows, moveCursor,
	 * tickCounters and tickMeters step the opening, and updateFrame handles each flag on its own.
	 */
	private boolean opening;
	private boolean closing;
	/**
	 * Arrow state last applied by updateRows or updateList, so the arrow sprite ids are rewritten
	 * only on a change. Because setMode mode 6 stores -1, a first arrowState of -1 leaves the ids
	 * as the layout set them.
	 */
	private int lastSelection;
	
	/**
	 * The pool arrays fit into one EncodedSprite[][] only because PositionedSprite, SpriteList and
	 * NumberDisplay extend EncodedSprite. By Java array covariance, storing a different subtype
	 * into one of those arrays through the combined array would throw ArrayStoreException.
	 */
	public ResultView(final PlayField playField, final StageComponentFactory stageComponentFactory, final FrameTable dataSource) {
		super();
		this.dataSource = dataSource;
		this.labelSprites = new EncodedSprite[20];
		for (int i = 0; i < 20; ++i) {
			this.labelSprites[i] = new EncodedSprite();
			this.labelSprites[i].setSheet(playField.blocks[5]);
		}
		this.digitSprites = new PositionedSprite[88];
		for (int j = 0; j < 88; ++j) {
			this.digitSprites[j] = new PositionedSprite();
			this.digitSprites[j].setSheet(playField.blocks[5]);
		}
		this.scoreBoxes = new SpriteList[30];
		for (int k = 0; k < 30; ++k) {
			this.scoreBoxes[k] = new SpriteList(24);
			this.scoreBoxes[k].setSheet(playField.blocks[5]);
		}
		this.numberFields = new NumberDisplay[12];
		for (int l = 0; l < 12; ++l) {
			this.numberFields[l] = new NumberDisplay();
			this.numberFields[l].setSheet(playField.blocks[5]);
		}
		final EncodedSprite[][] objects = new EncodedSprite[4][];
		objects[0] = this.labelSprites;
		objects[1] = this.digitSprites;
		objects[2] = this.scoreBoxes;
		objects[3] = this.numberFields;
		this.layoutController = new SpriteLayout(objects);
		this.modeView = new FieldSprites(playField);
		this.timerView = new FieldSprites2(playField);
		this.rankView = new ArrowEffect(playField);
		this.overlay = null;
		// The factory builds the timer component for this play field.
		this.background = stageComponentFactory.createTimer(playField);
	}
	
	/**
	 * Fills row 0 to 2 of four number columns: fields row, 3 + row, 6 + row and 9 + row take the
	 * first value, the packed time and the two counts. The first value is capped at 99999999.
	 * format 0 caps both counts at 9999, format 1 caps them at 99999999, and any other format
	 * leaves them uncapped.
	 */
	private void setRecord(final int row, final int score, long time, int countA, int countB, final int format) {
		int shownScore;
		if (score > 99999999) {
			shownScore = 99999999;
		}
		else {
			shownScore = score;
		}
		this.numberFields[row + 0].wrapFixed(shownScore);
		// time is capped at 99:59:59
		if (time > 359999000L) {
			time = 359999000L;
		}
		int packedTime = 0;
		// a wider field once the time reaches ten hours
		if (time > 35999000L) {
			this.numberFields[3 + row].setDigitCount(6);
			this.numberFields[3 + row].setDigitOffset(0);
		}
		else {
			this.numberFields[3 + row].setDigitCount(5);
			this.numberFields[3 + row].setDigitOffset(1);
		}
		if (time != 0L) {
			// time is in milliseconds. For example, 3725000 gives 3725 seconds and packs to 1 *
			// 10000 + 2 * 100 + 5 = 10205. A zero time skips the packing and shows 0.
			final int seconds = (int)(time / 1000L);
			// packed as hhmmss
			packedTime = seconds / 3600 * 10000 + seconds % 3600 / 60 * 100 + seconds % 60;
		}
		this.numberFields[3 + row].wrapFixed(packedTime);
		// format is the page number passed in by setPhase.
		if (format == 0) {
			if (countA > 9999) {
				countA = 9999;
			}
			if (countB > 9999) {
				countB = 9999;
			}
		}
		else if (format == 1) {
			if (countA > 99999999) {
				countA = 99999999;
			}
			if (countB > 99999999) {
				countB = 99999999;
			}
		}
		this.numberFields[row + 6].wrapFixed(countA);
		this.numberFields[row + 9].wrapFixed(countB);
	}
	
	/**
	 * Switches play-field sprites 2 to 4 on or off. When switching them on, it also resets the
	 * three record slots for the phase.
	 */
	private void updateSlots(final PlayField playField, final boolean active, final int phase) {
		for (int i = 0; i < 3; ++i) {
			playField.sprites[i + 2].setActive(active);
			if (active) {
				// Resetting the box to index 0 and hiding it lets updateFrame reveal boxes 0 to 2
				// one after another.
				this.scoreBoxes[0 + i].setIndex(0);
				this.scoreBoxes[0 + i].setVisible(false);
				// phase must be 1 or more here; phase 2 gives label indices 3, 4 and 5. setPhase
				// passes phases 0 and 5 only with active false, so this branch is skipped for
				// them.
				this.labelSprites[0 + i].setIndex(3 * (phase - 1) + i);
				this.labelSprites[3 + i].setIndex(3 * (phase - 1) + i);
			}
		}
	}
	
	/**
	 * Counts decimal digits by repeated division, giving 1 for 0, and sets that count capped at 4.
	 * For example, 12345 has five digits and gets 4.
	 */
	private static void shrinkToDigits(final NumberDisplay numberDisplay) {
		int i = numberDisplay.getValue();
		int digitCount = 1;
		while (true) {
			i /= 10;
			if (i == 0) {
				break;
			}
			++digitCount;
		}
		if (digitCount <= 4) {
			numberDisplay.setDigitCount(digitCount);
		}
		else {
			numberDisplay.setDigitCount(4);
		}
	}
	
	/**
	 * Shared start of every opening; setMode and resetPanels call it before laying out.
	 */
	private void resetState() {
		this.frameCounter = 0;
		this.opening = true;
		this.closing = false;
	}
	
	/**
	 * Two copies of the same eight labels, digitSprites 9 to 16 and 17 to 24, each take the entry
	 * of their index set that statsStore.pickIndex currently chooses. updateRows and
	 * setHighlightedRow call this on every use, so the labels follow the store.
	 */
	private void refreshLabels() {
		this.digitSprites[9].setIndex(ResultView.zeroIndices[GameContext.statsStore.pickIndex(0)]);
		this.digitSprites[10].setIndex(ResultView.oneTwoIndices[GameContext.statsStore.pickIndex(1)]);
		this.digitSprites[11].setIndex(ResultView.fourIndices[GameContext.statsStore.pickIndex(2)]);
		this.digitSprites[12].setIndex(ResultView.threeIndices[GameContext.statsStore.pickIndex(3)]);
		this.digitSprites[13].setIndex(ResultView.elevenIndices[GameContext.statsStore.pickIndex(4)]);
		this.digitSprites[14].setIndex(ResultView.sevenIndices[GameContext.statsStore.pickIndex(5)]);
		this.digitSprites[15].setIndex(ResultView.twentyIndices[GameContext.statsStore.pickIndex(6)]);
		this.digitSprites[16].setIndex(ResultView.twentyTwoIndices[GameContext.statsStore.pickIndex(7)]);
		this.digitSprites[17].setIndex(ResultView.zeroIndices[GameContext.statsStore.pickIndex(0)]);
		this.digitSprites[18].setIndex(ResultView.oneTwoIndices[GameContext.statsStore.pickIndex(1)]);
		this.digitSprites[19].setIndex(ResultView.fourIndices[GameContext.statsStore.pickIndex(2)]);
		this.digitSprites[20].setIndex(ResultView.threeIndices[GameContext.statsStore.pickIndex(3)]);
		this.digitSprites[21].setIndex(ResultView.elevenIndices[GameContext.statsStore.pickIndex(4)]);
		this.digitSprites[22].setIndex(ResultView.sevenIndices[GameContext.statsStore.pickIndex(5)]);
		this.digitSprites[23].setIndex(ResultView.twentyIndices[GameContext.statsStore.pickIndex(6)]);
		this.digitSprites[24].setIndex(ResultView.twentyTwoIndices[GameContext.statsStore.pickIndex(7)]);
		// Outside double mode, rows 3 and 5 (sprites 12 and 14) are pinned to the first entry of
		// their sets, matching updateRows, which hides its cursor on those rows. Sprites 20 and 22
		// are re-enabled here after setMode mode 6 disabled 17 to 24.
		if (!GameContext.gameStateA.isDoubleMode()) {
			this.digitSprites[12].setIndex(ResultView.threeIndices[0]);
			this.digitSprites[20].setEnabled(true);
			this.digitSprites[14].setIndex(ResultView.sevenIndices[0]);
			this.digitSprites[22].setEnabled(true);
		}
	}
	
	/**
	 * Labels 7, 10 and 11 are the set that setPhase shows for page 1 of phases 1 to 4; this hides
	 * and disables all three together.
	 */
	private void hideGauges() {
		this.labelSprites[10].setEnabled(false);
		this.labelSprites[10].setVisible(false);
		this.labelSprites[11].setEnabled(false);
		this.labelSprites[11].setVisible(false);
		this.labelSprites[7].setEnabled(false);
		this.labelSprites[7].setVisible(false);
	}
	
	/**
	 * Only raises the flag. The per-frame methods that handle closing then run it backwards, and
	 * isOutroDone turns true when it ends.
	 */
	public final void startClosing() {
		this.closing = true;
	}
	
	/**
	 * The first loop runs before any frame changes, so it finds boxes 0 to 3 whose id disagrees
	 * with the new selection. When both the old and the new box differ, the higher index wins;
	 * moving from 1 to 2 picks box 2. Only that box gets a new index from MathUtils.getRandom2
	 * over its range.
	 */
	public final void setSelection(final int selected) {
		int changed = -1;
		for (int i = 0; i < 4; ++i) {
			if (this.scoreBoxes[i].getSpriteId() != ResultView.blinkFrames[(selected == i) ? 0 : 1]) {
				changed = i;
			}
		}
		for (int j = 0; j < 4; ++j) {
			final int dimmed = (selected != j) ? 1 : 0;
			// Outside double mode, slot 3's state is drawn on the slot-1 sprites (digitSprites 1
			// and 5, scoreBoxes 1). Because slot 3 comes last in the loop, its dimming overrides
			// what slot 1 set; this matches setMode mode 3, which disables the sprites of slots 2
			// and 3.
			if (!GameContext.gameStateA.isDoubleMode() && j == 3) {
				SpriteLayout.setFrame(this.digitSprites[1 + 0], this.dataSource.getFrameRows()[j], dimmed);
				SpriteLayout.setFrame(this.digitSprites[5], ResultView.iconIdsA, dimmed);
				SpriteLayout.setFrame(this.scoreBoxes[1], ResultView.blinkFrames, dimmed);
			}
			else {
				SpriteLayout.setFrame(this.digitSprites[j + 0], this.dataSource.getFrameRows()[j], dimmed);
				SpriteLayout.setFrame(this.digitSprites[j + 4], ResultView.iconIdsA, dimmed);
				SpriteLayout.setFrame(this.scoreBoxes[j + 0], ResultView.blinkFrames, dimmed);
			}
		}
		// selected indexes the four-entry digitFrames, so it must be 0 to 3.
		SpriteLayout.setFrame(this.labelSprites[1], ResultView.digitFrames, selected);
		if (changed != -1) {
			this.scoreBoxes[changed].setIndex(MathUtils.getRandom2(this.scoreBoxes[changed].getRange()));
		}
	}
	
	/**
	 * Value 10 also sets sprite id 44 on the row's two boxes, slot + 8 and slot + 14, while other
	 * values leave those ids as they were. updateList later reads index 10 from the same digit
	 * sprite to choose the index of boxes 27 and 28.
	 */
	public final void setValue(final int slot, final int value) {
		this.digitSprites[0 + slot].setIndex(value);
		if (DebugLog.enabled) {
			DebugLog.log(String.valueOf(value));
		}
		if (value == 10) {
			this.scoreBoxes[slot + 8].setSpriteId(44);
			this.scoreBoxes[slot + 14].setSpriteId(44);
		}
	}
	
	/**
	 * Left and top of the row's box (scoreBoxes[row + 14]) are added to entry 36's rect, so the
	 * result is relative to that box and the same every call. Each row moves down 38 pixels: row 2
	 * is 76 lower.
	 */
	public final void drawRow(final Rect rect, final int row) {
		final byte[] entry = this.scoreBoxes[row + 14].getSource().getAnimation(this.scoreBoxes[row + 14].getSpriteId());
		final int index = this.scoreBoxes[row + 14].getIndex();
		// This first call is kept only for its left and top. The second call replaces the whole
		// rect with entry 36's at the same index, and the saved left and top are then added back.
		EncodedSprite.applyRectOrHide(rect, entry, index);
		final int left = rect.left;
		final int top = rect.top;
		final int source = 36;
		EncodedSprite.applyRectOrHide(rect, this.scoreBoxes[row + 14].getSource().getAnimation(source), index);
		rect.left += left;
		rect.top += top;
		rect.top += row * 38;
	}
	
	/**
	 * Restarts the opening and returns labels 5 to 8, label 19 and play-field sprites 9 to 13 to
	 * their starting state. Label 6 starts at index 4, and updateFrame waits for its animation to
	 * finish before ending the opening.
	 */
	public final void resetPanels(final PlayField playField) {
		this.resetState();
		this.labelSprites[8].setVisible(false);
		this.labelSprites[8].setIndex(0);
		this.labelSprites[7].setEnabled(true);
		this.labelSprites[5].setEnabled(true);
		this.labelSprites[6].setIndex(4);
		this.labelSprites[19].setEnabled(false);
		for (int i = 9; i <= 13; ++i) {
			playField.sprites[i].setActive(false);
		}
	}
	
	/**
	 * Label 6 drives the intro and outro here instead of frameCounter. The opening ends once label
	 * 6's animation has finished, parking it hidden on idleIndexPair entry 1 with the phase as its
	 * index.
	 */
	public final void updateFrame(final PlayField playField, final int phase) {
		final int[] idleIndexPair = this.dataSource.getIdleIndexPair();
		if (this.opening && this.labelSprites[6].isFinished()) {
			SpriteLayout.setFrame(this.labelSprites[6], idleIndexPair, 1);
			this.labelSprites[6].setVisible(false);
			this.labelSprites[6].setIndex(phase);
			this.opening = false;
		}
		// Closing has two stages. While label 6 still has idleIndexPair[1], it moves to entry 0
		// with index 10. Later calls then count that index down by one per call, and the call that
		// finds 0 ends the closing.
		if (this.closing) {
			if (this.labelSprites[6].getSpriteId() == idleIndexPair[1]) {
				SpriteLayout.setFrame(this.labelSprites[6], idleIndexPair, 0);
				this.labelSprites[6].setVisible(false);
				this.labelSprites[6].setIndex(10);
			}
			else if (this.labelSprites[6].getIndex() == 0) {
				this.closing = false;
			}
			else {
				this.labelSprites[6].setIndex(this.labelSprites[6].getIndex() - 1);
			}
		}
		switch (phase) {
			case 1:
			case 2:
			case 3:
			case 4:
				// Staggered reveal of boxes 0 to 2 after updateSlots hid them. Box 0 shows at
				// index 0, box 1 when box 0's index is exactly 4, and box 2 when box 1's is
				// exactly 4; nothing runs once box 2 is visible. An index that steps past 4
				// without landing on it does not trigger the next box.
				if (this.scoreBoxes[1 + 1].isVisible()) {
					break;
				}
				if (this.scoreBoxes[0 + 0].getIndex() == 0) {
					this.scoreBoxes[0 + 0].setVisible(true);
					break;
				}
				if (this.scoreBoxes[0 + 0].getIndex() == 4) {
					this.scoreBoxes[0 + 1].setVisible(true);
					break;
				}
				if (this.scoreBoxes[0 + 1].getIndex() == 4) {
					this.scoreBoxes[0 + 2].setVisible(true);
					break;
				}
				break;
			default:
				// Phases other than 1 to 4 place 22 cells on a grid of four columns (i % 4) and
				// six rows (i / 4). The positions come from box 3's animation index and are
				// updated until that index reaches its last value.
				if (this.scoreBoxes[3 + 0].getIndex() < this.scoreBoxes[3 + 0].getRange() - 1) {
					final int index = this.scoreBoxes[3 + 0].getIndex();
					for (int i = 0; i < 22; ++i) {
						float offsetX;
						float offsetY;
						// Up to index 9, the columns spread over 260 minus the current frame's
						// getHeight, split into three gaps, with every row at y 0.
						if (index <= 9) {
							final EncodedSprite encodedSprite = new EncodedSprite();
							EncodedSprite.applyPosition(encodedSprite, this.scoreBoxes[3 + 0].getSource().getAnimation(this.scoreBoxes[3 + 0].getSpriteId()), index);
							offsetX = (i % 4 * ((260.0f - EncodedSprite.getHeight(this.scoreBoxes[3 + 0].getSource().getAnimation(this.scoreBoxes[3 + 0].getSpriteId()), index)) / 3.0f));
							offsetY = 0.0f;
						}
						else if (index == 10) {
							// Index 10 sets the columns 86 apart on a single line.
							offsetX = (i % 4 * 86);
							offsetY = 0.0f;
						}
						else if (index >= 11 && index <= 17) {
							offsetX = (i % 4 * 86);
							final EncodedSprite encodedSprite2 = new EncodedSprite();
							EncodedSprite.applyPosition(encodedSprite2, this.scoreBoxes[3 + 0].getSource().getAnimation(this.scoreBoxes[3 + 0].getSpriteId()), index);
							offsetY = (5 - i / 4) * ((-146.0f - EncodedSprite.getWidth(this.scoreBoxes[3 + 0].getSource().getAnimation(this.scoreBoxes[3 + 0].getSpriteId()), index)) / 5.0f);
						}
						else {
							// Beyond 17, each row sits 64 above the next. For example, cell 6
							// (column 2, row 1) lands at x 172, y -256. The float offsets are
							// truncated toward zero when cast to int.
							offsetX = (i % 4 * 86);
							offsetY = -(5 - i / 4) * 64;
						}
						this.digitSprites[0 + i].setOffset2((int)offsetX, (int)offsetY);
						// The second sprite and the stage cell follow only for slots whose
						// character is enabled in saveSlots, the same test that setMode mode 7 and
						// setPhase phase 0 use to enable them.
						if (GameContext.saveSlots.isEnabled(CharacterData.shuffleB[i])) {
							this.digitSprites[22 + i].setOffset2((int)offsetX, (int)offsetY);
							playField.getStageController().getCell(0 + i).setOffset2((int)offsetX, (int)offsetY);
						}
					}
					// One index before the end, the priorities become slot + 1, the reverse of the
					// 22 - slot order that setMode and setPhase assign.
					if (this.scoreBoxes[3 + 0].getIndex() == this.scoreBoxes[3 + 0].getRange() - 2) {
						for (int j = 0; j < 22; ++j) {
							this.digitSprites[0 + j].setPriority(j + 1);
						}
					}
				}
				break;
		}
	}
	
	/**
	 * Starts an opening, then applies the layout for the mode. Any mode other than 3 to 8 or 21
	 * gets only the reset.
	 */
	final void setMode(final PlayField playField, final int mode, final int value) {
		this.resetState();
		switch (mode) {
			case 21: {
				this.layoutController.applyLayout(playField, this.scoreBoxes, ResultView.tableSetsB);
				for (int i = 0; i < 8; ++i) {
					// value gives the row count. With value 5, rows 0 to 3 sit at 0, 38, 76 and
					// 114 along with play-field sprites 2 to 5. Row 4 goes to 38 * (4 + 1 + 3) =
					// 304 and rows 5 to 7 further down, and boxes 5 to 7 are disabled.
					if (i < value - 1) {
						this.digitSprites[i + 0].setOffsetY2(38 * i);
						playField.sprites[i + 2].setY(38 * i);
					}
					else {
						this.digitSprites[i + 0].setOffsetY2(38 * (i + 1 + (8 - value)));
					}
					if (i >= value) {
						this.scoreBoxes[i + 0].setEnabled(false);
					}
				}
				// value must be at least 2, or these indices fall below zero.
				this.digitSprites[value - 2 + 0].setIndex(11);
				this.digitSprites[value - 1 + 0].setIndex(12);
				for (int j = 0; j < 6; ++j) {
					this.numberFields[j + 0].setFlags(1);
					this.numberFields[j + 0].updateMetrics();
					// Play-field sprites past the pattern's row count are switched off. That count
					// is the pattern length minus 2, the same count updateList and setSelectedLine
					// use.
					if (j >= PatternTable.patterns[GameContext.slotStore.getPatternIndex()].length - 2) {
						playField.sprites[j + 2].setActive(false);
					}
				}
				playField.sprites[8].setActive(false);
				break;
			}
			default: {
				switch (mode) {
					case 3: {
						this.layoutController.applyLayout(playField, this.scoreBoxes, this.dataSource.getBoardStateTableA());
						// Box indices start at random points. The moveCursor call runs the first
						// slide step of the opening, taking frameCounter from 0 to 1; its target
						// is ignored while opening.
						for (int k = 0; k < 4; ++k) {
							this.scoreBoxes[k].setIndex(MathUtils.getRandom2(this.scoreBoxes[k].getRange()));
						}
						this.moveCursor(-1);
						if (!GameContext.gameStateA.isDoubleMode()) {
							this.digitSprites[5].setIndex(3);
							this.digitSprites[1].setSpriteId(63);
							this.digitSprites[2].setEnabled(false);
							this.digitSprites[6].setEnabled(false);
							this.digitSprites[3].setEnabled(false);
							this.digitSprites[7].setEnabled(false);
						}
						// value is the starting cursor, 0 to 3. Label 2 starts at value * 10,
						// which is the goal moveCursor turns towards, and value also indexes
						// digitFrames.
						this.labelSprites[2].setIndex(value * 10);
						SpriteLayout.setFrame(this.labelSprites[1], ResultView.digitFrames, value);
						this.labelSprites[0].setEnabled(true);
						this.timerView.attachSprites(playField);
						this.rankView.attachSprites(playField);
						return;
					}
					case 4: {
						this.layoutController.applyLayout(playField, this.scoreBoxes, ResultView.rankTablesA);
						// Rows 1 to 4 are stacked 70 apart, at 0, 70, 140 and 210.
						for (int l = 1; l <= 4; ++l) {
							playField.sprites[l].setY((l - 1) * 70);
						}
						if (!GameContext.gameStateA.isDoubleMode()) {
							playField.sprites[2].setActive(false);
							playField.sprites[3].setActive(false);
							playField.sprites[4].setActive(false);
						}
						break;
					}
					case 5: {
						this.layoutController.applyLayout(playField, this.scoreBoxes, ResultView.rankTablesB);
						for (int slot = 1; slot <= 4; ++slot) {
							playField.sprites[slot].setY((slot - 1) * 70);
						}
						this.labelSprites[2].setIndex(5);
						this.labelSprites[3].setIndex(6);
						break;
					}
					case 6: {
						this.layoutController.applyLayout(playField, this.scoreBoxes, ResultView.tableSetsA);
						playField.sprites[1 + 2].setActive(false);
						// Disables the second label copy, digitSprites 17 to 24. refreshLabels
						// runs right after and re-enables 20 and 22 outside double mode.
						for (int row = 0; row < 8; ++row) {
							this.digitSprites[row + 17].setEnabled(false);
						}
						this.refreshLabels();
						this.digitSprites[7].setEnabled(false);
						this.digitSprites[8 + 8].setEnabled(false);
						// Forces the next updateRows call to compare against -1 rather than a
						// stale arrow state.
						this.lastSelection = -1;
						break;
					}
					case 7: {
						this.layoutController.applyLayout(playField, this.scoreBoxes, this.dataSource.getPlayerStateTables());
						for (int slot = 0; slot < 22; ++slot) {
							final int character = CharacterData.shuffleB[slot];
							if (GameContext.saveSlots.isEnabled(character)) {
								this.digitSprites[slot + 0].setEnabled(true);
								this.digitSprites[slot + 22].setEnabled(true);
								// Rank 4 with score 2 picks index 6. Any other rank r gives 1 + r,
								// so rank 2 gives 3.
								if (GameContext.ruleA.getRank(character) == 4 && GameContext.ruleA.getScore(character) == 2) {
									this.digitSprites[slot + 22].setIndex(6);
								}
								else {
									this.digitSprites[slot + 22].setIndex(1 + GameContext.ruleA.getRank(character));
								}
								// Earlier slots get higher priority: slot 0 gets 22 and slot 21
								// gets 1.
								this.digitSprites[slot + 0].setPriority(22 - slot);
								this.scoreBoxes[0x4 + 0].addItem(playField.getStageController().getCell(slot));
								playField.getStageController().getCell(slot).setIndex(character);
							}
							else {
								this.scoreBoxes[0x5 + 0].containsItem(this.digitSprites[slot + 22]);
							}
						}
						// Fields 0 to 2 get eight digits with leading zeros, enough for
						// setRecord's 99999999 cap. Fields 3 to 5 get five digits with a
						// separator, which setRecord widens to six for times of ten hours or more.
						for (int row = 0; row < 3; ++row) {
							this.scoreBoxes[row + 6].addItem(playField.getStageController().getChannel(row));
							playField.sprites[row + 2].setY(row * 131);
							playField.sprites[row + 2].setActive(false);
							this.numberFields[row + 0].setDigitCount(8);
							this.numberFields[row + 0].setShowLeadingZeros(true);
							this.numberFields[row + 0].setFlags(4);
							this.numberFields[row + 0].updateMetrics();
							this.numberFields[row + 3].setDigitCount(5);
							this.numberFields[row + 3].enableSeparator();
							this.numberFields[row + 3].setShowLeadingZeros(true);
							this.numberFields[row + 3].setFlags(4);
							this.numberFields[row + 3].updateMetrics();
							this.numberFields[row + 6].setFlags(4);
							this.numberFields[row + 6].updateMetrics();
							this.numberFields[row + 9].setFlags(4);
							this.numberFields[row + 9].updateMetrics();
						}
						this.labelSprites[10].setEnabled(false);
						this.labelSprites[11].setEnabled(false);
						this.labelSprites[13].setEnabled(false);
						this.labelSprites[12].setEnabled(false);
						// These loops disable all of digitSprites 44 to 87; setPhase disables the
						// same range.
						for (int i = 0; i < 8; ++i) {
							this.digitSprites[i + 44].setEnabled(false);
						}
						for (int i = 0; i < 8; ++i) {
							this.digitSprites[i + 52].setEnabled(false);
							this.digitSprites[i + 60].setEnabled(false);
							this.digitSprites[i + 68].setEnabled(false);
							this.digitSprites[i + 76].setEnabled(false);
						}
						for (int i = 0; i < 2; ++i) {
							this.digitSprites[i + 84].setEnabled(false);
							this.digitSprites[i + 86].setEnabled(false);
						}
						break;
					}
					case 8: {
						this.layoutController.applyLayout(playField, this.scoreBoxes, this.dataSource.getBoardStateTableB());
						// Sprites 2 and 3 are placed 70 apart but switched off. Sprites 4 to 8 and
						// digitSprites 0 to 4 share positions 58 apart, from 0 to 232.
						for (int slot = 2; slot < 4; ++slot) {
							playField.sprites[slot].setY((slot - 2) * 70);
							playField.sprites[slot].setActive(false);
						}
						for (int slot = 4; slot < 9; ++slot) {
							playField.sprites[slot].setY((slot - 4) * 58);
							this.digitSprites[slot - 4].setOffsetY2((slot - 4) * 58);
						}
						this.labelSprites[8].setVisible(false);
						this.labelSprites[19].setEnabled(false);
						break;
					}
					default:
						break;
				}
				break;
			}
		}
	}
	
	/**
	 * Only selected 0 or 1 focuses a button; any other value dims both.
	 */
	public final void updateButtons(final PlayField playField, final int selected) {
		for (int i = 0; i < 2; ++i) {
			playField.sprites[i + 2].setActive(true);
			SpriteLayout.setFrame(this.labelSprites[0 + i], this.dataSource.getTurnIndexPair(), (selected == i) ? 0 : 1);
			SpriteLayout.setFrame(this.labelSprites[2 + i], ResultView.focusIdsD, (selected == i) ? 0 : 1);
		}
	}
	
	/**
	 * Per-frame step for the nine-row list whose labels refreshLabels fills; refreshLabels runs at
	 * the end of every call.
	 */
	public final void updateRows(final PlayField playField, final int row, final int arrowState) {
		if (this.opening || this.closing) {
			// Rows start sliding only once box 0 reaches index 4, so frameCounter lags box 0 by
			// four steps. progress rises from 0 to 1 over 14 steps and is clamped there.
			if (this.scoreBoxes[0 + 0].getIndex() >= 4) {
				float progress;
				if (this.frameCounter >= 14) {
					progress = 1.0f;
				}
				else {
					progress = this.frameCounter / 14.0f;
				}
				for (int i = 0; i < 9; ++i) {
					if (this.frameCounter <= this.scoreBoxes[0 + 0].getRange()) {
						// Row 8 moves one row further, to 9 * 38 = 342 at full progress. For
						// example, at frameCounter 7 progress is 0.5, and row 3 sits at 3 * 38 *
						// 0.5 = 57.
						final float offset = (i + ((i == 8) ? 1 : 0)) * 38 * progress;
						this.digitSprites[9 + i].setOffsetY2((int)offset);
						this.digitSprites[17 + i].setOffsetY2((int)offset);
						this.digitSprites[0 + i].setOffsetY2((int)offset);
					}
				}
				if (this.opening) {
					++this.frameCounter;
				}
				else {
					--this.frameCounter;
				}
				playField.sprites[3].setActive(false);
			}
			// Boxes 0 and 1 step together. The opening ends once box 0 reaches its last index and
			// then shows label 3; the closing ends once box 0 is back at 0.
			if (this.opening) {
				if (this.scoreBoxes[0 + 0].getIndex() >= this.scoreBoxes[0 + 0].getRange() - 1) {
					this.opening = false;
					this.labelSprites[3].setVisible(true);
					return;
				}
				this.scoreBoxes[0 + 0].setIndex(this.scoreBoxes[0 + 0].getIndex() + 1);
				this.scoreBoxes[0 + 1].setIndex(this.scoreBoxes[0 + 1].getIndex() + 1);
			}
			else if (this.closing) {
				if (this.scoreBoxes[0 + 0].getIndex() <= 0) {
					this.closing = false;
					return;
				}
				this.scoreBoxes[0 + 0].setIndex(this.scoreBoxes[0 + 0].getIndex() - 1);
				this.scoreBoxes[0 + 1].setIndex(this.scoreBoxes[0 + 1].getIndex() - 1);
			}
		}
		else {
			// Row 8 and negative rows hide the cursor. Outside double mode, rows 3 and 5 do too,
			// the rows that refreshLabels pins to their first entry.
			if (row >= 0 && row != 8) {
				if (GameContext.gameStateA.isDoubleMode() || (row != 3 && row != 5)) {
					playField.sprites[3].setY((row + ((row == 8) ? 1 : 0)) * 38);
					playField.sprites[3].setActive(true);
					// Boxes 3 and 4 show the entry of the row's index set that statsStore
					// currently picks, the same value refreshLabels uses for that row.
					this.scoreBoxes[0 + 4].setIndex(ResultView.indexSetsA[row][GameContext.statsStore.pickIndex(row)]);
					this.scoreBoxes[0 + 3].setIndex(ResultView.indexSetsA[row][GameContext.statsStore.pickIndex(row)]);
				}
				else {
					playField.sprites[3].setActive(false);
				}
			}
			else {
				playField.sprites[3].setActive(false);
			}
			// Ids are rewritten only when arrowState changes: 1 gives 28 and 29, -1 gives 27 and
			// 30, and any other value gives 27 and 29.
			if (this.lastSelection != arrowState) {
				if (arrowState == 1) {
					this.labelSprites[0].setSpriteId(28);
					this.labelSprites[1].setSpriteId(29);
				}
				else if (arrowState == -1) {
					this.labelSprites[0].setSpriteId(27);
					this.labelSprites[1].setSpriteId(30);
				}
				else {
					this.labelSprites[0].setSpriteId(27);
					this.labelSprites[1].setSpriteId(29);
				}
			}
			this.lastSelection = arrowState;
		}
		this.refreshLabels();
	}
	
	/**
	 * During an opening or closing, slides four rows of paired sprites (digitSprites i and 4 + i)
	 * in from the right. x is -(i * 132 + 353 - frameCounter * 88), clamped to 0..385 before
	 * negating, and y is i * 100.
	 */
	public final void moveCursor(final int target) {
		if (this.opening || this.closing) {
			for (int i = 0; i < 4; ++i) {
				final int offsetY = i * 100;
				// At frameCounter 1, row 0 is at -265 and row 3 at -385 (661 clamped to 385). By
				// frameCounter 9 all four rows reach 0.
				int offsetX = i * 132 + 353 - this.frameCounter * 88;
				if (offsetX < 0) {
					offsetX = 0;
				}
				else if (offsetX > 385) {
					offsetX = 385;
				}
				final PositionedSprite positionedSprite = this.digitSprites[0 + i];
				final int slideX = offsetX * -1;
				positionedSprite.setOffset2(slideX, offsetY);
				this.digitSprites[4 + i].setOffset2(slideX, offsetY);
			}
			// The opening ends on the call that takes frameCounter to 11, which shows and enables
			// label 1. Until then, label 1 stays hidden and disabled.
			if (this.opening) {
				++this.frameCounter;
				if (this.frameCounter > 10) {
					this.opening = false;
					this.labelSprites[1].setVisible(true);
					this.labelSprites[1].setEnabled(true);
					return;
				}
			}
			else if (this.closing) {
				--this.frameCounter;
				if (this.frameCounter <= 0) {
					this.closing = false;
					return;
				}
			}
			this.labelSprites[1].setVisible(false);
			this.labelSprites[1].setEnabled(false);
		}
		else {
			// Otherwise, a target of 0 to 3 turns label 2 one index per call towards target * 10;
			// other targets do nothing.
			if (target >= 0 && target < 4) {
				final int current = this.labelSprites[2].getIndex();
				final int goal = target * 10;
				int step = 0;
				if (current < goal) {
					step = 1;
				}
				else if (current > goal) {
					step = -1;
				}
				else {
					if (current == goal) {
						return;
					}
					step = 0;
				}
				// turn towards the goal the shorter way round, wrapping at the ends
				int next = current + ((this.labelSprites[2].getRange() / 2 < Math.abs(goal - current)) ? (step * -1) : step);
				if (next > this.labelSprites[2].getRange()) {
					next = 1;
				}
				else if (next == this.labelSprites[2].getRange()) {
					next = 0;
				}
				else if (next < 0) {
					next = this.labelSprites[2].getRange() - 1;
				}
				this.labelSprites[2].setIndex(next);
			}
		}
	}
	
	/**
	 * Also true before any opening starts, since the flag is false until resetState runs.
	 */
	public final boolean isIntroDone() {
		return !this.opening;
	}
	
	public final void updateList(final PlayField playField, final int row, final int arrowState) {
		if (this.opening) {
			// During the opening, each even frameCounter from 0 to 14 reveals row k = frameCounter
			// / 2 in three box groups (k, k + 8 and k + 14), so row 3 appears on the seventh call.
			// The opening ends when box 7's animation finishes, not on a count.
			if (this.frameCounter / 2 < 8 && this.frameCounter % 2 == 0) {
				this.scoreBoxes[this.frameCounter / 2 + 0].setVisible(true);
				this.scoreBoxes[this.frameCounter / 2 + 8].setVisible(true);
				this.scoreBoxes[this.frameCounter / 2 + 14].setVisible(true);
			}
			++this.frameCounter;
			if (this.scoreBoxes[0 + 7].isFinished()) {
				this.opening = false;
			}
		}
		else {
			// For a row below the pattern length minus 2, cursor sprite 8 is placed at row * 38.
			// Boxes 27 and 28 show index 1 when that row's digit sprite holds 10, the value
			// setValue marks, and 0 otherwise.
			if (row < PatternTable.patterns[GameContext.slotStore.getPatternIndex()].length - 2 && row >= 0) {
				playField.sprites[8].setY(row * 38);
				playField.sprites[8].setActive(true);
				if (this.digitSprites[row + 0].getIndex() == 10) {
					this.scoreBoxes[0 + 28].setIndex(1);
				}
				else {
					this.scoreBoxes[0 + 28].setIndex(0);
				}
				if (this.digitSprites[row + 0].getIndex() == 10) {
					this.scoreBoxes[0 + 27].setIndex(1);
				}
				else {
					this.scoreBoxes[0 + 27].setIndex(0);
				}
			}
			else {
				playField.sprites[8].setActive(false);
			}
			if (this.lastSelection != arrowState) {
				if (arrowState == 1) {
					this.labelSprites[0].setSpriteId(28);
					this.labelSprites[1].setSpriteId(29);
				}
				else if (arrowState == -1) {
					this.labelSprites[0].setSpriteId(27);
					this.labelSprites[1].setSpriteId(30);
				}
				else {
					this.labelSprites[0].setSpriteId(27);
					this.labelSprites[1].setSpriteId(29);
				}
			}
			this.lastSelection = arrowState;
		}
		// Each row is drawn from its pattern code and the menu value. The loop also indexes
		// numberFields by row, so a pattern may have at most 14 entries, giving 12 rows.
		for (int i = 0; i < PatternTable.patterns[GameContext.slotStore.getPatternIndex()].length - 2; ++i) {
			final int slotValue = GameContext.menuScene.getValueAt(GameContext.slotStore.getPatternIndex(), i);
			// Codes 0 and 1 with value -1 show label index 2 and no box. Codes 0 and 1 with any
			// other value fall through to the numeric case.
			if ((PatternTable.patterns[GameContext.slotStore.getPatternIndex()][i] == 0 && slotValue == -1) || (PatternTable.patterns[GameContext.slotStore.getPatternIndex()][i] == 1 && slotValue == -1)) {
				this.scoreBoxes[0 + i + 14].setEnabled(false);
				this.labelSprites[0 + i + 4].setIndex(2);
			}
			else if (PatternTable.patterns[GameContext.slotStore.getPatternIndex()][i] == 4) {
				this.scoreBoxes[0 + i + 14].setEnabled(false);
				switch (slotValue) {
					case 0: {
						this.labelSprites[0 + i + 4].setIndex(3);
						break;
					}
					case 1: {
						this.labelSprites[0 + i + 4].setIndex(1);
						break;
					}
				}
			}
			else if (PatternTable.patterns[GameContext.slotStore.getPatternIndex()][i] == 10) {
				int nextCode = GameContext.menuScene.pickPiece(true);
				if (nextCode == 25) {
					nextCode = 27;
				}
				else {
					nextCode += 4;
				}
				this.labelSprites[0 + i + 4].setIndex(nextCode);
				this.scoreBoxes[0 + i + 14].setEnabled(false);
			}
			else {
				// Any other code shows the value in numberFields[row], sized to its decimal
				// digits: 305 gets 3 and 0 gets 1.
				this.labelSprites[0 + i + 4].setIndex(0);
				this.scoreBoxes[0 + i + 14].setEnabled(true);
				this.numberFields[i + 0].wrapFixed(slotValue);
				int remaining = slotValue;
				int digitCount = 1;
				while (remaining >= 10) {
					remaining /= 10;
					++digitCount;
				}
				this.numberFields[i + 0].setDigitCount(digitCount);
			}
		}
	}
	
	/**
	 * Also true while no closing has been started.
	 */
	public final boolean isOutroDone() {
		return !this.closing;
	}
	
	/**
	 * Only selected 0 to 3 focuses a slot; labels i and i + 4 switch together.
	 */
	public final void setFocus(final int selected) {
		for (int i = 0; i < 4; ++i) {
			SpriteLayout.setFrame(this.labelSprites[i + 0], ResultView.slotIdsA, (selected == i) ? 0 : 1);
			SpriteLayout.setFrame(this.labelSprites[i + 4], ResultView.slotIdsB, (selected == i) ? 0 : 1);
		}
	}
	
	/**
	 * Staggers boxes 0 to 3 two steps apart: each index is frameCounter - 2i, floored at 0. At
	 * frameCounter 5 they show 5, 3, 1 and 0.
	 */
	public final void tickCounters() {
		if (this.opening || this.closing) {
			int index;
			for (int i = 0; i < 4; ++i) {
				index = this.frameCounter - i * 2;
				if (index < 0) {
					index = 0;
				}
				this.scoreBoxes[i + 0].setIndex(index);
			}
			if (this.opening) {
				++this.frameCounter;
				// In double mode, the opening runs until frameCounter passes range + 8, by which
				// point box 3, six steps behind, is past its range. Outside double mode, it stops
				// once frameCounter reaches the range. Label 9 then shows.
				if (this.frameCounter > this.scoreBoxes[0 + 0].getRange() + 8 || (!GameContext.gameStateA.isDoubleMode() && this.frameCounter >= this.scoreBoxes[0 + 0].getRange())) {
					this.opening = false;
					this.labelSprites[9].setVisible(true);
				}
			}
			else if (this.closing) {
				--this.frameCounter;
				if (this.frameCounter <= 0) {
					this.closing = false;
				}
			}
		}
	}
	
	/**
	 * Rows 0 to 7 switch digitSprites i and i + 9 together, while row 8 has only digitSprites 8.
	 * Any row outside 0 to 8 dims them all.
	 */
	public final void setHighlightedRow(final int row) {
		for (int i = 0; i < 8; ++i) {
			SpriteLayout.setFrame(this.digitSprites[i + 0], ResultView.digitIdsA, (row == i) ? 0 : 1);
			SpriteLayout.setFrame(this.digitSprites[i + 9], ResultView.digitIdsB, (row == i) ? 0 : 1);
		}
		SpriteLayout.setFrame(this.digitSprites[8], ResultView.digitIdsA, (row != 8) ? 1 : 0);
		this.refreshLabels();
	}
	
	public final void setPhase(final PlayField playField, final int phase, final int page) {
		// Label 6 takes the phase as its index; updateFrame sets the same index when the opening
		// ends.
		this.labelSprites[6].setIndex(phase);
		switch (phase) {
			case 0: {
				// Index 0 restarts the grid animation that updateFrame runs for phases outside 1
				// to 4.
				this.scoreBoxes[3 + 0].setIndex(0);
				for (int j = 0; j < 22; ++j) {
					if (GameContext.saveSlots.isEnabled(CharacterData.shuffleB[j])) {
						this.digitSprites[j + 0].setEnabled(true);
						this.digitSprites[j + 22].setEnabled(true);
						this.digitSprites[j + 0].setPriority(22 - j);
					}
				}
				playField.sprites[1].setActive(true);
				this.hideGauges();
				this.labelSprites[13].setEnabled(false);
				this.labelSprites[12].setEnabled(false);
				this.updateSlots(playField, false, phase);
				break;
			}
			case 1:
			case 2:
			case 3:
			case 4: {
				playField.sprites[1].setActive(false);
				this.updateSlots(playField, true, phase);
				// Page 1 shows labels 7 and 11 at index 0 with label 10 hidden; any other page
				// hides all three.
				if (page == 1) {
					this.labelSprites[10].setEnabled(false);
					this.labelSprites[10].setVisible(false);
					this.labelSprites[11].setIndex(0);
					this.labelSprites[11].setEnabled(true);
					this.labelSprites[11].setVisible(true);
					this.labelSprites[7].setIndex(0);
					this.labelSprites[7].setEnabled(true);
					this.labelSprites[7].setVisible(true);
				}
				else {
					this.hideGauges();
				}
				this.labelSprites[13].setEnabled(false);
				this.labelSprites[12].setEnabled(false);
				break;
			}
			case 5: {
				playField.sprites[1].setActive(false);
				this.updateSlots(playField, false, phase);
				this.hideGauges();
				this.labelSprites[13].setEnabled(false);
				break;
			}
			default:
				break;
		}
		// Only phases 1 to 4 load records, three rows each. Page 0 passes a time, while page 1
		// passes 0, so its packed time shows 0. page is also setRecord's format, so page 0 caps
		// counts at 9999 and page 1 caps them at 99999999.
		switch (phase) {
			case 1: {
				if (page == 0) {
					for (int k = 0; k < 3; ++k) {
						this.setRecord(k, GameContext.firstModeRecords.getValidSeconds(k), GameContext.firstModeRecords.getTime(k), GameContext.firstModeRecords.getScore(k), GameContext.firstModeRecords.getChains(k), page);
					}
					break;
				}
				if (page == 1) {
					for (int l = 0; l < 3; ++l) {
						this.setRecord(l, GameContext.firstModeRecords.getLines(l), 0L, GameContext.firstModeRecords.getPieces(l), GameContext.firstModeRecords.getCount(l), page);
					}
					break;
				}
				break;
			}
			case 2: {
				if (page == 0) {
					for (int row = 0; row < 3; ++row) {
						this.setRecord(row, GameContext.secondModeRecords.getValidSeconds(row), GameContext.secondModeRecords.getTime(row), GameContext.secondModeRecords.getScore(row), GameContext.secondModeRecords.getChains(row), page);
					}
					break;
				}
				if (page == 1) {
					for (int row = 0; row < 3; ++row) {
						this.setRecord(row, GameContext.secondModeRecords.getLines(row), 0L, GameContext.secondModeRecords.getPieces(row), GameContext.secondModeRecords.getCount(row), page);
					}
					break;
				}
				break;
			}
			case 3: {
				if (page == 0) {
					for (int row = 0; row < 3; ++row) {
						this.setRecord(row, GameContext.thirdModeRecords.getDisplayScore(row), GameContext.thirdModeRecords.getSlotTime(row), GameContext.thirdModeRecords.getSlotCount(row), GameContext.thirdModeRecords.getSlotLines(row), page);
					}
					break;
				}
				if (page == 1) {
					for (int row = 0; row < 3; ++row) {
						this.setRecord(row, GameContext.thirdModeRecords.getSlotRank(row), 0L, GameContext.thirdModeRecords.getSlotCombo(row), GameContext.thirdModeRecords.getSlotChain(row), page);
					}
					break;
				}
				break;
			}
			case 4: {
				if (page == 0) {
					for (int row = 0; row < 3; ++row) {
						this.setRecord(row, GameContext.fourthModeRecords.getDisplayScore(row), GameContext.fourthModeRecords.getSlotTime(row), GameContext.fourthModeRecords.getSlotCount(row), GameContext.fourthModeRecords.getSlotLines(row), page);
					}
					break;
				}
				if (page == 1) {
					for (int row = 0; row < 3; ++row) {
						this.setRecord(row, GameContext.fourthModeRecords.getSlotRank(row), 0L, GameContext.fourthModeRecords.getSlotCombo(row), GameContext.fourthModeRecords.getSlotChain(row), page);
					}
					break;
				}
				break;
			}
		}
		// Page 0 enables boxes 15 to 17 and 18 to 20 with indices 3 and 4. It then shrinks the
		// count fields to their digit count (at most 4) without leading zeros and adds each time
		// field to box 12 + row.
		if (page == 0) {
			for (int row = 0; row < 3; ++row) {
				this.scoreBoxes[8 + row + 4].containsItem(this.numberFields[3 + row]);
				this.scoreBoxes[8 + row + 7].setEnabled(true);
				this.scoreBoxes[8 + row + 10].setEnabled(true);
				this.scoreBoxes[8 + row + 7].setIndex(3);
				this.scoreBoxes[8 + row + 10].setIndex(4);
				shrinkToDigits(this.numberFields[row + 6]);
				this.numberFields[row + 6].setShowLeadingZeros(false);
				shrinkToDigits(this.numberFields[row + 9]);
				this.numberFields[row + 9].setShowLeadingZeros(false);
				this.scoreBoxes[8 + row + 4].addItem(this.numberFields[3 + row]);
			}
		}
		else if (page == 1) {
			for (int row = 0; row < 3; ++row) {
				this.labelSprites[3 + row].setIndex(12);
				this.scoreBoxes[8 + row + 7].setIndex(5);
				this.scoreBoxes[8 + row + 10].setIndex(6);
				this.numberFields[row + 6].setDigitCount(8);
				this.numberFields[row + 6].setShowLeadingZeros(true);
				this.numberFields[row + 9].setDigitCount(8);
				this.numberFields[row + 9].setShowLeadingZeros(true);
				this.scoreBoxes[8 + row + 4].containsItem(this.numberFields[3 + row]);
			}
		}
		// Both branches disable digitSprites 44 to 87, the same range setMode mode 7 disables.
		if (phase == 0) {
			for (int i = 0; i < 8; ++i) {
				this.digitSprites[i + 44].setEnabled(false);
			}
			for (int i = 0; i < 8; ++i) {
				this.digitSprites[i + 52].setEnabled(false);
				this.digitSprites[i + 60].setEnabled(false);
				this.digitSprites[i + 68].setEnabled(false);
				this.digitSprites[i + 76].setEnabled(false);
			}
			for (int i = 0; i < 2; ++i) {
				this.digitSprites[i + 84].setEnabled(false);
				this.digitSprites[i + 86].setEnabled(false);
			}
		}
		else {
			for (int i = 0; i < 8; ++i) {
				this.digitSprites[i + 44].setEnabled(false);
			}
			for (int i = 0; i < 8; ++i) {
				this.digitSprites[i + 52].setEnabled(false);
				this.digitSprites[i + 60].setEnabled(false);
				this.digitSprites[i + 68].setEnabled(false);
				this.digitSprites[i + 76].setEnabled(false);
			}
			for (int i = 0; i < 2; ++i) {
				this.digitSprites[i + 84].setEnabled(false);
				this.digitSprites[i + 86].setEnabled(false);
			}
		}
	}
	
	/**
	 * Works like tickCounters but for boxes 0 and 1 only, and each index is clamped to 0..range.
	 */
	public final void tickMeters() {
		if (this.opening || this.closing) {
			final int range = this.scoreBoxes[0 + 0].getRange();
			boolean b = false;
			int index;
			for (int i = 0; i < 2; ++i) {
				index = this.frameCounter - i * 2;
				// The opening ends on the call where box 1's unclamped index passes the range.
				// With a range of 20, frameCounter 23 gives 21 > 20, so the opening ends and label
				// 5 shows.
				if (this.opening && i == 1 && range < index) {
					b = true;
				}
				if (index < 0) {
					index = 0;
				}
				else if (range < index) {
					index = range;
				}
				this.scoreBoxes[0 + i].setIndex(index);
				// Only the box whose number equals saveSlots.getLimit() feeds modeView.
				// NotImplementedException is swallowed so that the box updates and the counter
				// step still run.
				try {
					if (i == GameContext.saveSlots.getLimit()) {
						this.modeView.setValue(index);
					}
				}
				catch (NotImplementedException ex) {}
			}
			if (this.opening) {
				++this.frameCounter;
				if (b) {
					this.opening = false;
					this.labelSprites[5].setVisible(true);
				}
			}
			else if (this.closing) {
				--this.frameCounter;
				// Here the closing ends only once the counter drops below 0, one call later than
				// in tickCounters.
				if (this.frameCounter < 0) {
					this.closing = false;
				}
			}
		}
	}
	
	/**
	 * Rows 0 up to the pattern length minus 3 switch three parts: digitSprites i, labelSprites i +
	 * 4 and numberFields i. The two entries after them have only a digit sprite. A line outside
	 * that range dims everything.
	 */
	public final void setSelectedLine(final int line) {
		for (int i = 0; i < PatternTable.patterns[GameContext.slotStore.getPatternIndex()].length - 2; ++i) {
			SpriteLayout.setFrame(this.digitSprites[0 + i], ResultView.focusIds, (line == i) ? 0 : 1);
			SpriteLayout.setFrame(this.labelSprites[0 + (i + 4)], ResultView.focusIdsB, (line == i) ? 0 : 1);
			SpriteLayout.setFrame(this.numberFields[i + 0], ResultView.focusIdsC, (line == i) ? 0 : 1);
		}
		SpriteLayout.setFrame(this.digitSprites[0 + (PatternTable.patterns[GameContext.slotStore.getPatternIndex()].length - 2)], ResultView.focusIds, (line == PatternTable.patterns[GameContext.slotStore.getPatternIndex()].length - 2) ? 0 : 1);
		SpriteLayout.setFrame(this.digitSprites[0 + (PatternTable.patterns[GameContext.slotStore.getPatternIndex()].length - 1)], ResultView.focusIds, (line == PatternTable.patterns[GameContext.slotStore.getPatternIndex()].length - 1) ? 0 : 1);
	}
	
	/**
	 * Resets box 17 to index 0 and gives it entry 1 of gaugeIds.
	 */
	public final void clearTotal() {
		this.scoreBoxes[17].setIndex(0);
		SpriteLayout.setFrame(this.scoreBoxes[17], ResultView.gaugeIds, 1);
	}
	
	static {
		iconIdsA = new int[] { 66, 67 };
		digitFrames = new int[] { 49, 50, 51, 52 };
		blinkFrames = new int[] { 64, 65 };
		slotIdsA = new int[] { 242, 243 };
		slotIdsB = new int[] { 240, 241 };
		digitIdsA = new int[] { 195, 196 };
		digitIdsB = new int[] { 198, 199 };
		zeroIndices = new int[] { 0, 1 };
		oneTwoIndices = new int[] { 2, 3 };
		fourIndices = new int[] { 4, 5, 6, 7 };
		threeIndices = new int[] { 8, 9, 10 };
		elevenIndices = new int[] { 11, 12 };
		sevenIndices = new int[] { 13, 14, 15, 16, 17, 18, 19 };
		twentyIndices = new int[] { 20, 21 };
		twentyTwoIndices = new int[] { 22, 23 };
		// The row order matches pickIndex(0) to pickIndex(7) and digitSprites 9 to 16, and
		// updateRows reads indexSetsA[row] for rows 0 to 7.
		indexSetsA = new int[][] { ResultView.zeroIndices, ResultView.oneTwoIndices, ResultView.fourIndices, ResultView.threeIndices, ResultView.elevenIndices, ResultView.sevenIndices, ResultView.twentyIndices, ResultView.twentyTwoIndices };
		focusIds = new int[] { 31, 32 };
		focusIdsB = new int[] { 33, 34 };
		focusIdsC = new int[] { 39, 40 };
		focusIdsD = new int[] { 78, 79 };
		medalIds = new int[] { 131, 132, 133 };
		starIds = new int[] { 138, 139, 140 };
		gaugeIds = new int[] { 248, 250, 251 };
		levelCodes = new int[] { 1, 1, 2, 3, 4, 5 };
		rankRowsA = new int[][] { { 243, 0, 0, 2, 0, 1, 0 }, { 243, 0, 1, 2, 1, 1, 0 }, { 243, 0, 2, 2, 2, 1, 0 }, { 243, 0, 7, 2, 3, 1, 0 }, { 241, 1, 0, 1, 0, 1, 0 }, { 241, 1, 0, 1, 1, 1, 0 }, { 241, 1, 0, 1, 2, 1, 0 }, { 241, 1, 0, 1, 3, 1, 0 }, { 237, 1, 0, 2, 0, 0, 0 }, { 239, 0, 0, 4, 0, 0, 0 }, { 249, 0, 0, 1, 4, 1, 0 }, { 252, 0, 18, 3, 0, 0, 0 } };
		rankRowsB = new int[][] { { 238, 0, 0, 2, 1, 0, 0 }, { 238, 0, 0, 2, 2, 0, 0 }, { 238, 0, 0, 2, 3, 0, 0 }, { 238, 0, 0, 2, 4, 0, 0 }, { 248, 1, 0, 1, 0, 0, 0 } };
		// Mode 4's table set. Mode 5 uses rankTablesB, mode 6 uses tableSetsA and mode 21 uses
		// tableSetsB, while modes 3, 7 and 8 take their tables from dataSource.
		rankTablesA = new int[][][] { ResultView.rankRowsA, null, ResultView.rankRowsB, null };
		rankRowsC = new int[][] { { 243, 0, 3, 2, 0, 1, 0 }, { 243, 0, 4, 2, 1, 1, 0 }, { 243, 0, 5, 2, 2, 1, 0 }, { 243, 0, 6, 2, 3, 1, 0 }, { 241, 1, 0, 1, 0, 1, 0 }, { 241, 1, 0, 1, 1, 1, 0 }, { 241, 1, 0, 1, 2, 1, 0 }, { 241, 1, 0, 1, 3, 1, 0 }, { 237, 1, 0, 2, 0, 0, 0 }, { 239, 0, 0, 4, 0, 0, 0 }, { 249, 0, 1, 1, 4, 1, 0 }, { 252, 0, 18, 3, 0, 0, 0 }, { 244, 1, 0, 3, 0, 0, 0 } };
		rankRowsD = new int[][] { { 238, 1, 0, 2, 1, 0, 0 }, { 238, 1, 0, 2, 2, 0, 0 }, { 238, 1, 0, 2, 3, 0, 0 }, { 238, 1, 0, 2, 4, 0, 0 }, { 248, 1, 0, 1, 0, 0, 0 } };
		rankTablesB = new int[][][] { ResultView.rankRowsC, null, ResultView.rankRowsD, null };
		tableRowsA = new int[][] { { 27, 1, 0, 2, 3, 1, 0 }, { 29, 1, 0, 2, 4, 1, 0 }, { 191, 1, 0, 2, 0, 0, 0 }, { 194, 0, 0, 4, 0, 0, 0 }, { 249, 0, 2, 1, 5, 1, 0 }, { 253, 0, 18, 3, 0, 0, 0 } };
		tableRowsB = new int[][] { { 196, 0, 0, 2, 0, 1, 0 }, { 196, 0, 1, 2, 0, 1, 0 }, { 196, 0, 2, 2, 0, 1, 0 }, { 196, 0, 3, 2, 0, 1, 0 }, { 196, 0, 4, 2, 0, 1, 0 }, { 196, 0, 5, 2, 0, 1, 0 }, { 196, 0, 6, 2, 0, 1, 0 }, { 196, 0, 7, 2, 0, 1, 0 }, { 196, 0, 9, 2, 0, 1, 0 }, { 199, 0, 0, 2, 1, 1, 7 }, { 200, 0, 0, 3, 1, 1, 7 } };
		tableRowsC = new int[][] { { 192, 0, 0, 5, 1, 0, 0 }, { 193, 0, 0, 5, 2, 0, 0 }, { 193, 0, 24, 5, 3, 0, 0 }, { 201, 0, 0, 3, 2, 1, 0 }, { 202, 0, 0, 3, 2, 1, 0 }, { 248, 1, 0, 1, 0, 0, 0 } };
		tableSetsA = new int[][][] { ResultView.tableRowsA, ResultView.tableRowsB, ResultView.tableRowsC, null };
		rowDataA = new int[][] { { 27, 1, 0, 2, 27, 1, 0 }, { 29, 1, 0, 2, 28, 1, 0 }, { 249, 0, 3, 1, 29, 1, 0 }, { 252, 1, 0, 3, 1, 0, 0 }, { 34, 0, 0, 2, 8, 1, 0 }, { 34, 0, 0, 2, 9, 1, 0 }, { 34, 0, 0, 2, 10, 1, 0 }, { 34, 0, 0, 2, 11, 1, 0 }, { 34, 0, 0, 2, 12, 1, 0 }, { 34, 0, 0, 2, 13, 1, 0 } };
		rowDataB = new int[][] { { 32, 0, 0, 2, 0, 1, 0 }, { 32, 0, 0, 2, 1, 1, 0 }, { 32, 0, 0, 2, 2, 1, 0 }, { 32, 0, 0, 2, 3, 1, 0 }, { 32, 0, 0, 2, 4, 1, 0 }, { 32, 0, 0, 2, 5, 1, 0 }, { 32, 0, 0, 2, 6, 1, 0 }, { 32, 0, 0, 2, 7, 1, 0 } };
		rowDataC = new int[][] { { 42, 0, 0, 5, 0, 0, 7 }, { 43, 0, 0, 5, 2, 0, 0 }, { 43, 0, 0, 5, 3, 0, 0 }, { 43, 0, 0, 5, 4, 0, 0 }, { 43, 0, 0, 5, 5, 0, 0 }, { 43, 0, 0, 5, 6, 0, 0 }, { 43, 0, 0, 5, 7, 0, 0 }, { 43, 0, 0, 6, 2, 0, 0 }, { 43, 0, 0, 6, 3, 0, 0 }, { 43, 0, 0, 6, 4, 0, 0 }, { 43, 0, 0, 6, 5, 0, 0 }, { 43, 0, 0, 6, 6, 0, 0 }, { 43, 0, 0, 6, 7, 0, 0 }, { 43, 1, 24, 5, 8, 0, 0 }, { 35, 0, 0, 5, 14, 1, 0 }, { 35, 0, 0, 5, 15, 1, 0 }, { 35, 0, 0, 5, 16, 1, 0 }, { 35, 0, 0, 5, 17, 1, 0 }, { 35, 0, 0, 5, 18, 1, 0 }, { 35, 0, 0, 5, 19, 1, 0 }, { 37, 0, 0, 3, 20, 1, 0 }, { 38, 0, 0, 3, 20, 1, 0 }, { 248, 1, 0, 1, 1, 0, 0 } };
		rowDataD = new int[][] { { 40, 0, 1, 5, 21, 1, 0 }, { 40, 0, 1, 5, 22, 1, 0 }, { 40, 0, 1, 5, 23, 1, 0 }, { 40, 0, 2, 5, 24, 1, 0 }, { 40, 0, 2, 5, 25, 1, 0 }, { 40, 0, 2, 5, 26, 1, 0 } };
		tableSetsB = new int[][][] { ResultView.rowDataA, ResultView.rowDataB, ResultView.rowDataC, ResultView.rowDataD };
	}
}
