/*
 * Shows a gauge of 22 bar sprites, a title sprite, a marker at the selected character's slot, and
 * rank and combo sprites, all sourced from field block 2 and placed from position tables in block
 * 5. The constructor allocates the sprites and start rebuilds field sprite groups 13 to 16 around
 * them. check reveals group 13 and reports when the title animation is done, and update ticks that
 * animation. finish re-reads the selected slot on each call and slides the marker there through
 * GaugeTracker.
 */
package jp.calvotor.puyo15th.nextpuyo;

import jp.calvotor.puyo15th.registry.RegistryData;
import jp.calvotor.puyo15th.sprite.Sprite;
import jp.calvotor.puyo15th.chardata.CharacterData;
import jp.calvotor.puyo15th.playfield.PlayField;
import jp.calvotor.puyo15th.stage.event.StageEventHandler;
import jp.calvotor.puyo15th.charselect.state.CharSelectState;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;
import jp.calvotor.puyo15th.sprite2.PositionedSprite;

public final class RankingGauge implements StageEventHandler {

	// scale applied to the marker's slide offset, from the first frame of a move to the last
	static final float[] SCALES = new float[] { 15f, 8f, 4f, 2f, 1f, 0f };

	private EncodedSprite titleBar;
	private EncodedSprite[] barArray;
	private PositionedSprite marker;
	private EncodedSprite rankBar;
	private EncodedSprite comboBar;
	private GaugeTracker tracker;

	/**
	 * Reads scene table slot 9 and casts it, so that slot must hold a CharSelectState whenever
	 * this gauge runs.
	 */
	private static CharSelectState charSelectState() {
		return (CharSelectState) GameContext.sceneTable[9];
	}

	public RankingGauge(PlayField field) {
		RegistryData bank0 = field.getBlock(2);
		titleBar = new EncodedSprite();
		titleBar.setSource(bank0);

		// The count 22 is repeated in the loops of reset and start, so all three must change
		// together.
		barArray = new EncodedSprite[22];
		for (int i = 0; i < 22; i++) {
			barArray[i] = new EncodedSprite();
			barArray[i].setSource(bank0);
		}

		marker = new PositionedSprite();
		marker.setSource(bank0);

		rankBar = new EncodedSprite();
		rankBar.setSource(bank0);

		comboBar = new EncodedSprite();
		comboBar.setSource(bank0);

		tracker = new GaugeTracker(this);
	}

	@Override
	public final void reset() {
		for (int i = 0; i < 22; i++) {
			// A bar is enabled only while isOpened2(1, i) is false, so opened entries lose their
			// bar.
			boolean unlocked = GameContext.saveSlots.getRuleData().isOpened2(
					1, i);
			EncodedSprite s = barArray[i];
			s.setEnabled(!unlocked);
		}
		// The selected index picks a tier for the rank sprite and is used directly as the combo
		// sprite's index.
		int k = charSelectState().getItemIndex();
		int m = CharacterData.tiers[k];
		rankBar.setIndex(m);
		comboBar.setIndex(k);
	}

