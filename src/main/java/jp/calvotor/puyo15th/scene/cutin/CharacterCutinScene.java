/*
 * Loads one character's cut-in sprites into a per-player registry and plays poses on two layers.
 * applyEffectAt queues load commands only when the requested character differs from the one
 * already bound. refresh then binds the loaded ranges into the registry and records the bound
 * character. Layer 0 is driven through CutinSlot as a PoseSlot, and layer 1 holds one
 * EncodedSprite started by playPose and advanced by updatePose. Pose playback is skipped whenever
 * stats item 4 is nonzero.
 */
package jp.calvotor.puyo15th.scene.cutin;

import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.f.loader.CommandLog;
import jp.calvotor.puyo15th.f.loader.ResourceCache;
import jp.calvotor.puyo15th.f.loader.ResourceLoader;
import jp.calvotor.puyo15th.layer.LayerGroup;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.math.Rect;
import jp.calvotor.puyo15th.registry.ByteArrayBufferBinding;
import jp.calvotor.puyo15th.registry.ByteRegistry;
import jp.calvotor.puyo15th.registry.Graphics;
import jp.calvotor.puyo15th.registry.ObjectBufferBinding;
import jp.calvotor.puyo15th.registry.RegistryData;
import jp.calvotor.puyo15th.registry.RendererFactory;
import jp.calvotor.puyo15th.resource.api.ResultHandler;
import jp.calvotor.puyo15th.scene.control.PoseSlot;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;

public final class CharacterCutinScene extends LayerGroup {

    private static final int[] LAYOUT_FLAGS = {1, 1};
    private final ResourceCache sprites;
    final RegistryData actor;
    private final ByteArrayBufferBinding animator;
    private final ByteRegistry motion;
    private final ObjectBufferBinding cells;
    final int playerIndex;
    /**
     * Character whose resources are bound, or -1 when none is; charId holds the one last
     * requested.
     */
    private int appliedId;
    private int charId;
    private EncodedSprite pose;
    private CutinSlot poseHandler;

    public CharacterCutinScene(RendererFactory renderer, ResultHandler handle, int playerIndex) {
        super(2, LAYOUT_FLAGS);

        this.playerIndex = playerIndex;
        sprites = new ResourceCache(handle, 0x10, 7);
        actor = new RegistryData(1, 0xe, 1);
        animator = actor.openBankReader();
        motion = actor.openRegistry();
        cells = actor.openArrayReader();
        // Each player has its own renderer resource slot: player 0 uses 10 and player 1 uses 11.
        renderer.setResource(10 + playerIndex, actor);
        charId = -1;
        appliedId = -1;
        pose = new EncodedSprite();
        pose.setRegistry(actor);
        poseHandler = new CutinSlot(this);
    }

    private static boolean isPoseEnabled() {
        return GameContext.statsStore.getItem(4) == 0;
    }

    public final void playPose(int frame) {
        if (!isPoseEnabled()) {
            return;
        }
        pose.reset();
        pose.loadFrame(frame);
        pose.setOffset(0x2000, 0x2000);
        layers[1].setActive(true);
    }

    @Override
    public final void setSlotFlag(int index, boolean flag) {
        motion.reset();
        animator.reset();
        cells.reset();
        sprites.clear(flag);
        // Clearing appliedId makes the next refresh bind again.
        appliedId = -1;
    }

    @Override
    public final void applyEffect(ResourceLoader loader, int index) {
        if (sprites.hasCommands() == true) {
            loader.enqueue(sprites);
        }
    }

    @Override
    public final void applyEffectAt(ResourceLoader loader, int index, int id) {
        if (DebugLog.enabled == true) {
            (new StringBuilder()).append(getClass().getName())
                    .append("#makeEntry(ResourceLoadManager, int ,int) : Invalid Character ID = ").append(id);
            DebugLog.noop();
        }
        charId = id;
        // Asking again for the character already bound queues nothing.
        if (appliedId == charId) {
            return;
        }
        setSlotFlag(0, false);
        if (DebugLog.enabled == true) {
            DebugLog.noop();
        }
        // Resource ids start at 200, so character 5 loads 205. The counts 1 and 14, followed by
        // the 0x3400 entry, give the offsets 0, 1 and 15 that refresh binds.
        int newid = id + 200;
        CommandLog cb = sprites.getCommandLog(true);
        cb.clear();
        cb.push(0x1000, newid);
        cb.push(0x3000, 1);
        cb.push(0x3000, 14);
        // Character 2 on player 1 gets one extra command, which refresh matches with a second
        // cells range.
        if (id == 2 && playerIndex == 1) {
            cb.push(0x4000, 1);
        }
        cb.push(0x3400, 1);
        cb.push(0x2000, 0);
        loader.enqueue(sprites);
    }

    public final void drawPose(Rect rect) {
        pose.reset();
        // The pose sprite becomes the only item on layer 1, centred on rect and kept inactive
        // until playPose.
        layers[1].reset();
        layers[1].add(pose);
        layers[1].centerOn(rect);
        layers[1].setActive(false);
    }

    public final void drawScreen(Graphics g) {
        layers[1].draw(g);
    }

    public final PoseSlot getPoseHandler() {
        return poseHandler;
    }

    public final void stopPose() {
        pose.reset();
        layers[1].setActive(false);
    }

    /** Per-frame advance of the pose, as the match calls it. */
    public final void tick() {
        updatePose();
    }

    public final boolean updatePose() {
        // A true result means nothing is left to play: no data is bound, poses are disabled, or
        // the last frame has ended.
        if (appliedId == -1) {
            return true;
        }
        if (isPoseEnabled() == false) {
            return true;
        }
        if (pose.isFinished() == true) {
            int frame = pose.getCurrentIndex();
            // Frames 10 and 12 chain into 11 and 13 and keep playing, while any other finished
            // frame hides the layer.
            if (frame == 10 || frame == 12) {
                pose.loadFrame(frame + 1);
                return false;
            }
            layers[1].setActive(false);
            return true;
        }
        return false;
    }

    public final void refresh() {
        if (appliedId == charId) {
            return;
        }
        animator.assignRange(0, sprites, 0, 1);
        motion.assignRange(0, sprites, 1, 14);
        if (charId == 2 && playerIndex == 1) {
            cells.assignRange(0, sprites, 0xf, 1);
            cells.assignRange(1, sprites, 0xf, 0);
        } else {
            cells.assignRange(0, sprites, 0xf, 1);
        }
        appliedId = charId;
    }

    public final void refreshIfReady() {
        if (sprites.hasCommands() == true) {
            refresh();
        }
    }
}
