/*
 * Plays a one-layer finish effect. applyEffectAt fills a ResourceCache's command log and queues it
 * on a loader. showResult then binds three readers, opened from one shared RegistryData, to that
 * cache and deactivates the layer. startAnimation and isAnimationDone drive an EncodedSprite that
 * draws from the same RegistryData, which is also registered with the renderer factory as resource
 * 22. The finished flag ties these together: once showResult has run, it and applyEffectAt both do
 * nothing until setSlotFlag clears the flag.
 */
package jp.calvotor.puyo15th.animation.finish;

import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.layer.LayerGroup;
import jp.calvotor.puyo15th.registry.ByteArrayBufferBinding;
import jp.calvotor.puyo15th.registry.ByteRegistry;
import jp.calvotor.puyo15th.registry.Graphics;
import jp.calvotor.puyo15th.registry.ObjectBufferBinding;
import jp.calvotor.puyo15th.registry.RegistryData;
import jp.calvotor.puyo15th.registry.RendererFactory;
import jp.calvotor.puyo15th.sprite.Sprite;
import jp.calvotor.puyo15th.f.loader.CommandLog;
import jp.calvotor.puyo15th.f.loader.ResourceCache;
import jp.calvotor.puyo15th.f.loader.ResourceLoader;
import jp.calvotor.puyo15th.resource.api.ResultHandler;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;

public final class FinishEffectScene extends LayerGroup {
    private static final int[] layerCounts = {1};

    /**
     * Set only by showResult and cleared by setSlotFlag; while it is true, applyEffectAt and
     * showResult return at once.
     */
    private boolean finished;
    private final ResourceCache fadeEffect;
    private final RegistryData animSet;
    private final ByteArrayBufferBinding pieceEffect;
    private final ByteRegistry textEffect;
    private final ObjectBufferBinding flashEffect;
    private EncodedSprite resultSprite;

    public FinishEffectScene(RendererFactory rendererFactory, ResultHandler resultHandler) {
        super(1, layerCounts);
        this.finished = false;
        this.fadeEffect = new ResourceCache(resultHandler, 4, 5);
        this.animSet = new RegistryData(1, 2, 1);
        this.pieceEffect = this.animSet.openBankReader();
        this.textEffect = this.animSet.openRegistry();
        this.flashEffect = this.animSet.openArrayReader();
        rendererFactory.setResource(22, this.animSet);
        this.resultSprite = new EncodedSprite();
    }

    @Override
    public final void setSlotFlag(int index, boolean value) {
        // Drops all three reader bindings, sets the cache's active state and clears finished; the
        // index argument is ignored.
        this.flashEffect.reset();
        this.textEffect.reset();
        this.pieceEffect.reset();
        this.fadeEffect.setActive(value);
        this.finished = false;
    }

    @Override
    public final void applyEffect(ResourceLoader loader, int arg) {
        if (this.fadeEffect.isRunning()) {
            loader.enqueue(this.fadeEffect);
        }
    }

    @Override
    public final void applyEffectAt(ResourceLoader loader, int index, int param) {
        if (this.finished) {
            return;
        }
        // Clears earlier bindings and deactivates the cache before its command log is rebuilt from
        // empty and queued.
        setSlotFlag(0, false);
        CommandLog log = this.fadeEffect.getCommandLog(true);
        log.clear();
        log.push(4096, 2020);
        log.push(12288, 1);
        log.push(12288, 2);
        log.push(13312, 1);
        log.push(8192, 0);
        loader.enqueue(this.fadeEffect);
    }

    @Override
    public final void draw(Graphics g) {
        super.draw(g);
    }

    public final void startAnimation() {
        Sprite field = this.layers[0];
        field.reset();
        field.setActive(true);
        this.resultSprite.reset();
        this.resultSprite.setSource(this.animSet);
        // Starts on frame 0; isAnimationDone moves the sprite to frame 1 once frame 0 has
        // finished.
        this.resultSprite.loadFrame(0);
        this.resultSprite.setVisible(true);
        this.resultSprite.setEnabled(true);
        field.add(this.resultSprite);
        GameContext.resourceLoader.getSound().play(18);
    }

    public final boolean isAnimationDone() {
        int frameIndex = this.resultSprite.getCurrentIndex();
        if (DebugLog.enabled) {
            StringBuilder sb = new StringBuilder();
            sb.append("GRGame3dTokotonStatus#checkFinishedNewRecordEffect() Invalid AnimationId : ");
            sb.append(frameIndex);
            sb.append("(\u300c\u304d\u308d\u304f\u3053\u3046\u3057\u3093\u300d\u4ee5\u5916)");
            DebugLog.noop();
        }
        boolean done;
        // Frame 1 means an earlier call already saw frame 0 end, so later polls return true
        // without touching the sprite. Example: while frame 0 runs, the result is false; when it
        // ends, the next call loads frame 1 and returns true, and every call after that takes this
        // branch.
        if (frameIndex == 1) {
            done = true;
        } else if (this.resultSprite.isFinished()) {
            this.resultSprite.loadFrame(1);
            done = true;
        } else {
            done = false;
        }
        return done;
    }

    public final void showResult() {
        if (this.finished) {
            return;
        }
        // Binds the three readers to the cache that applyEffectAt filled; setting finished
        // afterwards makes repeat calls return early until setSlotFlag runs.
        this.pieceEffect.bind(0, this.fadeEffect, 0, 1);
        this.textEffect.bind(0, this.fadeEffect, 1, 2);
        this.flashEffect.bind(0, this.fadeEffect, 3, 1);
        this.finished = true;
        // Deactivates the layer that startAnimation activated.
        this.layers[0].setActive(false);
    }
}
