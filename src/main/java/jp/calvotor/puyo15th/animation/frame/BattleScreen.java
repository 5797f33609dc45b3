/*
 * Battle screen layer group that holds two player blocks of ten sprite layers each, starting at
 * index player*10, plus shared layers from index 20, and forwards each per-player effect request
 * to the view object at that player's index. Stage graphics load in two phases over four resource
 * caches: applyEffectAt writes a command script into a cache and enqueues it on the loader, and
 * loadLayer later binds that cache's entries into stageModel banks and records what is bound.
 * setSlotFlag releases those bindings and clears the cache. The draw methods walk the per-player
 * layers and skip players without a character. The one-line methods at the end forward to the
 * methods above under the names the match code uses.
 */
package jp.calvotor.puyo15th.animation.frame;

import jp.calvotor.puyo15th.f.loader.CommandLog;
import jp.calvotor.puyo15th.f.loader.ResourceCache;
import jp.calvotor.puyo15th.f.loader.ResourceLoader;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.field.FallingPair;
import jp.calvotor.puyo15th.field.FieldPlayer;
import jp.calvotor.puyo15th.field.LinkGroup;
import jp.calvotor.puyo15th.layer.LayerGroup;
import jp.calvotor.puyo15th.math.Rect;
import jp.calvotor.puyo15th.registry.ByteArrayBufferBinding;
import jp.calvotor.puyo15th.registry.ByteRegistry;
import jp.calvotor.puyo15th.registry.Graphics;
import jp.calvotor.puyo15th.registry.ObjectBufferBinding;
import jp.calvotor.puyo15th.registry.RegistryData;
import jp.calvotor.puyo15th.registry.RendererFactory;
import jp.calvotor.puyo15th.resource.api.ResultHandler;
import jp.calvotor.puyo15th.sprite.Sprite;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;

public final class BattleScreen extends LayerGroup {
    /**
     * Twenty-four values, passed with the count 24 to the super constructor; the first ten repeat
     * as the next ten, matching the two per-player blocks.
     */
    private static final int[] frameData = new int[]{18, 1, 2, 22, 129, 1, 2, 310, 4, 2, 18, 1, 2, 22, 129, 1, 2, 310, 4, 2, 28, 1, 1, 6};
    /**
     * Mask the last buildMaskLayer call asked for; bit i picks which command the script pushes for
     * entry i of two.
     */
    private int targetMask;
    /**
     * Mask whose entries are bound in spriteBank slots 4 and 5; 0 means none bound, so
     * setMaskLayer releases only when it is nonzero.
     */
    private int currentMask;
    /**
     * Four caches, one per loadable group. The first constructor argument equals the entry count
     * loadLayer binds from each (405 = 19 + 386, then 2, 4, 2), and the second equals the number
     * of commands each script pushes (4, 3, 3, 5).
     */
    private final ResourceCache[] layers3 = new ResourceCache[4];
    /**
     * Model that every binding goes into; its 19 and 386 are the two ranges slot 0 loads and
     * splits.
     */
    public final RegistryData stageModel;
    /** stageModel and the layer array under the names the views use. */
    public final RegistryData model;
    public final Sprite[] spriteTable = this.mLp;
    /**
     * Receives entries 0 to 18 of cache 0.
     */
    private final ByteArrayBufferBinding tileLayer;
    /**
     * Receives the 386 entries of cache 0 that follow the first 19.
     */
    private final ByteRegistry wallLayer;
    /**
     * Slot map: 0 to 3 come from cache 2, 4 and 5 from cache 3, 6 and 7 from cache 1.
     */
    private final ObjectBufferBinding spriteBank;
    /**
     * Entry type bound in spriteBank slots 6 and 7, or -1 when none is bound.
     */
    private int lastEntryType;
    /**
     * Entry type last requested through applyEffectAt slot 1; loadLayer copies it into
     * lastEntryType.
     */
    private int entryPuyoType;
    /**
     * True once cache 0 is bound into tileLayer and wallLayer.
     */
    private boolean tileLayerLoaded;
    /**
     * True once cache 2 is bound into spriteBank slots 0 to 3.
     */
    private boolean wallLayerLoaded;
    /**
     * Each view array has one entry per player, and every per-player method indexes it directly,
     * so player must be 0 or 1.
     */
    public LayerSet[] sideBars;
    public PaletteSlot[] nextPuyoViews;
    public ArrowEffectPair[] garbageViews;
    public ClearEffect[] scoreViews;
    public BeamEffect[] comboViews;
    public FlashEffect[] chainViews;
    public PieceGroup[] fallViews;
    public EffectSpawner[] spriteViews;
    public ComboEffect[] resultViews;
    public WindowAnimator hudPanel;
    /** hudPanel under the name the game state uses for the win marks. */
    public WindowAnimator winEffect;
    private ResultSequence endSequence;
    private SpriteFrames stageCursor;
    /**
     * Filled from the stage model when cache 0 is bound. drawFieldLayers clips to it and the side
     * bars update against it.
     */
    private Rect viewOffset;

