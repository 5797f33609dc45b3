/*
 * Loads a 42-entry RegistryData through a ResourceCache, splits it across three readers, and plays
 * five EncodedSprite sequences from that registry on layer 0. applyEffectAt builds and queues a
 * command log once. update polls the cache, and when it reports commands, start binds the three
 * entry ranges and sets started. setupSequences rebuilds the layer, and isFinished, polled
 * repeatedly, reveals the sprites in order and reports when the run is over. setSlotFlag clears
 * the readers, the cache and started, so the whole load can run again.
 */
package jp.calvotor.puyo15th.stage.event.impl;

import jp.calvotor.puyo15th.sprite2.EncodedSprite;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.f.loader.CommandLog;
import jp.calvotor.puyo15th.f.loader.ResourceCache;
import jp.calvotor.puyo15th.f.loader.ResourceLoader;
import jp.calvotor.puyo15th.registry.ByteArrayBufferBinding;
import jp.calvotor.puyo15th.registry.ByteRegistry;
import jp.calvotor.puyo15th.registry.Graphics;
import jp.calvotor.puyo15th.registry.ObjectBufferBinding;
import jp.calvotor.puyo15th.registry.RegistryData;
import jp.calvotor.puyo15th.registry.RendererFactory;
import jp.calvotor.puyo15th.sprite.Sprite;
import jp.calvotor.puyo15th.layer.LayerGroup;
import jp.calvotor.puyo15th.math.Rect;
import jp.calvotor.puyo15th.resource.api.ResultHandler;

public final class ResultStageEventHandler extends LayerGroup {
    private static final int[] LAYER_IDS = {6};

    /**
     * Holds 42 entries, which is 2 + 17 + 23: the sum of the three ranges that start() binds to
     * the readers below.
     */
    private final ResourceCache fieldRender;
    private final RegistryData fieldTimer;
    private final ByteArrayBufferBinding fieldAnim;
    private final ByteRegistry fieldEffect;
    private final ObjectBufferBinding fieldSound;
    private EncodedSprite sequenceA;
    private EncodedSprite sequenceB;
    private EncodedSprite sequenceC;
    private EncodedSprite sequenceD;
    private EncodedSprite sequenceE;
    /**
     * Set by start() once the ranges are bound. While it is true, applyEffectAt and start do
     * nothing until setSlotFlag clears it.
     */
    private boolean started = false;

    public ResultStageEventHandler(RendererFactory renderer, ResultHandler handler) {
        super(1, LAYER_IDS);

        this.fieldRender = new ResourceCache(handler, 42, 7);
        this.fieldTimer = new RegistryData(2, 17, 23);
        this.fieldAnim = this.fieldTimer.openBankReader();
        this.fieldEffect = this.fieldTimer.openRegistry();
        this.fieldSound = this.fieldTimer.openArrayReader();

        // Registers the shared registry with the renderer under id 23; the five sprites read the
        // same object through setSource.
        renderer.setResource(23, this.fieldTimer);

        this.sequenceA = new EncodedSprite();
        this.sequenceB = new EncodedSprite();
        this.sequenceC = new EncodedSprite();
        this.sequenceD = new EncodedSprite();
        this.sequenceE = new EncodedSprite();
    }

    @Override
    public final void setSlotFlag(int slot, boolean flag) {
        // Empties the three readers and the cache, then drops started, so the next applyEffectAt
        // builds a fresh command log and the next update binds the ranges again.
        this.fieldSound.clear();
        this.fieldEffect.clear();
        this.fieldAnim.clear();
        this.fieldRender.clear(flag);
        this.started = false;
    }

    @Override
    public final void applyEffect(ResourceLoader loader, int param) {
        // The cache is handed to the loader only while it still reports commands.
        if (this.fieldRender.hasCommands()) {
            loader.enqueue(this.fieldRender);
        }
    }

    @Override
    public final void applyEffectAt(ResourceLoader loader, int param, int resultType) {
        // Once the ranges are bound, a second request is ignored until setSlotFlag resets started.
        if (this.started) {
            return;
        }

        // Starts from an empty cache and empty readers, the same state a release with flag false
        // leaves.
        setSlotFlag(0, false);

        CommandLog log = this.fieldRender.getCommandLog(true);
        // The log from getCommandLog(true) is also cleared explicitly, so it holds only the
        // commands pushed below.
        log.clear();
        log.push(4096, 2030);
        log.push(12288, 2);
        log.push(12288, 17);
        log.push(13312, 1);
        // The extra command is added only for a positive resultType; zero or a negative value
        // leaves the log with six commands instead of seven.
        if (resultType > 0) {
            log.push(24576, resultType);
        }
        log.push(13312, 1);
        log.push(8192, 0);

        loader.enqueue(this.fieldRender);
    }

    @Override
    public final void draw(Graphics graphics) {
        super.draw(graphics);
    }

    public final void placeSequenceA(Rect rect) {
        // Takes A's alternate bank at A's current frame index and applies it to rect with A's
        // palette offset.
        EncodedSprite.applyRectOrHide(rect, this.sequenceA.getRegistry().getAltBank(this.sequenceA.getCurrentIndex()), this.sequenceA.getPaletteOffset());
    }

    public final void placeSequenceB(Rect rect) {
        EncodedSprite.applyRectOrHide(rect, this.sequenceC.getRegistry().getAltBank(this.sequenceC.getCurrentIndex()), this.sequenceC.getPaletteOffset());
    }

