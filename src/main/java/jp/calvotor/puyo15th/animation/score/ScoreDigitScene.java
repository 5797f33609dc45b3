/*
 * Loads and binds two independent channels of display data into one RegistryData, registered as
 * renderer resource 19. Channel 0 uses the first cache and two readers, bound once until reset.
 * Channel 1 uses the second cache and a 13-entry reader, rebound whenever the requested stage
 * value changes. For either channel, applyEffectAt rebuilds and queues a command log, applyEffect
 * re-queues running caches, and playSlot binds readers for running caches; channel -1 means both.
 * applyStage separately rebuilds layer 0 around a helper sprite that draws from the same
 * RegistryData.
 */
package jp.calvotor.puyo15th.animation.score;

import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.layer.LayerGroup;
import jp.calvotor.puyo15th.registry.ByteArrayBufferBinding;
import jp.calvotor.puyo15th.registry.ByteRegistry;
import jp.calvotor.puyo15th.registry.ObjectBufferBinding;
import jp.calvotor.puyo15th.registry.RegistryData;
import jp.calvotor.puyo15th.registry.RendererFactory;
import jp.calvotor.puyo15th.f.loader.CommandLog;
import jp.calvotor.puyo15th.f.loader.ResourceCache;
import jp.calvotor.puyo15th.f.loader.ResourceLoader;
import jp.calvotor.puyo15th.resource.api.ResultHandler;

public final class ScoreDigitScene extends LayerGroup {

    private static final int[] layerCounts = {1};

    /**
     * Index 0 feeds channel 0 and index 1 feeds channel 1; applyEffect and playSlot use the array
     * index as the channel number, so the order matters.
     */
    private final ResourceCache[] digitSprites = new ResourceCache[2];

    final RegistryData slotAnim;

    private final ByteArrayBufferBinding slotEffect;
    private final ByteRegistry slotFade;
    private final ObjectBufferBinding slotFlash;

    /**
     * currentStage is the value last requested for channel 1, and lastValue is the one its reader
     * was last bound for; -1 in lastValue forces the next bind.
     */
    private int currentStage;
    private int lastValue;
    /**
     * True once channel 0's readers are bound; cleared by resetFirstSlot.
     */
    private boolean slotReady;

    private ScoreDigitSprite digitHelper;

    public ScoreDigitScene(RendererFactory rendererFactory, ResultHandler resultHandler) {
        super(1, layerCounts);
        this.digitSprites[0] = new ResourceCache(resultHandler, 2, 4);
        this.digitSprites[1] = new ResourceCache(resultHandler, 13, 4);
        this.slotAnim = new RegistryData(1, 1, 13);
        this.slotEffect = this.slotAnim.openBankReader();
        this.slotFade = this.slotAnim.openRegistry();
        this.slotFlash = this.slotAnim.openArrayReader();
        rendererFactory.setResource(19, this.slotAnim);
        this.lastValue = -1;
        this.slotReady = false;
        this.digitHelper = new ScoreDigitSprite(this);
    }

    private void resetFirstSlot(boolean active) {
        this.slotFade.reset();
        this.slotEffect.reset();
        this.digitSprites[0].setActive(active);
        this.slotReady = false;
    }

    private void resetSecondSlot(boolean active) {
        this.slotFlash.reset();
        this.digitSprites[1].setActive(active);
        this.lastValue = -1;
    }

    private void showFirstSlot() {
        if (this.slotReady) {
            return;
        }
        ResourceCache cache = this.digitSprites[0];
        this.slotEffect.bind(0, cache, 0, 1);
        this.slotFade.bind(0, cache, 1, 1);
        this.slotReady = true;
    }

    private void updateSecondSlot() {
        // Skips the rebind when the reader already matches the requested stage.
        if (this.lastValue == this.currentStage) {
            return;
        }
        ResourceCache cache = this.digitSprites[1];
        this.slotFlash.bind(0, cache, 0, 13);
        // donor is the first of the 13 entries that the bind actually set. If none are set,
        // nothing is filled, but lastValue is still updated. Example: with only entries 4 and 9
        // set, donor is 4, and the other eleven entries get object 4.
        int donor = -1;
        for (int i = 0; i < 13; i++) {
            if (this.slotFlash.isSet(i)) {
                donor = i;
                break;
            }
        }
        // Fill every unset entry with the object of the first set one.
        if (donor != -1) {
            for (int i = 0; i < 13; i++) {
                if (!this.slotFlash.isSet(i)) {
                    this.slotFlash.assign(i, this.slotAnim.getObject(donor));
                }
            }
        }
        this.lastValue = this.currentStage;
    }

    public final void applyStage(int level) {
        this.digitHelper.updateDigit(this, level);
    }

    @Override
    public final void setSlotFlag(int channel, boolean value) {
        // Other channel values do nothing.
        switch (channel) {
            case -1:
                resetFirstSlot(value);
                resetSecondSlot(value);
                break;
            case 0:
                resetFirstSlot(value);
                break;
            case 1:
                resetSecondSlot(value);
                break;
        }
    }

    @Override
    public final void applyEffect(ResourceLoader loader, int section) {
        // section must be -1, 0 or 1; any other value indexes past the two caches.
        if (section == -1) {
            for (int i = 0; i < this.digitSprites.length; i++) {
                if (this.digitSprites[i].isRunning()) {
                    loader.enqueue(this.digitSprites[i]);
                }
            }
        } else if (this.digitSprites[section].isRunning()) {
            loader.enqueue(this.digitSprites[section]);
        }
    }

    @Override
    public final void applyEffectAt(ResourceLoader loader, int section, int value) {
        if (DebugLog.enabled) {
            DebugLog.noop();
        }
        switch (section) {
            case 0:
                // Channel 0 is reloaded only while its readers are unbound.
                if (!this.slotReady) {
                    setSlotFlag(0, false);
                    CommandLog log = this.digitSprites[0].getCommandLog(true);
                    log.clear();
                    log.push(4096, 3200);
                    log.push(12288, 1);
                    log.push(12288, 1);
                    log.push(8192, 0);
                    loader.enqueue(this.digitSprites[0]);
                }
                break;
            case 1:
                // currentStage is updated even when no reload is queued, so updateSecondSlot
                // compares against the newest request.
                this.currentStage = value;
                if (this.lastValue != value) {
                    // Resetting channel 1 sets lastValue to -1, so the later updateSecondSlot
                    // rebinds for the new value.
                    setSlotFlag(1, false);
                    CommandLog log = this.digitSprites[1].getCommandLog(true);
                    log.clear();
                    log.push(4096, 3201);
                    // The value is pushed only when positive; for zero or a negative value the log
                    // goes without that entry.
                    if (value > 0) {
                        log.push(24576, value);
                    }
                    log.push(12544, 1);
                    log.push(8192, 0);
                    loader.enqueue(this.digitSprites[1]);
                }
                break;
        }
    }

    public final void onSlotChange(int id) {
        switch (id) {
            case -1:
                showFirstSlot();
                updateSecondSlot();
                break;
            case 0:
                showFirstSlot();
                break;
            case 1:
                updateSecondSlot();
                break;
        }
    }

    public final void playSlot(int channel) {
        // Only running caches are bound, using the same channel numbers as applyEffect.
        if (channel == -1) {
            for (int i = 0; i < this.digitSprites.length; i++) {
                if (this.digitSprites[i].isRunning()) {
                    onSlotChange(i);
                }
            }
        } else if (this.digitSprites[channel].isRunning()) {
            onSlotChange(channel);
        }
    }
}