    /**
     * Creates the caches and the model first, because the bank readers open on stageModel and the
     * ResultSequence constructor reads screen.stageModel. Both -1 markers start as nothing bound,
     * and each view kind gets one object per player.
     */
    public BattleScreen(RendererFactory renderer, ResultHandler handler) {
        super(24, frameData);
        this.layers3[0] = new ResourceCache(handler, 405, 4);
        this.layers3[1] = new ResourceCache(handler, 2, 3);
        this.layers3[2] = new ResourceCache(handler, 4, 3);
        this.layers3[3] = new ResourceCache(handler, 2, 5);
        this.stageModel = new RegistryData(19, 386, 8);
        this.model = this.stageModel;
        this.tileLayer = this.stageModel.openBankReader();
        this.wallLayer = this.stageModel.openRegistry();
        this.spriteBank = this.stageModel.openArrayReader();
        renderer.setResource(9, this.stageModel);
        this.lastEntryType = -1;
        this.entryPuyoType = -1;
        this.tileLayerLoaded = false;
        this.wallLayerLoaded = false;
        this.sideBars = new LayerSet[2];
        this.nextPuyoViews = new PaletteSlot[2];
        this.garbageViews = new ArrowEffectPair[2];
        this.scoreViews = new ClearEffect[2];
        this.comboViews = new BeamEffect[2];
        this.chainViews = new FlashEffect[2];
        this.fallViews = new PieceGroup[2];
        this.spriteViews = new EffectSpawner[2];
        this.resultViews = new ComboEffect[2];
        for (int i = 0; i < 2; ++i) {
            this.sideBars[i] = new LayerSet(i);
            this.nextPuyoViews[i] = new PaletteSlot(this, i);
            this.garbageViews[i] = new ArrowEffectPair(this, i);
            this.scoreViews[i] = new ClearEffect(i);
            this.comboViews[i] = new BeamEffect(i);
            this.chainViews[i] = new FlashEffect(i);
            this.fallViews[i] = new PieceGroup(i);
            this.spriteViews[i] = new EffectSpawner(i);
            this.resultViews[i] = new ComboEffect(i);
        }
        this.hudPanel = new WindowAnimator();
        this.winEffect = this.hudPanel;
        this.endSequence = new ResultSequence(this);
        this.stageCursor = new SpriteFrames(this);
        this.viewOffset = new Rect();
    }

    /**
     * First layer index of a player's ten-layer block: 0 for player 0, 10 for player 1.
     */
    public static int toSlotIndex(int player) {
        return 10 * player;
    }

    /**
     * Records the wanted mask and returns at once when it is already bound. Otherwise it releases
     * the old entries, writes a script with one command per entry chosen by that entry's bit, and
     * enqueues it; loadLayer slot 3 binds the result later.
     */
    private void buildMaskLayer(ResourceLoader loader, int mask) {
        if (DebugLog.enabled) {
            DebugLog.trace();
        }
        this.targetMask = mask;
        if (this.currentMask == mask) {
            return;
        }
        // Releases slots 4 and 5 and resets currentMask to 0, so loadLayer's comparison with
        // targetMask sees the change.
        this.setSlotFlag(3, true);
        CommandLog script = this.layers3[3].getCommandLog(true);
        script.clear();
        script.push(4096, 401);
        script.push(16384, 4);
        // Mask 1 pushes 13312 for index 0 and 24576 for index 1; mask 2 pushes them the other way
        // round.
        for (int index = 0; index < 2; ++index) {
            script.push((1 << index & mask) != 0 ? 13312 : 24576, 1);
        }
        script.push(8192, 0);
        loader.enqueue(this.layers3[3]);
    }

