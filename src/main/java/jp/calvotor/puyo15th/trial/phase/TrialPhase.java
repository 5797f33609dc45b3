/*
 * Holds one sprite layer and a ResourceCache for the trial dialog's graphics. applyEffectAt clears
 * everything, writes a fixed command list into the cache and hands it to the loader. startSequence
 * then binds three views, taken from one RegistryData, to parts of that cache, and showTrialDialog
 * attaches the text box sprite to the layer. The started flag keeps loading and binding from
 * repeating until setSlotFlag clears it.
 */
package jp.calvotor.puyo15th.trial.phase;

import jp.calvotor.puyo15th.sprite2.EncodedSprite;
import jp.calvotor.puyo15th.registry.ByteArrayBufferBinding;
import jp.calvotor.puyo15th.registry.ByteRegistry;
import jp.calvotor.puyo15th.registry.ObjectBufferBinding;
import jp.calvotor.puyo15th.registry.RegistryData;
import jp.calvotor.puyo15th.registry.RendererFactory;
import jp.calvotor.puyo15th.sprite.Sprite;
import jp.calvotor.puyo15th.layer.LayerGroup;
import jp.calvotor.puyo15th.f.loader.CommandLog;
import jp.calvotor.puyo15th.f.loader.ResourceCache;
import jp.calvotor.puyo15th.f.loader.ResourceLoader;
import jp.calvotor.puyo15th.resource.api.ResultHandler;

public final class TrialPhase extends LayerGroup {
    private static final int[] SCREEN_LAYERS = new int[] { 1 };

    private final ResourceCache sprites;
    private final RegistryData effects;
    private final ByteArrayBufferBinding layer;
    private final ByteRegistry fade;
    private final ObjectBufferBinding timer;
    private EncodedSprite textBox;
    private boolean started = false;

    public TrialPhase(RendererFactory factory, ResultHandler handler) {
        super(1, SCREEN_LAYERS);

        this.sprites = new ResourceCache(handler, 4, 5);

        // Source of the three views opened below; it is also registered with the factory under id
        // 27 and read by textBox.
        this.effects = new RegistryData(1, 2, 1);

        this.layer = this.effects.openBankReader();
        this.fade = this.effects.openRegistry();
        this.timer = this.effects.openArrayReader();

        factory.setResource(27, this.effects);
        this.textBox = new EncodedSprite();
        this.textBox.setSource(this.effects);
    }


    /**
     * slot is ignored: every view and the cache are cleared, and started is reset so the next
     * applyEffectAt and startSequence run in full.
     */
    @Override
    public final void setSlotFlag(int slot, boolean active) {
        this.timer.clear();
        this.fade.clear();
        this.layer.clear();
        this.sprites.clear(active);
        this.started = false;
    }


    /**
     * Queues the cache again only when it still holds commands, as it does after a pause.
     */
    @Override
    public final void applyEffect(ResourceLoader context, int sceneId) {
        if (this.sprites.hasCommands()) {
            context.enqueue(this.sprites);
        }

    }


    @Override
    public final void applyEffectAt(ResourceLoader context, int sceneId, int slot) {
        // Once bound, the cache is not loaded again until setSlotFlag clears started.
        if (this.started) {
            return;
        }

        // Clears old bindings and commands first, so the command log below starts empty.
        this.setSlotFlag(0, false);

        CommandLog cmd = this.sprites.getCommandLog(true);
        cmd.push(4096, 0xC13);

        cmd.push(12288, 1);
        cmd.push(12288, 2);
        cmd.push(13312, 1);

        cmd.push(8192, 0);

        context.enqueue(this.sprites);
    }


    /**
     * Guarded by started, so the views are bound once per load.
     */
    public final void startSequence() {
        if (this.started) {
            return;
        }

        this.layer.bindRange(0, this.sprites, 0, 1);
        this.fade.bindRange(0, this.sprites, 1, 2);
        this.timer.bindRange(0, this.sprites, 3, 1);

        this.started = true;
    }


    /**
     * Used after a resume: binds only when the cache still has commands to give.
     */
    public final void restartIfReady() {
        if (this.sprites.hasCommands()) {
            this.startSequence();
        }
    }


    public final void showTrialDialog() {
        // layers has one entry because the constructor passes one layer id.
        Sprite layer = this.layers[0];
        layer.reset();
        this.textBox.reset();
        // The box is loaded at frame 0 and hidden before being attached to the layer.
        this.textBox.loadFrame(0);
        this.textBox.setVisible(false);
        layer.attach(this.textBox);
    }

}