    public final void placeSequenceC(Rect rect) {
        // Uses the fixed bank 12 of C's registry, not C's current frame, and applies only its
        // origin to rect.
        EncodedSprite.applyOrigin(rect, this.sequenceC.getRegistry().getAltBank(12));
    }

    /**
     * Rebuilds layer 0 from scratch. A starts running while B, C, D and E start held still;
     * isFinished() starts them later. D is added to the layer only when hasSlot is true.
     */
    public final void setupSequences(boolean hasSlot, int value) {
        // Resetting layer 0 first means each call rebuilds the layer from only the sprites added
        // below.
        Sprite sprite = this.layers[0];
        sprite.reset();

        // All five sprites take their frames from the same registry that the readers are bound to.
        this.sequenceA.setSource(this.fieldTimer);
        this.sequenceA.reset();
        this.sequenceA.loadFrame(8);
        // A is shown at once. B, C and D are added hidden, and isFinished makes them visible as
        // the earlier sprites report done.
        this.sequenceA.setVisible(true);
        this.sequenceA.setEnabled(false);
        sprite.add(this.sequenceA);

        this.sequenceB.setSource(this.fieldTimer);
        this.sequenceB.reset();
        this.sequenceB.loadFrame(10);
        this.sequenceB.setVisible(false);
        this.sequenceB.setEnabled(true);
        sprite.add(this.sequenceB);

        this.sequenceC.setSource(this.fieldTimer);
        this.sequenceC.reset();
        this.sequenceC.loadFrame(13);
        this.sequenceC.setVisible(false);
        this.sequenceC.setEnabled(false);
        sprite.add(this.sequenceC);

        this.sequenceD.setSource(this.fieldTimer);
        this.sequenceD.reset();

        this.sequenceE.setSource(this.fieldTimer);
        this.sequenceE.reset();

        // D's frame comes from the current slotTable entry: results 1, 2, 3 and 4 pick frames 4,
        // 3, 2 and 0, and any other result picks frame 5. For example, result 4 gives frame 0,
        // which isFinished swaps to frame 1 when it ends.
        if (hasSlot) {
            int result;
            switch (GameContext.slotTable.getResults()[GameContext.slotTable.index]) {
                case 1:
                    result = 4;
                    break;
                case 2:
                    result = 3;
                    break;
                case 3:
                    result = 2;
                    break;
                case 4:
                    result = 0;
                    break;
                default:
                    result = 5;
                    break;
            }

            this.sequenceD.loadFrame(result);
            this.sequenceD.setVisible(false);
            this.sequenceD.setEnabled(true);
            sprite.add(this.sequenceD);
        } else {
            // Without a slot, D still gets frame 5 but is never added to the layer.
            this.sequenceD.loadFrame(5);
            this.sequenceD.setIndex(this.sequenceD.getIndex());
        }

        // E is added hidden and disabled at index value with speed 1; finishSequenceE later
        // enables it.
        this.sequenceE.loadFrame(15);
        this.sequenceE.setSpeed(1);
        this.sequenceE.setVisible(false);
        this.sequenceE.setEnabled(false);
        this.sequenceE.setIndex(value);
        sprite.add(this.sequenceE);

        // The layer is activated only after every sprite has been added.
        sprite.setActive(true);
    }

    public final void start() {
        if (this.started) {
            return;
        }

        // Binds the cache's entries in order: entries 0–1 go to the bank reader, 2–18 to the
        // registry, and 19–41 to the array reader.
        this.fieldAnim.assignRange(0, this.fieldRender, 0, 2);
        this.fieldEffect.assignRange(0, this.fieldRender, 2, 17);
        this.fieldSound.assignRange(0, this.fieldRender, 19, 23);
        this.started = true;
    }

    public final void update() {
        // Binding waits until the cache reports commands; start() itself prevents a second
        // binding.
        if (this.fieldRender.hasCommands()) {
            start();
        }
    }

    public final boolean isFinished() {
        // Called repeatedly, this reveals sprites in order: B and C once A is done, then D once
        // both B and C are done.
        this.sequenceB.setVisible(this.sequenceA.isDone());
        this.sequenceC.setVisible(this.sequenceA.isDone());
        this.sequenceD.setVisible(this.sequenceB.isDone() && this.sequenceC.isDone());

        // If D has played frame 0 to its end, it is switched to frame 1 here, so polling this
        // method changes D's state.
        if (this.sequenceD.getCurrentIndex() == 0 && this.sequenceD.isDone()) {
            this.sequenceD.loadFrame(1);
        }

        // Frame 1 ends the run at once, without checking A, B or C. For example, slot result 4
        // finishes as soon as D's frame 0 completes.
        if (this.sequenceD.getCurrentIndex() == 1) {
            return true;
        }

        // Otherwise A through D must all be done; E is never checked.
        return this.sequenceA.isDone() && this.sequenceB.isDone() && this.sequenceC.isDone() && this.sequenceD.isDone();
    }

    public final boolean isSequenceBDone() {
        return this.sequenceB.isDone();
    }

    /**
     * Only shows E. It stays held on its frame.
     */
    public final void finishSequenceE() {
        // Sets only E's enabled flag; E's visibility stays as setupSequences left it.
        this.sequenceE.setEnabled(true);
    }
}