    /**
     * Releases cache 0's bindings only while they are bound, so a second call releases nothing,
     * then clears the cache with the flag.
     */
    private void setTileLayer(boolean visible) {
        if (this.tileLayerLoaded) {
            this.wallLayer.clearAll();
            this.tileLayer.clearAll();
            this.tileLayerLoaded = false;
        }
        this.layers3[0].clear(visible);
    }

    /**
     * Releases slots 6 and 7 when an entry type is bound and marks none bound, so the next slot 1
     * request rebuilds even for the same type.
     */
    private void setWallLayer(boolean visible) {
        if (this.lastEntryType != -1) {
            for (int slot = 0; slot < 2; ++slot) {
                this.spriteBank.releaseIfSet(slot + 6);
            }
            this.lastEntryType = -1;
        }
        this.layers3[1].clear(visible);
    }

    /**
     * Releases slots 0 to 3 only while cache 2 is bound.
     */
    private void setSpriteLayer(boolean visible) {
        if (this.wallLayerLoaded) {
            for (int slot = 0; slot < 4; ++slot) {
                this.spriteBank.releaseIfSet(slot);
            }
            this.wallLayerLoaded = false;
        }
        this.layers3[2].clear(visible);
    }

    /**
     * Releases slots 4 and 5 only while a mask is bound.
     */
    private void setMaskLayer(boolean visible) {
        if (this.currentMask != 0) {
            for (int slot = 4; slot < 6; ++slot) {
                this.spriteBank.releaseIfSet(slot);
            }
            this.currentMask = 0;
        }
        this.layers3[3].clear(visible);
    }

    public final void startSprite(int player, int variant) {
        this.spriteViews[player].addShadow(this, variant);
    }

    public final void moveSprite(int source, int target, int affinity) {
        this.spriteViews[source].addPuyoSprite(this, target, affinity);
    }

    public final void setSpriteFrame(int player, int slot, int variant, int mode) {
        this.scoreViews[player].createArrow(this, slot, variant, mode);
    }

    public final void animateSprite(int player, int slot, int variant, int dialog, int move) {
        this.spriteViews[player].addBurst(this, slot, variant, dialog, move);
    }

    public final void animateFrame(int player, int slot, int variant, int dialog, int move, int selector) {
        this.scoreViews[player].createFallEffect(this, slot, variant, dialog, move, selector);
    }

    public final void animateLoop(int slot, int mode, int variant, int dialog, int move, boolean keep) {
        this.spriteViews[slot].addRipple(this, mode, variant, dialog, move, keep);
    }

    public final void animateOnce(int slot, int dialog, int move, boolean keep) {
        this.spriteViews[slot].addLineEffect(this, dialog, move, keep);
    }

    /**
     * Rounds frames up to steps of 30: 61 gives 2 + 1 = 3, 60 gives 2, and 0 gives 0. With wait
     * set the effect keeps running, but the glow alpha always takes the step count.
     */
    public final void scheduleFrames(int player, int frames, boolean wait) {
        int steps = frames / 30 + (frames % 30 == 0 ? 0 : 1);
        if (!wait) {
            this.spriteViews[player].stopEffect(steps);
        }
        this.scoreViews[player].setGlowAlpha(steps);
    }

    public final void showPlayerField(int player, Rect rect, FallingPair gameField, int garbage) {
        this.comboViews[player].setup(this, rect, player, gameField, garbage);
    }

    /**
     * Resets the sprite layers and shows the plate for the window, then applies keep as the sprite
     * view's visibility.
     */
    public final void updatePlayerView(int player, Rect windowRect, boolean fevered, int guideType, boolean keep) {
        this.spriteViews[player].resetLayers(this, windowRect, fevered, guideType);
        this.resultViews[player].showPlate(this, windowRect);
        this.setPlayerEnabled(player, keep);
    }

    public final void updatePlayerFrame(int player, FieldPlayer gameField) {
        this.spriteViews[player].addChainSprite(this, gameField);
    }

    public final void updatePlayerCounter(int player, FallingPair gameField, boolean eraseMode) {
        this.sideBars[player].update(this, this.viewOffset, gameField, eraseMode);
    }

