/*
 * Loads a fixed resource set into renderer slot 20 and plays a two-sprite pose on its single
 * layer. applyEffectAt queues the load commands, and buildLayout later binds the loaded ranges and
 * sets started, which blocks further queuing until setSlotFlag clears it. setupAnimations places
 * both sprites, and setVictory and setSecondPose change their frames afterward. isComplete is
 * called repeatedly to chain each sprite's frames and reports true once both sprites are done.
 */
package jp.calvotor.puyo15th.scene.pose;

import jp.calvotor.puyo15th.f.loader.CommandLog;
import jp.calvotor.puyo15th.f.loader.ResourceCache;
import jp.calvotor.puyo15th.layer.LayerGroup;
import jp.calvotor.puyo15th.registry.ByteArrayBufferBinding;
import jp.calvotor.puyo15th.registry.ByteRegistry;
import jp.calvotor.puyo15th.registry.Graphics;
import jp.calvotor.puyo15th.registry.ObjectBufferBinding;
import jp.calvotor.puyo15th.registry.RegistryData;
import jp.calvotor.puyo15th.registry.RendererFactory;
import jp.calvotor.puyo15th.resource.api.ResultHandler;
import jp.calvotor.puyo15th.sprite.Sprite;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;
import jp.calvotor.puyo15th.f.loader.ResourceLoader;

public final class PoseSequence extends LayerGroup {

    private static final int[] LAYOUT = {2};
    private final ResourceCache sprites;
    private final RegistryData actor;
    private final ByteArrayBufferBinding animator;
    private final ByteRegistry motion;
    private final ObjectBufferBinding cells;
    /**
     * Set by buildLayout and cleared by setSlotFlag; while it is set, applyEffectAt and
     * buildLayout return at once.
     */
    private boolean started = false;
    private EncodedSprite leftArm;
    private EncodedSprite rightArm;

    public PoseSequence(RendererFactory renderer, ResultHandler handle) {
        super(1, LAYOUT);

        sprites = new ResourceCache(handle, 11, 5);
        actor = new RegistryData(1, 9, 1);
        animator = actor.openBankReader();
        motion = actor.openRegistry();
        cells = actor.openArrayReader();
        renderer.setResource(20, actor);
        leftArm = new EncodedSprite();
        rightArm = new EncodedSprite();
    }

    public final void setSecondPose(int p) {
        rightArm.seekFrame(1, p);
    }

    @Override
    public final void setSlotFlag(int index, boolean flag) {
        cells.reset();
        motion.reset();
        animator.reset();
        sprites.clear(flag);
        started = false;
    }

    @Override
    public final void applyEffect(ResourceLoader loader, int index) {
        if (sprites.hasCommands() == true) {
            loader.enqueue(sprites);
        }
    }

    @Override
    public final void applyEffectAt(ResourceLoader loader, int index, int id) {
        if (started == true) {
            return;
        }
        setSlotFlag(0, false);
        CommandLog cb = sprites.getCommandLog(true);
        cb.clear();
        // The counts 1 and 9, followed by the 0x3400 entry, give the offsets 0, 1 and 10 that
        // buildLayout binds.
        cb.push(0x1000, 2000);
        cb.push(0x3000, 1);
        cb.push(0x3000, 9);
        cb.push(0x3400, 1);
        cb.push(0x2000, 0);
        loader.enqueue(sprites);
    }

    @Override
    public final void draw(Graphics g) {
        super.draw(g);
    }

    public final void setVictory(boolean flag) {
        leftArm.loadFrame(6);
        leftArm.setVisible(true);
        // leftArm moves to frame 6, and rightArm moves to frame 2 when flag is true or frame 3
        // when it is false; isComplete then plays out the rest.
        rightArm.loadFrame(flag ? 2 : 3);
        rightArm.setVisible(true);
    }

    public final void buildLayout() {
        if (started == true) {
            return;
        }
        animator.assignRange(0, sprites, 0, 1);
        motion.assignRange(0, sprites, 1, 9);
        cells.assignRange(0, sprites, 0xa, 1);
        started = true;
    }

    public final void buildIfReady() {
        if (sprites.hasCommands() == true) {
            buildLayout();
        }
    }

    /**
     * Left arm starts on frame 4 at priority 8, right arm on frame 0 at priority 16. isComplete
     * advances from these frames.
     */
    public final void setupAnimations() {
        Sprite actor = layers[0];
        actor.reset();
        leftArm.setRegistry(this.actor);
        leftArm.reset();
        leftArm.loadFrame(4);
        leftArm.setPriority(8);
        leftArm.setVisible(true);
        leftArm.setEnabled(true);
        actor.add(leftArm);
        rightArm.setRegistry(this.actor);
        rightArm.reset();
        rightArm.loadFrame(0);
        rightArm.setPriority(0x10);
        rightArm.setVisible(true);
        rightArm.setEnabled(true);
        actor.add(rightArm);
        actor.setActive(true);
    }

    public final boolean isComplete() {
        // Each switch decides whether its own sprite is done, and the result is true only when
        // both are.
        boolean surgerycomplete = false;
        boolean complete = false;
        int lfr = leftArm.getCurrentIndex();
        int rfr = rightArm.getCurrentIndex();
        switch (lfr) {
            default:
                surgerycomplete = true;
                break;

            // Frame 4 chains to frame 5 on finishing and counts as done from that call on; frame 5
            // and any other unlisted frame count as done.
            case 4:
                surgerycomplete = leftArm.isFinished();
                if (surgerycomplete == true) {
                    leftArm.loadFrame(5);
                }
                break;

            case 6:
                // While rightArm is on frame 3, leftArm waits for it to finish, then moves to
                // frame 7 and is not done in that call; otherwise leftArm is done once frame 6
                // finishes.
                if (rfr == 3) {
                    if (rightArm.isFinished() == true) {
                        leftArm.loadFrame(7);
                    }
                } else {
                    surgerycomplete = leftArm.isFinished();
                }
                break;

            // Frame 7 chains to frame 8, which falls under default and counts as done from then
            // on.
            case 7:
                surgerycomplete = leftArm.isFinished();
                if (surgerycomplete == true) {
                    leftArm.loadFrame(8);
                }
                break;
        }
        switch (rfr) {
            default:
                complete = true;
                break;

            case 0:
                complete = rightArm.isFinished();
                if (complete == true) {
                    // Frame 1 is held still and falls under default, so it counts as complete
                    // from then on.
                    rightArm.loadFrame(1);
                    rightArm.setVisible(false);
                }
                break;

            // Frames 2 and 3 count as done only once their animation finishes.
            case 2:
            case 3:
                complete = rightArm.isFinished();
                break;
        }
        return surgerycomplete && complete;
    }
}
