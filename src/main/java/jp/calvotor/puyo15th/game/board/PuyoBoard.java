/*
 * Groups two sprite layers with four resource caches, a shared registry, a PairController and a
 * ScriptInterpreter. applyEffectAt writes a command log for a cache slot and queues it on the
 * loader; drawLayer then binds the loaded data to the registry readers or hands a script program
 * to the interpreter, and setSlotFlag unbinds and clears it again. Most remaining public methods
 * forward one-to-one to PairController, whose sprites draw from this registry, and draw paints
 * layer 1 and then layer 0.
 */
package jp.calvotor.puyo15th.game.board;

import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.f.loader.CommandLog;
import jp.calvotor.puyo15th.f.loader.ResourceCache;
import jp.calvotor.puyo15th.f.loader.ResourceLoader;
import jp.calvotor.puyo15th.resource.api.ResultHandler;
import jp.calvotor.puyo15th.layer.LayerGroup;
import jp.calvotor.puyo15th.registry.ByteArrayBufferBinding;
import jp.calvotor.puyo15th.registry.ByteRegistry;
import jp.calvotor.puyo15th.registry.Graphics;
import jp.calvotor.puyo15th.registry.ObjectBufferBinding;
import jp.calvotor.puyo15th.registry.RegistryData;
import jp.calvotor.puyo15th.registry.RendererFactory;
import jp.calvotor.puyo15th.math.Rect;
import jp.calvotor.puyo15th.script.ScriptInterpreter;

public final class PuyoBoard extends LayerGroup
{
    /**
     * Two entries, matching the layer count passed to LayerGroup.
     */
    private static final int[] strides = { 1,
                                           10 };
    /**
     * Indexed by slot 0..3, the same numbers used by drawLayer, setSlotFlag, applyEffect and
     * applyEffectAt.
     */
    private final ResourceCache[] caches;
    /**
     * Package-visible so PairController can register its sprites with it.
     */
    final RegistryData registry;
    private final ByteArrayBufferBinding bankReader;
    private final ByteRegistry registryReader;
    private final ObjectBufferBinding arrayReader;
    private PairController pairController;
    private ScriptInterpreter interpreter;

    public PuyoBoard(RendererFactory factory, ResultHandler handler) {
        super(2, strides);
        caches = new ResourceCache[4];
        caches[0] = new ResourceCache(handler, 406, 4);
        caches[1] = new ResourceCache(handler, 24, 5);
        caches[2] = new ResourceCache(handler, 1, 3);
        caches[3] = new ResourceCache(handler, 22, 3);
        // The sizes 24 and 382 recur as the ranges bound in drawLayer case 0 and as counts in slot
        // 0's command log, so they must change together.
        registry = new RegistryData(24, 382, 24);
        bankReader = registry.openBankReader();
        registryReader = registry.openRegistry();
        arrayReader = registry.openArrayReader();
        factory.setResource(24, registry);
        // Created after the registry is assigned, since its constructor reads this board's
        // registry field; created earlier it would read null.
        pairController = new PairController(this);
        interpreter = new ScriptInterpreter();
    }

    public final void setTimer(int n) {
        interpreter.run(n);
    }

    public final void drawLayer(int n, int i2) {
        if (DebugLog.DEBUG_ENABLED) {
            DebugLog.noop();
        }
        int n2 = n;
        // n selects a slot; i2 is used only by slots 1 and 3.
        switch (n2) {
            case 0: {
                ResourceCache resourceCache = caches[0];
                // The first 24 cache entries go to the bank reader and the next 382, starting at
                // 24, to the registry reader.
                bankReader.assignRange(0, resourceCache, 0, 24);
                registryReader.assignRange(0, resourceCache, 24, 382);
                break;
            }
            case 1: {
                ResourceCache resourceCache = caches[1];
                arrayReader.assignRange(0, resourceCache, 0, 1);
                ObjectBufferBinding objectBufferBinding = arrayReader;
                // Entry 0 and entry i2 + 1 are bound at the same index, and i2 also selects the
                // pair pattern; for example i2 3 binds entry 4 and pattern 3, so i2 must be 0..22.
                int n3 = i2 + 1;
                objectBufferBinding.assignRange(n3, resourceCache, n3, 1);
                pairController.setPattern(i2);
                break;
            }
            case 2: {
                interpreter.setProgram(caches[2].get(0));
                break;
            }
            case 3: {
                // Slot 3 picks its program by i2, while slot 2 always takes entry 0.
                interpreter.setProgram(caches[3].get(i2));
                break;
            }
            default: {
                break;
            }
        }
    }

    public final void setSprite(int n, Rect rect) {
        pairController.fillPosition(n, rect);
    }