    /**
     * Slots 0 to 3 release and clear one cache each, -1 does all four in order, and any other
     * value does nothing.
     */
    @Override
    public final void setSlotFlag(int slot, boolean enabled) {
        switch(slot) {
            case 0: {
                this.setTileLayer(enabled);
                return;
            }
            case 1: {
                this.setWallLayer(enabled);
                return;
            }
            case 2: {
                this.setSpriteLayer(enabled);
                return;
            }
            case 3: {
                this.setMaskLayer(enabled);
                return;
            }
            case -1: {
                this.setTileLayer(enabled);
                this.setWallLayer(enabled);
                this.setSpriteLayer(enabled);
                this.setMaskLayer(enabled);
            }
        }
    }

    public final void setFrameState(int player, boolean keep, int cursor) {
        this.scoreViews[player].setGlow(keep, cursor);
    }

    /**
     * The pieces are applied before the active flag is set.
     */
    public final void applyPieceList(int slot, LinkGroup[] chain, boolean fevered, boolean limitSlot) {
        this.sideBars[slot].applyPieces(chain, fevered);
        this.sideBars[slot].setActive(limitSlot);
    }

    /**
     * Enqueues again only caches that hold commands. -1 covers all four, and any other value
     * indexes layers3 directly, so it must be 0 to 3.
     */
    @Override
    public final void applyEffect(ResourceLoader loader, int slot) {
        int index;
        if (slot == -1) {
            for (index = 0; index < this.layers3.length; ++index) {
                if (!this.layers3[index].hasCommands()) continue;
                loader.enqueue(this.layers3[index]);
            }
            return;
        }
        if (this.layers3[slot].hasCommands()) {
            loader.enqueue(this.layers3[slot]);
        }
    }

    /**
     * Builds and enqueues the load script for one cache. Each case first checks whether its group
     * is already bound and releases the old entries before rewriting the script.
     */
    @Override
    public final void applyEffectAt(ResourceLoader loader, int slot, int var) {
        if (DebugLog.enabled) {
            DebugLog.trace();
        }
        switch (slot) {
            case 0: {
                // Already bound: nothing to load.
                if (this.tileLayerLoaded) break;
                this.setSlotFlag(0, true);
                CommandLog script = this.layers3[0].getCommandLog(true);
                script.clear();
                // The counts 19 and 386 match the two ranges loadLayer splits cache 0 into.
                script.push(4096, 400);
                script.push(12288, 19);
                script.push(12288, 386);
                script.push(8192, 0);
                loader.enqueue(this.layers3[0]);
                break;
            }
            case 1: {
                if (DebugLog.enabled) {
                    new StringBuilder().append(this.getClass().getSimpleName())
                            .append("#makeEntryPuyoImg(ResourceLoadManager,int) : Invalid puyo type id (=").append(var)
                            .append(")!");
                    DebugLog.trace();
                }
                // Stored before the early return, so loadLayer always compares against the latest
                // request.
                this.entryPuyoType = var;
                if (this.lastEntryType == var) {
                    return;
                }
                // Releases slots 6 and 7 and sets lastEntryType to -1 before the new script is
                // written.
                this.setSlotFlag(1, false);
                if (DebugLog.enabled) {
                    DebugLog.trace();
                }
                // Asset id is the type plus 450: type 3 loads asset 453.
                int asset = var + 450;
                CommandLog script = this.layers3[1].getCommandLog(true);
                script.clear();
                script.push(4096, asset);
                script.push(13312, 2);
                script.push(8192, 0);
                loader.enqueue(this.layers3[1]);
                break;
            }
            case 3: {
                // Mask requests take the separate path, which records the target even when nothing
                // changes.
                this.buildMaskLayer(loader, var);
                break;
            }
            case 2: {
                if (this.wallLayerLoaded) break;
                this.setSlotFlag(2, true);
                CommandLog script = this.layers3[2].getCommandLog(true);
                script.clear();
                script.push(4096, 401);
                script.push(13312, 4);
                script.push(8192, 0);
                loader.enqueue(this.layers3[2]);
            }
        }
    }