	@Override
	public final void start(PlayField field) {
		field.sprites[13].reset();
		field.sprites[14].reset();
		field.sprites[15].reset();
		field.sprites[16].reset();

		RegistryData bank0 = field.getBlock(5);
		// Table 163 of block 5 holds slot positions indexed through CharacterData.shuffleC, and
		// finish reads the same table, so bars and marker share one layout.
		byte[] positions = bank0.getAltBank(163);

		Sprite indicatorSprite = field.sprites[13];
		indicatorSprite.setVisible(false);

		EncodedSprite indicatorDot = titleBar;
		indicatorDot.reset();
		indicatorDot.loadFrame(18);
		indicatorSprite.add(indicatorDot);

		Sprite barSprite = field.sprites[14];
		barSprite.setActive(false);
		for (int i = 0; i < 22; i++) {
			int idx = CharacterData.shuffleC[i];
			boolean unlocked = GameContext.saveSlots.getRuleData().isOpened2(
					1, i);
			EncodedSprite sprite = barArray[i];
			sprite.reset();
			sprite.loadFrame(20);
			EncodedSprite.applyPosition(sprite, positions, idx);
			sprite.setVisible(false);
			sprite.setVisible(!unlocked);
			barSprite.add(sprite);
		}

		int selectedIndex = charSelectState().getItemIndex();
		int positionIdx = CharacterData.shuffleC[selectedIndex];
		int rankIdx = CharacterData.tiers[selectedIndex];
		Sprite markerSprite = field.sprites[15];
		markerSprite.setActive(false);
		PositionedSprite m = marker;
		m.reset();
		m.loadFrame(6);
		EncodedSprite.applyPosition(m, positions, positionIdx);
		m.setVisible(false);
		markerSprite.add(m);

		// place the tracker at the marker's position with no movement pending
		EncodedSprite.applyRectOrHide(tracker.current, positions, positionIdx);
		// Copying current into target means the first finish call sees no change unless the
		// selection has moved since start.
		tracker.target.set(
				tracker.current.left, tracker.current.top,
				tracker.current.right,
				tracker.current.bottom);
		tracker.frame = 0;
		tracker.velocityX = 0f;
		tracker.velocityY = 0f;

		Sprite groupSprite = field.sprites[16];
		groupSprite.setActive(false);
		RegistryData altBank = field.getBlock(5);
		byte[] altPositions = altBank.getAltBank(160);

		EncodedSprite rankSprite = rankBar;
		rankSprite.reset();
		rankSprite.setFrameValue(16, rankIdx);
		EncodedSprite.applyPosition(rankSprite, altPositions, 1);
		rankSprite.setVisible(false);
		rankSprite.setPriority(0);
		groupSprite.add(rankSprite);

		EncodedSprite comboSprite = comboBar;
		comboSprite.reset();
		comboSprite.setFrameValue(13, selectedIndex);
		EncodedSprite.applyPosition(comboSprite, altPositions, 2);
		comboSprite.setVisible(false);
		comboSprite.setPriority(1);
		groupSprite.add(comboSprite);
	}

	@Override
	public final boolean check(PlayField field, int phase) {
		// A negative phase leaves group 13 as it is, and the return value depends only on the
		// title animation being done.
		if (phase >= 0) {
			Sprite indicatorSprite = field.sprites[13];
			if (!indicatorSprite.isVisible())
				indicatorSprite.setVisible(true);
		}

		return titleBar.isDone();
	}

	@Override
	public final void update(PlayField field) {
		field.sprites[13].setVisible(false);

		titleBar.tick();

		field.sprites[14].setActive(false);
		field.sprites[15].setActive(false);
		field.sprites[16].setActive(false);
	}

	@Override
	public final void finish(PlayField field) {
		int selectedIndex = charSelectState().getItemIndex();
		int targetIdx = CharacterData.shuffleC[selectedIndex];
		byte[] bankData = field.getBlock(5).getAltBank(163);

		if (tracker.frame > 0)
			tracker.frame--;

		// The previous target becomes the start point and the target is re-read from the currently
		// selected slot.
		tracker.current.set(tracker.target.left, tracker.target.top,
				tracker.target.right,
				tracker.target.bottom);
		EncodedSprite.applyRectOrHide(tracker.target, bankData, targetIdx);

		// on a new target, restart the slide from where the marker is currently drawn
		if (tracker.current.left != tracker.target.left
				|| tracker.current.top != tracker.target.top) {
			float curX = tracker.current.left;
			float curY = tracker.current.top;
			float tgtX = tracker.target.left;
			float tgtY = tracker.target.top;

			// While a slide is still running, its start point includes the leftover offset, so the
			// marker does not jump back.
			if (tracker.frame > 0) {
				curX += tracker.offsetX();
				curY += tracker.offsetY();
			}

			float fps = 60f;
			// Velocity is distance over 60 and the first step scales it by 15, so the marker
			// starts a quarter of the distance from its target; for example, moving from x 100 to
			// x 40 gives velocity 1, and successive calls draw x at 55, 48, 44, 42, 41 and 40.
			tracker.velocityX = (curX - tgtX) / fps;
			tracker.velocityY = (curY - tgtY) / fps;
			tracker.frame = SCALES.length - 1;
		}

		PositionedSprite m = marker;
		EncodedSprite.applyPosition(m, bankData, targetIdx);
		// The int cast truncates toward zero, so offsets smaller than 1 in size draw no shift.
		m.setOffset2((int) tracker.offsetX(), (int) tracker.offsetY());
	}
}
