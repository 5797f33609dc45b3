/*
 * Loads one scene's resources through a command log. applyEffectAt() clears the registry views and
 * the ResourceCache, pushes five load commands into the cache's log and enqueues the cache. It
 * then does nothing until setSlotFlag() clears everything again. applyEffect() enqueues the cache
 * again on later passes while it still has commands. The sprites and the three registry views all
 * share one RegistryData, which is also registered with the factory under key 25.
 */
package jp.calvotor.puyo15th.game.field;

import jp.calvotor.puyo15th.sprite2.EncodedSprite;
import jp.calvotor.puyo15th.sprite2.SpriteList;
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

public final class FieldScene extends LayerGroup {
	/**
	 * A single layer id, matching the layer count of 1 passed to the super constructor.
	 */
	private static final int[] layerIds = { 1 };

	private final ResourceCache playField;
	private final RegistryData spriteGroup;
	private final ByteArrayBufferBinding timer;
	private final ByteRegistry layout;
	private final ObjectBufferBinding effects;
	private SpriteList spriteList;
	private EncodedSprite scoreSprite;
	private EncodedSprite labelSprite;
	private boolean initialized = false;

	public FieldScene(final RendererFactory factory, final ResultHandler result) {
		super(1, FieldScene.layerIds);
		this.playField = new ResourceCache(result, 9, 5);
		this.spriteGroup = new RegistryData(2, 5, 2);
		this.timer = this.spriteGroup.openBankReader();
		this.layout = this.spriteGroup.openRegistry();
		this.effects = this.spriteGroup.openArrayReader();
		factory.setBinding(25, this.spriteGroup);
		this.spriteList = new SpriteList(2);
		this.spriteList.setRegistry(this.spriteGroup);
		this.scoreSprite = new EncodedSprite();
		this.scoreSprite.setRegistry(this.spriteGroup);
		this.labelSprite = new EncodedSprite();
		this.labelSprite.setRegistry(this.spriteGroup);
	}

	@Override
	public final void setSlotFlag(final int group, final boolean set) {
		this.effects.clear();
		this.layout.clear();
		this.timer.clear();
		this.playField.clear(set);
		// Dropping the flag is what lets the next applyEffectAt() rebuild the command log.
		this.initialized = false;
	}

	@Override
	public final void applyEffect(final ResourceLoader loader, final int slot) {
		if (this.playField.hasCommands()) {
			loader.enqueue(this.playField);
		}
	}

	@Override
	public final void applyEffectAt(final ResourceLoader loader, final int group, final int slot) {
		if (this.initialized) {
			return;
		}

		// Clears the views and the cache first, so the pushes below start from a cleared cache
		// rather than adding to an earlier log.
		setSlotFlag(0, false);

		final CommandLog out = this.playField.getCommandLog(true);
		int flag = 0x1000;
		int value = 3090;
		out.push(flag, value);
		flag = 0x3000;
		value = 2;
		out.push(flag, value);
		flag = 0x3000;
		value = 5;
		out.push(flag, value);
		flag = 0x3400;
		value = 2;
		out.push(flag, value);
		// The (0x2000, 0) pair ends the sequence, in the same way it ends each group in GameScene.
		out.push(0x2000, 0);
		loader.enqueue(this.playField);
		this.initialized = true;
	}
}