    /**
     * Clips each shown player's first block layer to the viewOffset rectangle moved by (320, 240),
     * and both players use the same clip. With fevered set only player 0 draws. The clip is set
     * back to the full 640 by 480 afterwards so later draws are not cut.
     */
    public final void drawFieldLayers(Graphics g, boolean fevered) {
        int x = this.viewOffset.left + 320;
        int y = this.viewOffset.top + 240;
        int width = this.viewOffset.right;
        int height = this.viewOffset.bottom;
        for (int player = 0; player < 2; ++player) {
            if (fevered && player > 0 || !GameContext.slotStore.hasCharacter(player)) continue;
            g.setClip(x, y, width, height);
            this.layers[player * 10 + 0].draw(g);
        }
        g.setClip(0, 0, 640, 480);
    }

    public final void updateBoardSprite(Rect b, int player, int mode) {
        this.chainViews[player].attachFlash(this, b, mode);
    }

    /**
     * numToErase values 8 and 11 each pick a single effect and return. Any other value sets up the
     * clear effect, shows the ring only outside erase mode and passes n on as the glow cursor.
     */
    public final void updateFrameDisplay(Rect b, int player, boolean fevered, boolean eraseMode, int n, int numToErase) {
        if (numToErase == 8) {
            this.scoreViews[player].attachRects(this, b, player);
            return;
        }
        if (numToErase == 11) {
            this.scoreViews[player].attachAllClear(this, b, player);
            return;
        }
        this.scoreViews[player].setupClearEffect(this, b, player, fevered, n);
        this.setFrameVisible(player, !eraseMode);
        this.setFrameState(player, eraseMode, n);
    }

    /**
     * Index 10 is also the first layer of player 1's block, the one drawFieldLayers draws.
     */
    public final void setHeaderVisible(boolean visible) {
        this.layers[10].setActive(visible);
    }

    /**
     * Second loading phase: binds a cache's entries into the model and records the bound state,
     * doing nothing when that state already matches the request. It reads the cache that
     * applyEffectAt enqueued a script for.
     */
    public final void loadLayer(int slot) {
        int entry;
        switch(slot) {
            case 0: {
                if (this.tileLayerLoaded) break;
                ResourceCache script = this.layers3[0];
                // Entries 0 to 18 go to tileLayer and the next 386 to wallLayer, 405 in all.
                this.tileLayer.assignRange(0, script, 0, 19);
                this.wallLayer.assignRange(0, script, 19, 386);
                this.tileLayerLoaded = true;
                for (entry = 0; entry < 2; ++entry) {
                    // Both players' sprite banks get the model once it holds the stage data.
                    GameContext.spriteBanks[entry].attach(this.stageModel);
                }
                int var = 0;
                // viewOffset is set only here, so until cache 0 is bound it keeps what new Rect()
                // gave it.
                byte[] coords1 = this.stageModel.getAltBank(133);
                EncodedSprite.applyRect(this.viewOffset, coords1, var);
                break;
            }
            case 1: {
                // The requested type is already in slots 6 and 7.
                if (this.lastEntryType == this.entryPuyoType) return;
                ResourceCache script = this.layers3[1];
                this.spriteBank.assignRange(6, script, 0, 2);
                this.lastEntryType = this.entryPuyoType;
                break;
            }
            case 2: {
                if (this.wallLayerLoaded) return;
                ResourceCache script = this.layers3[2];
                this.spriteBank.assignRange(0, script, 0, 4);
                this.wallLayerLoaded = true;
                break;
            }
            case 3: {
                // Equal masks mean slots 4 and 5 already hold this mask.
                if (this.currentMask == this.targetMask) break;
                ResourceCache script = this.layers3[3];
                this.spriteBank.assignRange(4, script, 0, 2);
                this.currentMask = this.targetMask;
            }
        }
    }

    public final void updateCursor(int slotId, int mode) {
        // The cursor frames depend on the slot store's current mode as well as the slot.
        this.stageCursor.applyFrames(slotId, mode, GameContext.slotStore.getMode());
    }

    public final void setSpriteSlot(int player, int variant, int dialog) {
        this.spriteViews[player].addFlash(this, variant, dialog);
    }

    public final void setSpriteFrames(int player, int marker, int element, int offset, int duration, int dialog) {
        this.spriteViews[player].addRing(this, marker, element, offset, duration, dialog);
    }

    public final void setPlayerData(int player, FieldPlayer field) {
        this.spriteViews[player].addPieceSprite(this, field);
    }

