/*
 * Owns a ten-layer scene and four display parts that share one RegistryData: the header on layer
 * 0, the countdown on 1, the counter panel on 2 and seven pages on 3 to 9. applyEffectAt() queues
 * two groups of load commands on a 275-entry ResourceCache. Once commands are present, draw()
 * calls finish() to bind the registry views onto that cache. pause() attaches every part at floor
 * 0, page 0. changeState2() and handleSlot() switch floor and page using candidate lists from the
 * tableRenderer, and isDone() polls all parts.
 */
package jp.calvotor.puyo15th.game.stage;

import java.util.ArrayList;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.f.loader.CommandLog;
import jp.calvotor.puyo15th.f.loader.ResourceCache;
import jp.calvotor.puyo15th.f.loader.ResourceLoader;
import jp.calvotor.puyo15th.layer.LayerGroup;
import jp.calvotor.puyo15th.registry.ByteArrayBufferBinding;
import jp.calvotor.puyo15th.registry.ByteRegistry;
import jp.calvotor.puyo15th.registry.ObjectBufferBinding;
import jp.calvotor.puyo15th.registry.RegistryData;
import jp.calvotor.puyo15th.registry.RendererFactory;
import jp.calvotor.puyo15th.resource.api.ResultHandler;

public final class GameScene extends LayerGroup {
	private static final int[] chainCounts;
	private final ResourceCache playField;
	private final RegistryData spriteGroup;
	private final ByteArrayBufferBinding timer;
	private final ByteRegistry layout;
	private final ObjectBufferBinding effects;
	private final HeaderDisplay fieldSection;
	private final CountdownTimer countdown;
	private final ChainDisplay chainDisplay;
	private final PageSequencer pageSequence;
	private boolean ready = false;

	static {
		// One entry per layer, ten in all to match the super call; index 2, the counter panel's
		// layer, holds 3 and every other entry holds 1.
		final int[] chainCounts2 = new int[10];
		chainCounts2[0] = (chainCounts2[1] = 1);
		chainCounts2[2] = 3;
		chainCounts2[3] = (chainCounts2[4] = 1);
		chainCounts2[5] = (chainCounts2[6] = 1);
		chainCounts2[8] =  (chainCounts2[7] = 1);
		chainCounts2[9] = 1;
		chainCounts = chainCounts2;
	}

	public GameScene(final RendererFactory factory, final ResultHandler result) {
		super(10, GameScene.chainCounts);
		this.playField = new ResourceCache(result, 275, 8);
		this.spriteGroup = new RegistryData(16, 258, 18);
		this.timer = this.spriteGroup.openBankReader();
		this.layout = this.spriteGroup.openRegistry();
		this.effects = this.spriteGroup.openArrayReader();
		factory.setBinding(26, this.spriteGroup);
		this.fieldSection = new HeaderDisplay(this);
		this.countdown = new CountdownTimer(this);
		this.chainDisplay = new ChainDisplay(this);
		this.pageSequence = new PageSequencer(this);
	}

	@Override
	public final void setSlotFlag(final int group, final boolean set) {
		this.effects.clear();
		this.layout.clear();
		this.timer.clear();
		this.playField.clear(set);
		this.ready = false;
	}

	@Override
	public final void applyEffect(final ResourceLoader loader, final int slot) {
		if (this.playField.hasCommands()) {
			loader.enqueue(this.playField);
		}
	}

	@Override
	public final void applyEffectAt(final ResourceLoader loader, final int group, final int slot) {
		if (this.ready) {
			return;
		}

		setSlotFlag(0, false);

		CommandLog out = this.playField.getCommandLog(true);
		int flag = 0x1000;
		int value = 3060;
		out.push(flag, value);
		flag = 0x3000;
		value = 16;
		out.push(flag, value);
		flag = 0x3000;
		value = 258;
		out.push(flag, value);
		out.push(0x2000, 0);

		flag = 0x1000;
		value = 3061;
		out.push(flag, value);
		flag = 0x4000;
		value = 2;
		out.push(flag, value);
		flag = 0x3400;
		value = 1;
		out.push(flag, value);
		out.push(0x2000, 0);

		loader.enqueue(this.playField);
	}

	public final boolean changeState2(final int slot) {
		// An unchanged count means there is nothing to rebuild. The count is stored before the
		// range check, so a slot above 4 still updates the counter but loads no pages.
		if (!this.countdown.setCount(slot))
			return false;
		if (4 < slot)
			return false;
			
		final int pageCount = GameContext.tableRenderer.sectionLength(slot);
		final ArrayList pages = GameContext.tableRenderer.listCandidates(slot, 0);
		this.chainDisplay.attach(this, pageCount);
		this.pageSequence.changePages(this, pages, true);
		return true;
	}

	public final void handleSlot(final int direction) {
		final int floor = this.countdown.getCount();
		// The display shows one-based positions, so 1 is subtracted to get the current zero-based
		// slot.
		int size = this.chainDisplay.getValue() - 1;
		final int pageCount = GameContext.tableRenderer.sectionLength(floor);
		int n = size + direction;
		// wrap negative positions around the page count
		while (n < 0) {
			n += pageCount;
		}
		// Example with pageCount 3: from slot 0, direction -1 gives n = -1, raised to 2, so the
		// display shows 3; from slot 2, direction 1 gives 3 % 3 = 0. pageCount must be positive.
		final int slot = n % pageCount;
		if (size == slot) {
			return;
		}
		final ArrayList pages = GameContext.tableRenderer.listCandidates(floor, slot);
		this.chainDisplay.setLevel(slot + 1);
		this.pageSequence.changePages(this, pages, false);
	}

	final RegistryData getSpriteGroup() {
		return this.spriteGroup;
	}

	/**
	 * Binds the registry views onto the cache ranges once. ready blocks a second bind and further
	 * loads until setSlotFlag().
	 */
	public final void finish() {
		if (this.ready) {
			return;
		}
		// The three ranges tile the cache: 16 entries from 0, 258 from 16 and one at 274, so 16 +
		// 258 + 1 = 275, the size given to the ResourceCache.
		this.timer.bind(0, this.playField, 0, 16);
		this.layout.bind(0, this.playField, 16, 258);
		this.effects.bind(2, this.playField, 274, 1);
		this.ready = true;
	}

	public final void draw() {
		if (this.playField.hasCommands()) {
			finish();
		}
	}

	public final void pause() {
		final int pageCount = GameContext.tableRenderer.sectionLength(0);
		final ArrayList pages = GameContext.tableRenderer.listCandidates(0, 0);
		this.fieldSection.attach(this);
		this.countdown.attach(this);
		this.chainDisplay.attach(this, pageCount);
		this.pageSequence.changePages(this, pages, true);
	}

	public final void resume() {
		this.countdown.reset();
	}

	public final boolean isDone() {
		boolean ret = true;
		// Uses &= rather than && so every part is polled on each call, even after one reports
		// false; countdown.tick() and checkPagesDone() change sprites while being polled.
		ret &= this.fieldSection.isDone();
		ret &= this.countdown.tick();
		ret &= this.chainDisplay.isDone();
		ret &= this.pageSequence.checkPagesDone(this);
		return ret;
	}

	public final boolean enterIdle() {
		return this.countdown.tick();
	}
}
