/*
 * Layer group holding two FieldSlot objects plus a resource cache whose contents feed a shared
 * registry stack. Most public slot methods forward to the matching FieldSlot, passing this field,
 * which supplies the sprites and the stack. applyEffectAt fills the cache with a fixed command log
 * and queues it on the loader. startField maps ranges of the cache into the counter, timer and
 * sweeper readers once. setSlotFlag clears those readers and the started flag before clearing the
 * cache, so the next startField maps them again.
 */
package jp.calvotor.puyo15th.playfield.pair;

import jp.calvotor.puyo15th.f.loader.CommandLog;
import jp.calvotor.puyo15th.f.loader.ResourceCache;
import jp.calvotor.puyo15th.f.loader.ResourceLoader;
import jp.calvotor.puyo15th.layer.LayerGroup;
import jp.calvotor.puyo15th.math.Rect;
import jp.calvotor.puyo15th.registry.ByteArrayBufferBinding;
import jp.calvotor.puyo15th.registry.ByteRegistry;
import jp.calvotor.puyo15th.registry.Graphics;
import jp.calvotor.puyo15th.registry.ObjectBufferBinding;
import jp.calvotor.puyo15th.registry.RegistryData;
import jp.calvotor.puyo15th.registry.RendererFactory;
import jp.calvotor.puyo15th.resource.api.ResultHandler;

public final class PuyoField extends LayerGroup
{
	private static final int[] cellCounts = {1, 3, 1, 3};
	/**
	 * True from startField until the next setSlotFlag; it blocks applyEffectAt and stops
	 * startField from mapping twice.
	 */
	private boolean started = false;
	private final ResourceCache board;
	final RegistryData stack;
	private final ByteArrayBufferBinding counter;
	private final ByteRegistry timer;
	private final ObjectBufferBinding sweeper;
	/**
	 * Holds two slots, indexes 0 and 1; every index argument below goes straight into this array,
	 * so other values throw ArrayIndexOutOfBoundsException.
	 */
	public FieldSlot slots[];

	public PuyoField(RendererFactory rendererfactory, ResultHandler resulthandler)
	{
		super(4, cellCounts);
		board = new ResourceCache(resulthandler, 18, 5);
		stack = new RegistryData(1, 16, 1);
		counter = stack.openBankReader();
		timer = stack.openRegistry();
		sweeper = stack.openArrayReader();
		// The same stack is later bound to every bar and gauge of both slots in spawnPair.
		rendererfactory.setBinding(21, stack);
		slots = new FieldSlot[2];
		for(int i = 0; i < slots.length; i++)
		{
			slots[i] = new FieldSlot(i);
		}

	}

	public final void fallSlot(int i)
	{
		slots[i].dropPair(this);
	}

	public final void placeSlot(int i, int j)
	{
		slots[i].startPair(this, j);
	}

	public final void spawnSlot(int i, Rect rect, boolean flag)
	{
		slots[i].spawnPair(this, rect, flag);
	}

	@Override
	public final void setSlotFlag(int i, boolean flag)
	{
		if(started)
		{
			sweeper.clearAll();
			timer.clearAll();
			counter.clearAll();
			started = false;
		}
		// The cache is cleared on every call, whether or not the readers were mapped.
		board.clear(flag);
	}

	@Override
	public final void applyEffect(ResourceLoader resloader, int i)
	{
		// Queues the cache only when it holds commands.
		if(board.hasCommands())
			resloader.enqueue(board);
	}

	@Override
	public final void applyEffectAt(ResourceLoader resloader, int i, int slot)
	{
		// Returns without touching the cache once startField has run; setSlotFlag must reset
		// started first.
		if(started)
			return;
		// Clears the cache with flag false, then clears the log it returns, so only the five
		// pushes below are queued.
		setSlotFlag(0, false);
		CommandLog log = board.getCommandLog(true);
		log.clear();
		log.push(4096, 2010);
		log.push(12288, 1);
		log.push(12288, 16);
		log.push(13312, 1);
		log.push(8192, 0);
		resloader.enqueue(board);
	}

	@Override
	public final void draw(Graphics g)
	{
		super.draw(g);
	}

	public final boolean isLeftAndRightReady(boolean flag)
	{
		// Slot 0 is always checked; because of the short-circuit, slot 1 is checked only when flag
		// is true and slot 0 is done.
		boolean left = slots[0].isLockDone();
		if(flag)
			return left && slots[1].isLockDone();
		else
			return left;
	}

	public final void dropSlot(int i)
	{
		slots[i].pausePair(this);
	}

	public final void setSlotFast(int i, boolean flag)
	{
		slots[i].movePair(this, flag);
	}

	public final void startField()
	{
		if(started)
		{
			return;
		} else
		{
			// Each reader is given its own range of the cache, with arguments (0, 1), (1, 16) and
			// (17, 1).
			counter.assignRange(0, board, 0, 1);
			timer.assignRange(0, board, 1, 16);
			sweeper.assignRange(0, board, 17, 1);
			started = true;
			return;
		}
	}

	public final void pauseSlot(int i)
	{
		slots[i].lockPair(this);
	}

	public final void restartIfFull()
	{
		// Starts the field only when the cache holds commands; startField itself ignores repeat
		// calls.
		if(board.hasCommands())
			startField();
	}

	public final void stopSlot(int i)
	{
		slots[i].stopFall();
	}

	public final void lockRight()
	{
		// Only slot 1 is reset here; its two sprites are reset and deactivated.
		slots[1].resetPair(this);
	}

	public final boolean isSlotReady(int i)
	{
		return slots[i].isFallIdle();
	}
}