    /**
     * Layer 4 of the block is the one drawBoardSprites draws as the chain layer.
     */
    public final void setSpriteVisible(int player, boolean visible) {
        this.layers[player * 10 + 4].setActive(visible);
    }

    /**
     * For each shown player it refreshes the arrows, then draws layers 3 and 4 of that player's
     * block inside the sprite bank's clip, skipping state 6. Only state 5 moves the two layers, so
     * in any other state they draw at the Y last set.
     */
    public final void drawBoardSprites(Graphics g) {
        for (int player = 0; player < 2; ++player) {
            if (!GameContext.slotStore.hasCharacter(player)) continue;
            boolean useBottom = true;
            this.scoreViews[player].updateArrows();
            int state = GameContext.spriteBanks[player].getState();
            int index = player * 10;
            Sprite layer = this.layers[index + 3];
            Sprite chain = this.layers[index + 4];
            // State 5 moves the layers by the stage offset; state 6 draws nothing
            if (state == 5) {
                // bounceTimer 65536 gives 65536 * 28 >> 17 = 14 pixels, added to the bound's top
                // and half its bottom value.
                int offset = GameContext.stages[player].chainController.bounceTimer * 28 >> 17;
                Rect bound1 = GameContext.spriteBanks[player].getBounds();
                layer.setY(bound1.top + offset + (bound1.bottom >> 1));
                chain.setY(offset + bound1.top + (bound1.bottom >> 1));
                useBottom = false;
            } else if (state == 6) continue;
            if (state != 6) {
                int top = GameContext.spriteBanks[player].getTop();
                // A state-5 player clips to height 480; the others to their own bottom bound.
                int bottom = useBottom ? GameContext.spriteBanks[player].getBottom() : 480;
                g.setClip(0, top, 640, bottom);
            }
            layer.draw(g);
            chain.draw(g);
        }
        g.setClip(0, 0, 640, 480);
    }

    /**
     * Layer 20 is always drawn; layers 6 and 7 of each player's block are drawn only when not
     * fevered.
     */
    public final void drawPlayerLayers(Graphics g, boolean fevered) {
        this.layers[20].draw(g);
        if (!fevered) {
            for (int player = 0; player < 2; ++player) {
                if (!GameContext.slotStore.hasCharacter(player)) continue;
                int index = player * 10;
                this.layers[index + 6].draw(g);
                this.layers[index + 7].draw(g);
            }
        }
    }

    public final void setEffectVisible(boolean visible) {
        this.layers[21].setActive(visible);
    }

    public final void updateActivePlayer() {
        // Only a result of 0 or 1 steps a charge; any other result, such as -1, leaves both views
        // alone.
        int active = GameContext.slotStore.findSlotWithPuyos(false);
        if (0 <= active && 2 > active) {
            this.resultViews[active].stepCharge(this);
        }
    }

    /**
     * Binding counterpart of applyEffect: only caches holding commands are bound, and -1 covers
     * all four.
     */
    public final void loadPlayerLayer(int slot) {
        int index;
        if (slot == -1) {
            for (index = 0; index < this.layers3.length; ++index) {
                if (!this.layers3[index].hasCommands()) continue;
                this.loadLayer(index);
            }
            return;
        }
        if (this.layers3[slot].hasCommands()) {
            this.loadLayer(slot);
        }
    }

    public final void moveSpriteTo(int player, int guide, int rect) {
        this.spriteViews[player].addGlow(this, guide, rect);
    }

    public final void setPlayerInfo(int player, FieldPlayer game) {
        this.spriteViews[player].addBonusSprite(this, game);
    }

    public final void setFrameVisible(int player, boolean enabled) {
        this.scoreViews[player].setRingVisible(enabled);
    }

    /**
     * Handles layer 5 with the same state and bounce-offset rules as drawBoardSprites, but sets no
     * clip.
     */
    public final void drawActiveBlocks(Graphics g) {
        for (int player = 0; player < 2; ++player) {
            if (!GameContext.slotStore.hasCharacter(player)) continue;
            Sprite sprite = this.layers[player * 10 + 5];
            int state = GameContext.spriteBanks[player].getState();
            if (state == 5) {
                int offset = GameContext.stages[player].chainController.bounceTimer * 28 >> 17;
                Rect bound1 = GameContext.spriteBanks[player].getBounds();
                sprite.setY(offset + bound1.top + (bound1.bottom >> 1));
            } else if (state == 6) continue;
            sprite.draw(g);
        }
    }