    @Override
    public final void setSlotFlag(int n, boolean bl2) {
        int n2 = n;
        switch (n2) {
            // -1 clears every reader and all four caches; 0 and 1 clear only their own readers and
            // cache, and other slots do nothing. bl2 is passed through to each cache clear.
            case -1: {
                registryReader.clearAll();
                bankReader.clearAll();
                arrayReader.clearAll();
                for (int i2 = 0; i2 < 4; ++i2) {
                    caches[i2].clear(bl2);
                }
                return;
            }
            case 0: {
                registryReader.clearAll();
                bankReader.clearAll();
                caches[n2].clear(bl2);
                return;
            }
            case 1: {
                arrayReader.clearAll();
                caches[n2].clear(bl2);
                return;
            }
            default: {
                return;
            }
        }
    }

    @Override
    public final void applyEffect(ResourceLoader loader, int slot) {
        // Queues the cache only when it still holds commands.
        if (caches[slot].hasCommands()) {
            loader.enqueue(caches[slot]);
        }
    }

    @Override
    public final void applyEffectAt(ResourceLoader loader, int slot, int fence) {
        if (DebugLog.DEBUG_ENABLED) {
            DebugLog.noop();
        }
        // Each case first unbinds the slot via setSlotFlag, then rebuilds its command log from
        // empty and queues the cache.
        switch (slot) {
            case 0: {
                this.setSlotFlag(0, false);
                CommandLog commandLog = caches[0].getCommandLog(true);
                commandLog.clear();
                commandLog.push(4096, 3080);
                commandLog.push(12288, 24);
                commandLog.push(12288, 382);
                commandLog.push(8192, 0);
                loader.enqueue(caches[0]);
                break;
            }
            case 1: {
                this.setSlotFlag(1, false);
                CommandLog commandLog = caches[1].getCommandLog(true);
                commandLog.clear();
                commandLog.push(4096, 3081);
                commandLog.push(13312, 1);
                // Only slot 1 uses fence, placed between the two entries with 13312.
                commandLog.push(24576, fence);
                commandLog.push(13312, 1);
                commandLog.push(8192, 0);
                loader.enqueue(caches[1]);
                break;
            }
            case 2: {
                this.setSlotFlag(2, false);
                CommandLog commandLog = caches[2].getCommandLog(true);
                commandLog.clear();
                commandLog.push(4096, 3300);
                commandLog.push(12288, 1);
                commandLog.push(8192, 0);
                loader.enqueue(caches[2]);
                break;
            }
            case 3: {
                this.setSlotFlag(3, false);
                CommandLog commandLog = caches[3].getCommandLog(true);
                commandLog.clear();
                commandLog.push(4096, 3310);
                commandLog.push(12288, 22);
                commandLog.push(8192, 0);
                loader.enqueue(caches[3]);
            }
        }
    }

    @Override
    public final void draw(Graphics graphics) {
        // Layer 1, holding the pair sprites, draws first and layer 0, holding the cursor, draws
        // after it.
        this.layers[1].draw(graphics);
        this.layers[0].draw(graphics);
    }

    public final void setBoardFrame(int n) {
        pairController.setPhase(n);
    }

    public final void setBoardSlot(int n, int n2) {
        pairController.startPair(n, n2);
    }

    public final void setNextSprite(int n, Rect rect) {
        pairController.fillNextPosition(n, rect);
    }

    public final void resetBoard() {
        for (int i2 = 0; i2 < this.layers.length; ++i2) {
            this.layers[i2].reset();
        }
        // Layers are reset before initialize adds the pair sprites and cursor back to them; the
        // interpreter is then reset and run with 0.
        pairController.initialize(this);
        interpreter.reset();
        interpreter.run(0);
    }

    public final void startRotation(int n) {
        pairController.spinPair(n);
    }

    public final void clearPair() {
        pairController.showIndicator();
    }

    public final void startSequence(int n) {
        pairController.startSequence(n);
    }

    public final int getTimer() {
        return interpreter.getState();
    }

    public final boolean tryLand(int n) {
        // True while a landing is still pending for side n, false on the call that completes it.
        return pairController.updateLanding(n);
    }

    public final boolean canLand() {
        // True once both sides' animations are done, after hiding their sprites.
        return pairController.tryLand();
    }

    public final void stopCursor() {
        pairController.updateCursor();
    }

    public final boolean isDropping() {
        return pairController.isIndicatorDone();
    }

    public final boolean isSpinning() {
        // True once the cursor sequence has passed its last frame.
        return pairController.isSequenceDone();
    }

    public final boolean isIndicatorDone() {
        // Tests whether the cursor index is within the last 23 of its frames.
        return pairController.isNearTop();
    }

    public final void advanceSequence() {
        pairController.advanceFrame();
    }

    public final void syncCursor() {
        pairController.syncCursorPosition();
    }

    public final void showMarker() {
        pairController.resetIndicator();
    }

    public final boolean isMarkerDone() {
        return pairController.isMarkerDone();
    }
}
