/*
 * Owns a four-layer effect group and the sprite table its helpers draw from. The constructor ties
 * the table to a 27-slot resource cache. applyEffectAt queues a load, then update or prepare
 * assigns the loaded ranges to the table's three readers, and setSlotFlag clears them so the cycle
 * can run again. setPhase chooses which of the flash, lamp, beam and cell selector fill their
 * layers, and the remaining methods forward to those helpers.
 */
package jp.calvotor.puyo15th.scene.effect.field;

import jp.calvotor.puyo15th.f.loader.CommandLog;
import jp.calvotor.puyo15th.f.loader.ResourceCache;
import jp.calvotor.puyo15th.f.loader.ResourceLoader;
import jp.calvotor.puyo15th.layer.LayerGroup;
import jp.calvotor.puyo15th.registry.ByteArrayBufferBinding;
import jp.calvotor.puyo15th.registry.ByteRegistry;
import jp.calvotor.puyo15th.registry.Graphics;
import jp.calvotor.puyo15th.registry.ObjectBufferBinding;
import jp.calvotor.puyo15th.registry.RegistryData;
import jp.calvotor.puyo15th.registry.RendererFactory;
import jp.calvotor.puyo15th.resource.api.ResultHandler;
import jp.calvotor.puyo15th.app.context.GameContext;

public final class EffectField extends LayerGroup {
	/**
	 * Layer order as the helpers use it: index 0 holds the flash, 1 the lamp, 2 the beam and 3 the
	 * cell selector.
	 */
	private static final int[] layerIds = {1, 3, 8, 2};

    private final ByteArrayBufferBinding headSprite;
    private final ByteRegistry bodySprite;
    private final ObjectBufferBinding tailSprite;
    final RegistryData spriteTable;
    
    public final Flash pulse;
    public final Lamp glow;
    public final Beam beam;
    private final CellSelector selector;
    private final ResourceCache layer;
    private boolean drawn;
    
    public EffectField(RendererFactory renderer, ResultHandler listener) {
        super(layerIds.length, layerIds);
        drawn = false;
        // The 27 slots cover the three ranges that prepare assigns: 1 at slot 0, 25 from slot 1,
        // and 1 at slot 26.
        layer = new ResourceCache(listener, 27, 5);
        spriteTable = new RegistryData(1, 25, 1);
        headSprite = spriteTable.openBankReader();
        bodySprite = spriteTable.openRegistry();
        tailSprite = spriteTable.openArrayReader();
        renderer.setResource(1, spriteTable);
        // The helpers read spriteTable in their constructors, so they must be built after it is
        // assigned.
        pulse = new Flash(this);
        glow = new Lamp(this);
        beam = new Beam(this);
        selector = new CellSelector(this);
    }
    
    public final int findCell(int x, int y, int flag) {
        return selector.findCell(x, y, flag);
    }
    
    /**
     * Mode 0 shows the flash and the lamp, mode 1 the flash and the beam, and modes 2 and 3 the
     * flash and the cell selector; any other mode shows only the flash.
     */
    public final void setPhase(int mode) {
        pulse.show(this);
        glow.show(this, mode != 0);
        beam.show(this, mode == 1);
        selector.setMode(this, mode);
    }
    
    public final void setSelection(int level, int mode) {
        selector.setLevel(level, mode);
    }
    
    @Override
    public final void setSlotFlag(int flag, boolean keepData) {
        tailSprite.clear();
        bodySprite.clear();
        headSprite.clear();
        layer.clear(keepData);
        // Clearing drawn lets applyEffectAt queue a new load and lets prepare bind again.
        drawn = false;
    }
    
    @Override
    public final void applyEffect(ResourceLoader loader, int cacheId) {
        if (layer.hasCommands()) {
            loader.enqueue(layer);
        }
    }
    
    @Override
    public final void applyEffectAt(ResourceLoader loader, int cacheId, int slotIndex) {
        // Once the ranges are bound, no load is queued again until setSlotFlag runs.
        if (drawn) {
            return;
        }
        
        // The cache is cleared without keeping data before the new command list is written.
        setSlotFlag(cacheId, false);
        CommandLog log = layer.getCommandLog(true);
        log.push(4096, 5);
        log.push(12288, 1);
        log.push(12288, 25);
        log.push(13312, 1);
        log.push(8192, 0);
        loader.enqueue(layer);
    }
    
    public final void setActive(boolean enabled) {
        selector.show(this, enabled);
    }
    
    @Override
    public final void reset() {
        // Lamp frames are refreshed from the activity flags before the inherited reset runs.
        glow.setFlags(GameContext.baseActivity.getFlags());
        super.reset();
    }
    
    public final void setBeamState(int state) {
        beam.setState(state);
    }
    
    public final void render(Graphics g) {
        g.bindTextureAndFlush();
        g.reset();
        super.draw(g);
        // Restores a clip covering the whole 640 by 480 area after the layers draw.
        g.setClip(0, 0, 640, 480);
    }
    
    public final void update() {
        if (layer.hasCommands()) {
            prepare();
        }
    }
    
    // Binds the loaded ranges to the sprite table only once until the next clear.
    public final void prepare() {
        if (drawn) {
            return;
        }
        
        headSprite.assignRange(0, layer, 0, 1);
        bodySprite.assignRange(0, layer, 1, 25);
        tailSprite.assignRange(0, layer, 26, 1);
        drawn = true;
    }
    
    public final void playPulse() {
        Flash.playFlash(this);
    }
    
    public final void stopBeam() {
        beam.stopMarker();
    }
    
    public final void stopSelector() {
        selector.stop();
    }
}