    public final void setScoreVisible(boolean visible) {
        this.layers[23].setActive(visible);
    }

    public final void resetFrame(int player) {
        this.scoreViews[player].resetArrows(this);
    }

    public final void updateHud(int timer, int turnLimit, int frameInterval) {
        this.hudPanel.handleStep(this, timer, turnLimit, frameInterval);
    }

    public final void setPlayerActive(int player, boolean active) {
        this.scoreViews[player].updateAllClear(this, active);
    }

    public final void drawNextPuyos(Graphics g) {
        for (int player = 0; player < 2; ++player) {
            if (!GameContext.slotStore.hasCharacter(player)) continue;
            this.layers[player * 10 + 8].draw(g);
        }
    }

    public final boolean isAllPlayersReady() {
        // Both players' isDone run on every call with a result of 0 or 1, the found player's
        // first, because its result is stored before the other call; any other result reports
        // ready.
        int player = GameContext.slotStore.findSlotWithPuyos(false);
        if (0 <= player && 2 > player) {
            boolean ready = this.resultViews[player].isDone(this);
            return this.resultViews[1 - player].isDone(this) && ready;
        }
        return true;
    }

    /**
     * Clears layer 21, lets the sequence add its sprite there, shows the layer, and then plays cue
     * 20.
     */
    public final void startSequence() {
        ResultSequence.stopResultSprite(this);
        this.endSequence.start(this);
        this.setEffectVisible(true);
        GameContext.resourceLoader.getPlayer().play(20);
    }

    public final void enterPlayerState(int player) {
        this.fallViews[player].drawPieces(this);
    }

    public final void setPlayerStateFlag(int player, boolean ready) {
        this.fallViews[player].setFirstEnabled(ready);
    }

    public final void drawGarbage(Graphics g) {
        for (int player = 0; player < 2; ++player) {
            if (!GameContext.slotStore.hasCharacter(player)) continue;
            this.layers[player * 10 + 9].draw(g);
        }
    }

    public final void finishPlayer(int slot) {
        this.fallViews[slot].resetPieces();
    }

    public final void setPlayerSpeed(int player, boolean enabled) {
        this.spriteViews[player].setEffectActive(enabled);
    }

    public final void drawHeader(Graphics g) {
        this.layers[21].draw(g);
    }

    /**
     * True only once the sequence sprite has reached its final frame, per
     * ResultSequence.isSequenceDone.
     */
    public final boolean isSequenceActive() {
        return this.endSequence.isSequenceDone();
    }

    public final void activatePlayer(int player) {
        this.spriteViews[player].addIndicator(this);
    }

    public final void setPlayerEnabled(int player, boolean visible) {
        this.spriteViews[player].setVisible(visible);
    }

    public final void drawCombo(Graphics g) {
        // layers[8] is layer 8 of player 0's block, the same one drawNextPuyos draws for player 0.
        this.layers[8].draw(g);
    }

    public final void startPlayerChain(int player) {
        this.resultViews[player].addWave(this);
    }

    public final void setHudVisible(int player, boolean visible) {
        this.hudPanel.setFlash(player, visible);
    }

    public final void dropPlayer(int player) {
        this.resultViews[player].addFlare(this);
    }

    public final void setFieldVisible(int player, boolean active) {
        this.layers[player * 10 + 5].setActive(active);
    }

    /**
     * Adds a charge to the given player and a pulse to the other; player must be 0 or 1 for 1 -
     * player to be valid.
     */
    public final void swapPlayers(int player) {
        this.resultViews[player].addCharge(this);
        this.resultViews[1 - player].addPulse(this);
    }

    public final void endPlayerTurn(int player) {
        this.resultViews[player].addFinal(this);
    }

    public final void pausePlayer(int player) {
        this.spriteViews[player].addCounter(this);
    }

    public final void resetPlayer(int player) {
        this.spriteViews[player].spawnParticle();
    }

    public final void finishPlayerRound(int player) {
        this.spriteViews[player].addScoreSprite(this);
    }

    public final void notifyPlayer(int player) {
        this.spriteViews[player].submitShadow(this);
    }

