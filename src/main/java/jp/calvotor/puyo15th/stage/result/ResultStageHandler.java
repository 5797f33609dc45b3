/*
 * Loads a five-entry RegistryData (1 + 3 + 1, per resultLayout) through one ResourceCache, splits
 * it across three readers, and shows a single board sprite on layer 0 through
 * ResultStageSequencer. Every per-set array has one element, and every loop runs only for index 0.
 * applyEffectAt queues the commands once, update binds the ranges after the cache reports
 * commands, advance restarts the board, and isFinished and isWaiting poll the board's two frames.
 * setSlotFlag clears everything, including resultStarted, so the load can run again.
 */
package jp.calvotor.puyo15th.stage.result;

import jp.calvotor.puyo15th.f.loader.CommandLog;
import jp.calvotor.puyo15th.f.loader.ResourceCache;
import jp.calvotor.puyo15th.f.loader.ResourceLoader;
import jp.calvotor.puyo15th.registry.ByteArrayBufferBinding;
import jp.calvotor.puyo15th.registry.ByteRegistry;
import jp.calvotor.puyo15th.registry.ObjectBufferBinding;
import jp.calvotor.puyo15th.registry.RegistryData;
import jp.calvotor.puyo15th.registry.RendererFactory;
import jp.calvotor.puyo15th.layer.LayerGroup;
import jp.calvotor.puyo15th.resource.api.ResultHandler;

public final class ResultStageHandler extends LayerGroup {

    /**
     * Counts for the three readers, in order. Their sum, 5, sizes the cache, and their order sets
     * the offsets in start().
     */
    static final int[][] resultLayout = {{1, 3, 1}};
    static final int[] resultEffectIds = {4};
    static final int[] resultSoundIds = {6};
    private static final int[] resultPackIds = {1};

    private final ResourceCache[] resultEffects;
    final RegistryData[] resultSequencer;
    private final ByteArrayBufferBinding[] resultVoices;
    private final ByteRegistry[] resultSounds;
    private final ObjectBufferBinding[] resultShapes;
    private ResultStageSequencer resultControl;
    private boolean resultStarted;

    public ResultStageHandler(RendererFactory renderer, ResultHandler handler) {
        super(1, resultPackIds);

        this.resultEffects = new ResourceCache[1];
        this.resultSequencer = new RegistryData[1];
        this.resultVoices = new ByteArrayBufferBinding[1];
        this.resultSounds = new ByteRegistry[1];
        this.resultShapes = new ObjectBufferBinding[1];

        for (int i = 0; i <= 0; i++) {
            this.resultEffects[i] = new ResourceCache(handler, resultLayout[i][0] + resultLayout[i][1] + resultLayout[i][2], 5);
            this.resultSequencer[i] = new RegistryData(resultLayout[i][0], resultLayout[i][1], resultLayout[i][2]);
            this.resultVoices[i] = this.resultSequencer[i].openBankReader();
            this.resultSounds[i] = this.resultSequencer[i].openRegistry();
            this.resultShapes[i] = this.resultSequencer[i].openArrayReader();
            // Registered with the renderer under resultEffectIds[i], which is 4.
            renderer.setResource(resultEffectIds[i], this.resultSequencer[i]);
        }

        for (int i = 0; i <= 0; i++) {
            this.layers[i].setActive(false);
        }

        this.resultStarted = false;
        // This must come after the loop, because ResultStageSequencer's constructor reads
        // resultSequencer[0] as the board's source.
        this.resultControl = new ResultStageSequencer(this);
    }

    @Override
    public final void setSlotFlag(int slot, boolean flag) {
        for (int i = 0; i <= 0; i++) {
            this.resultVoices[i].clear();
            this.resultSounds[i].clear();
            this.resultShapes[i].clear();
            this.resultEffects[i].clear(flag);
        }

        this.resultStarted = false;
    }

    @Override
    public final void applyEffect(ResourceLoader loader, int param) {
        for (int i = 0; i <= 0; i++) {
            if (this.resultEffects[i].hasCommands()) {
                loader.enqueue(this.resultEffects[i]);
            }
        }
    }

    @Override
    public final void applyEffectAt(ResourceLoader loader, int param, int effectIndex) {
        // Ignored while the ranges are bound; otherwise setSlotFlag(-1, false) clears them before
        // the new commands are pushed.
        if (this.resultStarted) {
            return;
        }

        setSlotFlag(-1, false);

        for (int i = 0; i <= 0; i++) {
            CommandLog log = this.resultEffects[i].getCommandLog(true);
            // Pushes the sound id, then the three layout counts 1, 3 and 1, then command 8192 with
            // 0.
            log.push(4096, resultSoundIds[i]);
            log.push(12288, resultLayout[i][0]);
            log.push(12288, resultLayout[i][1]);
            log.push(13312, resultLayout[i][2]);
            log.push(8192, 0);
            loader.enqueue(this.resultEffects[i]);
        }
    }

    public final void start() {
        if (this.resultStarted) {
            return;
        }

        for (int i = 0; i <= 0; i++) {
            int offset = 0;
            int count = resultLayout[i][0];
            // With layout {1, 3, 1}: entry 0 goes to the bank reader, entries 1–3 to the registry,
            // and entry 4 to the array reader.
            this.resultVoices[i].assignRange(0, this.resultEffects[i], offset, count);
            offset += count;

            count = resultLayout[i][1];
            this.resultSounds[i].assignRange(0, this.resultEffects[i], offset, count);
            offset += count;

            count = resultLayout[i][2];
            this.resultShapes[i].assignRange(0, this.resultEffects[i], offset, count);
        }

        this.resultStarted = true;
    }

    public final void update() {
        for (int i = 0; i <= 0; i++) {
            // Binds once the cache has commands; start() skips any later call.
            if (this.resultEffects[i].hasCommands()) {
                start();
            }
        }
    }

    public final void advance() {
        // Resets the board to frame 0 and makes it the only sprite on layer 0.
        this.resultControl.start(this);
    }

    public final boolean isFinished() {
        // Polling this moves the board from a finished frame 0 to frame 1. After that, isWaiting
        // returns false until frame 1 is done.
        return this.resultControl.isDone();
    }

    public final boolean isWaiting() {
        return this.resultControl.isReady();
    }
}