    public final void setStage(int active) {
        this.hudPanel.showChainCount(active);
    }

    // The names the match code calls the effects by, paired with the methods above by their
    // arguments and by the view each one drives.
    public final void drawBackground(Graphics g, boolean single) { drawFieldLayers(g, single); }

    public final void drawFields(Graphics g) { drawBoardSprites(g); }

    public final void drawFrames(Graphics g) { drawActiveBlocks(g); }

    public final void drawOverlay(Graphics g, boolean fevered) { drawPlayerLayers(g, fevered); }

    public final void drawEffects(Graphics g) { drawNextPuyos(g); }

    public final void drawHud(Graphics g) { drawGarbage(g); }

    public final void drawTop(Graphics g) { drawHeader(g); }

    public final void drawSingle(Graphics g) { drawCombo(g); }

    public final void setLayerVisible(int slot, boolean enabled) { setSlotFlag(slot, enabled); }

    /**
     * spawn and addTimeBonus both reach animateOnce with their arguments in the same order.
     */
    public final void spawn(int player, int value, int type, boolean fevered) { animateOnce(player, value, type, fevered); }

    public final void addTimeBonus(int player, int value, int type, boolean keep) { animateOnce(player, value, type, keep); }

    public final void spawnAt(int player, int x, int y, int group, int value) { animateSprite(player, x, y, group, value); }

    public final void spawnLimited(int player, int x, int y, int group, int value, int limit) { setSpriteFrames(player, x, y, group, value, limit); }

    public final void addFallTrail(int player, int color, int column, int y, int row, int kind) { animateFrame(player, color, column, y, row, kind); }

    public final void flash(int player, int group, int count) { setSpriteSlot(player, group, count); }

    public final void showChainCount(int player, int x, int y) { moveSpriteTo(player, x, y); }

    public final void showAttack(int player, int x, int y, int count, int mode, boolean cleared) { animateLoop(player, x, y, count, mode, cleared); }

    public final void showFeverTimer(int player, boolean shown, int seconds) { setFrameState(player, shown, seconds); }

    public final void setAllClearMark(int player, boolean shown) { setFrameVisible(player, shown); }

    public final void setFeverBackground(int player, boolean on) { setPlayerActive(player, on); }

    public final void setFeverFrame(int player, boolean on) { setPlayerStateFlag(player, on); }

    public final void setGaugeVisible(int player, boolean on) { setPlayerSpeed(player, on); }

    /**
     * Same call as setGaugeVisible.
     */
    public final void setActive(int player, boolean on) { setPlayerSpeed(player, on); }

    public final void setSideInfoVisible(int player, boolean on) { setPlayerEnabled(player, on); }

    public final void setGaugeLit(int player, boolean on) { setHudVisible(player, on); }

    public final void startFeverIntro(int player) { swapPlayers(player); }

    public final void playAllClear(int player) { finishPlayerRound(player); }

    public final void playHitEffect(int player) { endPlayerTurn(player); }

    public final void playCounterEffect(int player) { pausePlayer(player); }

    public final void showTask(int player) { activatePlayer(player); }

    public final void showTaskValue(int player, int value) { startSprite(player, value); }

    /**
     * updateGarbageView, resetEffect and restoreDisplay all reset the same falling pieces.
     */
    public final void updateGarbageView(int player) { finishPlayer(player); }

    public final void resetEffect(int player) { finishPlayer(player); }

    public final void resetDisplay(int player) { resetFrame(player); }

    public final void restoreDisplay(int player) { finishPlayer(player); }

    /**
     * setPhase and showRemaining both end in the HUD's chain count.
     */
    public final void setPhase(int count) { setStage(count); }

    public final void showRemaining(int count) { setStage(count); }

    public final boolean isReady() { return isAllPlayersReady(); }

    public final void updateSurvivalEffect() { updateActivePlayer(); }

    public final void selectRouletteSlot(int slotId, int mode) { updateCursor(slotId, mode); }

    /**
     * Builds the cursor sprites for the slot store's current mode and then shows layer 23.
     */
    public final void beginRound(int slotId) {
        int mode = GameContext.slotStore.getMode();
        this.stageCursor.buildSprites(this, slotId, mode);
        this.setScoreVisible(true);
    }
}
