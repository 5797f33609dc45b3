/*
 * Builds and drives the sprite set of a battle window on layers 20 and 22 of a BattleScreen: a 2x2
 * block grid, digit gauges, per-player drop effects, three banners and a two-item header.
 * buildAnimation comes first in a round: it empties both layers and re-adds hidden, reset sprites
 * picked by its variant and step. Later calls switch frames and wrapFixed modes on those same
 * pooled objects. Polling methods report when a banner, gauge or block animation has ended. The
 * header's frame and counts come from the mode and values of GameContext's current task progress.
 */
package jp.calvotor.puyo15th.animation.frame;

import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.field.PlayerData;
import jp.calvotor.puyo15th.effect.DigitDisplay;
import jp.calvotor.puyo15th.effect.GarbageDropEffect;
import jp.calvotor.puyo15th.effect.TimedEffect;
import jp.calvotor.puyo15th.j.task.TaskProgress;
import jp.calvotor.puyo15th.draw.anim.RenderObject;
import jp.calvotor.puyo15th.sprite.Sprite;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;
import jp.calvotor.puyo15th.sprite2.SpriteList;
import jp.calvotor.puyo15th.app.context.GameContext;

public final class WindowAnimator
{
    /**
     * Capacity table for header lists; entry 0, set to 2, is passed to the one SpriteList, which
     * receives two items, blocks 5 and 6, at step 10.
     */
    private static int[] sizes;
    
    static {
        WindowAnimator.sizes = new int[] { 2 };
    }
    // Slot 0 is the title sprite, slots 1-4 the 2x2 block grid, slots 5-6 the header items.
    private EncodedSprite[] blocks;
    /**
     * Single banner of the variant 1 build, shown with frame 158 and driven by handleStep; it is
     * separate from the three window banners below.
     */
    private TimedEffect banner;
    /**
     * Two digit displays placed on layer 20 by variant 1; handleStep puts second on gauge 0 and
     * side on gauge 1.
     */
    private DigitDisplay[] gauges;
    /**
     * Third digit display, put on layer 22 instead of 20 and set up with enterEnd rather than
     * enterStart.
     */
    private DigitDisplay gauge;
    /**
     * One drop effect per player slot, 0 and 1, added only for slots that hold a character.
     */
    private GarbageDropEffect[] flashes;
    /**
     * Window sprites filled at step 10: index 0 is loaded with 328 or 336, index 1 with 330 or
     * 338, and index 2 with 331, the last only in versus builds.
     */
    private TimedEffect[] banners;
    /**
     * Array of length one; only headers[0] is used, as the parent of blocks 5 and 6.
     */
    private SpriteList[] headers;
    
    /**
     * Allocates every pooled object once, so the getters never return null; the array sizes fix
     * the valid indices: blocks 0-6, banners 0-2, gauges and flashes 0-1.
     */
    public WindowAnimator() {
        this.blocks = new EncodedSprite[7];
        for (int i = 0; i < 7; ++i) {
            this.blocks[i] = new EncodedSprite();
        }
        this.banner = new TimedEffect();
        this.gauges = new DigitDisplay[2];
        for (int j = 0; j < 2; ++j) {
            this.gauges[j] = new DigitDisplay();
        }
        this.gauge = new DigitDisplay();
        this.flashes = new GarbageDropEffect[2];
        for (int k = 0; k < 2; ++k) {
            this.flashes[k] = new GarbageDropEffect();
        }
        this.banners = new TimedEffect[3];
        for (int l = 0; l < 3; ++l) {
            this.banners[l] = new TimedEffect();
        }
        this.headers = new SpriteList[1];
        for (int m = 0; m <= 0; ++m) {
            this.headers[0] = new SpriteList(WindowAnimator.sizes[0]);
        }
    }
    
    /**
     * Build code passes doReset true to clear the block first, while update and polling code
     * passes false to keep its running animation; an idx outside 0-6 throws.
     */
    private EncodedSprite getBlock(final int idx, final boolean doReset) {
        if (doReset) {
            this.blocks[idx].reset();
        }
        return this.blocks[idx];
    }
    
    /**
     * Same pooling rule as getBlock, for the three window banners at idx 0-2.
     */
    private TimedEffect getBanner(final int idx, final boolean doReset) {
        if (doReset) {
            this.banners[idx].reset();
        }
        return this.banners[idx];
    }
    
    private SpriteList getHeader(final boolean doReset) {
        if (doReset) {
            this.headers[0].reset();
        }
        return this.headers[0];
    }
    
    /**
     * Updates block 6, the header's second item, only once checkFinished has enabled the header
     * and the task is in mode 4, the one mode where checkFinished enables that item; otherwise the
     * value is dropped.
     */
    public final void showChainCount(final int value) {
        if (DebugLog.enabled) {
            DebugLog.noop();
        }
        if (!this.getHeader(false).isEnabled()) {
            return;
        }
        if (GameContext.dataLoader.getTaskProgress().getMode() != 4) {
            return;
        }
        this.getBlock(6, false).setCount(value);
    }
    
    /**
     * Maps the flag to wrapFixed mode 1 for true and 0 for false on the drop effect of player slot
     * 0 or 1.
     */
    public final void setFlash(final int slot, final boolean enabled) {
        this.flashes[slot].wrapFixed(enabled ? 1 : 0);
    }
    
    /** addBlockAnim under the name the game state calls it: a win mark for player pool. */
    public final void play(final BattleScreen battle, final int pool, final int idx) {
        this.addBlockAnim(battle, pool, idx);
    }

    /**
     * Switches one grid block to frame 154, the frame allBlocksReady waits on, and shows it. The
     * slot follows the grid layout with row pool and column idx: pool 1, idx 0 gives 1*2+1+0 = 3.
     */
    public final void addBlockAnim(final BattleScreen battle, final int pool, final int idx) {
        final Sprite list = battle.spriteLayers[20];
        final EncodedSprite block = this.getBlock(pool * 2 + 1 + idx, false);
        block.loadFrame(154);
        block.setVisible(true);
        block.setEnabled(true);
        // Blocks beyond the left or right counts were disabled and never added by buildAnimation,
        // so they are added here; the check keeps a listed block from appearing twice.
        if (!list.contains((Object)block)) {
            list.add(block);
        }
    }
    
    /**
     * Mode 0 plays the single banner at 158 with wrapFixed 2, and second steers the gauges: 1
     * restarts both and shows 1, above 1 shows second and side and starts gauge 1 finishing, 0 or
     * less leaves them. Any other mode hides the banner, restarts both gauges and shows second on
     * the layer 22 gauge from its end state.
     */
    public final void handleStep(final BattleScreen battle, final int mode, final int second, final int side) {
        if (mode == 0) {
            this.banner.loadFrame(158);
            this.banner.wrapFixed(2);
            if (second == 1) {
                this.gauges[0].enterStart(battle.stageModel);
                this.gauges[0].setValue(second);
                this.gauges[0].resetState();
                this.gauges[1].enterStart(battle.stageModel);
            }
            else if (second > 1) {
                this.gauges[0].setValue(second);
                this.gauges[0].resetState();
                this.gauges[1].setValue(side);
                this.gauges[1].beginFinish();
            }
        }
        else {
            this.banner.setVisible(false);
            this.banner.setEnabled(false);
            this.gauges[0].enterStart(battle.stageModel);
            this.gauges[1].enterStart(battle.stageModel);
            this.gauge.enterEnd(battle.stageModel);
            this.gauge.setValue(second);
            this.gauge.resetState();
        }
    }
    
    /**
     * Empties layers 20 and 22, then re-adds only the pooled sprites this variant and step use,
     * all hidden, so later calls just switch frames and flags. Variant 5 builds the grid and
     * variant 1 the gauges; step 2, 6 or 7 adds the drop effects and step 10 the window.
     */
    public final void buildAnimation(final BattleScreen battle, final int variant, final int step, final int left, final int right) {
        final Sprite list = battle.spriteLayers[20];
        list.reset();
        battle.spriteLayers[22].reset();
        if (variant == 5) {
            final EncodedSprite spriteX = this.getBlock(0, true);
            spriteX.setStage(battle.stageModel);
            spriteX.loadFrame(151);
            spriteX.setPriority(8);
            spriteX.setVisible(false);
            spriteX.setEnabled(true);
            list.add(spriteX);
            // The position bank holds one entry per grid cell, read at index row*2+col, 0-3.
            final byte[] offsets = battle.stageModel.getAltBank(152);
            for (int row = 0; row < 2; ++row) {
                for (int col = 0; col < 2; ++col) {
                    final int slot = row * 2 + 1 + col;
                    final EncodedSprite spriteBlock = this.getBlock(slot, true);
                    spriteBlock.setStage(battle.stageModel);
                    EncodedSprite.applyPosition((RenderObject)spriteBlock, offsets, row * 2 + col);
                    spriteBlock.setPriority(12);
                    // Row 0 keeps its first left cells and row 1 its first right cells. With left
                    // 1 and right 2, slots 1, 3 and 4 get frame 153 and join the layer, while slot
                    // 2 is disabled.
                    if (row == 0 && col < left) {
                        spriteBlock.loadFrame(153);
                        spriteBlock.setVisible(false);
                        spriteBlock.setEnabled(true);
                        list.add(spriteBlock);
                    }
                    else if (row == 1 && col < right) {
                        spriteBlock.loadFrame(153);
                        spriteBlock.setVisible(false);
                        spriteBlock.setEnabled(true);
                        list.add(spriteBlock);
                    }
                    else {
                        spriteBlock.setEnabled(false);
                    }
                }
            }
        }
        else if (variant == 1) {
            for (int slot2 = 0; slot2 < 2; ++slot2) {
                this.gauges[slot2].enterStart(battle.stageModel);
                this.gauges[slot2].setPriority(28 + slot2);
                list.add(this.gauges[slot2]);
            }
            this.banner.setStage(battle.stageModel);
            this.banner.loadFrame(158);
            this.banner.setPriority(20);
            this.banner.setVisible(false);
            this.banner.setEnabled(false);
            list.add(this.banner);
            // The main gauge goes on layer 22, not the layer 20 list used for everything else.
            this.gauge.enterEnd(battle.stageModel);
            this.gauge.setPriority(28);
            battle.spriteLayers[22].add(this.gauge);
        }
        if (step == 2 || step == 7 || step == 6) {
            for (int i = 0; i < 2; ++i) {
                // Each added drop effect starts in wrapFixed mode 0 through setFlash.
                if (GameContext.slotStore.hasCharacter(i)) {
                    this.flashes[i].setup(i, battle.stageModel);
                    list.add(this.flashes[i]);
                    final PlayerData[] stages = GameContext.stages;
                    this.setFlash(i, false);
                }
            }
        }
        else if (step == 10) {
            // Only variant 4 counts as non-versus; it picks frames 336, 339 and 338 and skips
            // banner 2.
            final boolean versus = variant != 4;
            final TimedEffect centerSprite = this.getBanner(0, true);
            centerSprite.setStage(battle.stageModel);
            centerSprite.loadFrame(versus ? 328 : 336);
            centerSprite.setPriority(16);
            centerSprite.wrapFixed(0);
            centerSprite.setVisible(false);
            centerSprite.setEnabled(false);
            list.add(centerSprite);
            // The header list goes on the layer, while blocks 5 and 6 are attached to it as items.
            // Block 5 starts enabled, block 6 disabled until checkFinished needs it in mode 4.
            final SpriteList headerX = this.getHeader(true);
            headerX.setStage(battle.stageModel);
            headerX.loadFrame(versus ? 334 : 339);
            headerX.setPriority(20);
            headerX.setVisible(false);
            headerX.setEnabled(false);
            list.add(headerX);
            final EncodedSprite headerMain = this.getBlock(5, true);
            headerMain.setStage(battle.stageModel);
            headerMain.loadFrame(355);
            headerMain.setVisible(false);
            headerMain.setEnabled(true);
            headerX.addItem(headerMain);
            final EncodedSprite headerDetail = this.getBlock(6, true);
            headerDetail.setStage(battle.stageModel);
            headerDetail.loadFrame(360);
            headerDetail.setVisible(false);
            headerDetail.setEnabled(false);
            headerX.addItem(headerDetail);
            final TimedEffect bottomSprite = this.getBanner(1, true);
            bottomSprite.setStage(battle.stageModel);
            bottomSprite.loadFrame(versus ? 330 : 338);
            bottomSprite.setPriority(14);
            bottomSprite.setVisible(false);
            bottomSprite.setEnabled(false);
            list.add(bottomSprite);
            if (versus) {
                final TimedEffect topSprite = this.getBanner(2, true);
                topSprite.setStage(battle.stageModel);
                topSprite.loadFrame(331);
                topSprite.setPriority(15);
                topSprite.setVisible(false);
                topSprite.setEnabled(false);
                list.add(topSprite);
            }
        }
    }
    
    /**
     * Reuses banner 0 without a reset, loading 328 when selected and 336 otherwise, the same pair
     * step 10 picks for versus and non-versus, and plays it in wrapFixed mode 1.
     */
    public final void setTopBanner(final boolean selected) {
        final TimedEffect sprite = this.getBanner(0, false);
        sprite.loadFrame(selected ? 328 : 336);
        sprite.wrapFixed(1);
    }
    
    /**
     * Resets banner 1 and picks its frame: selected with slot 0 gives 330, selected with any other
     * slot 332, not selected 338; it then plays in wrapFixed mode 2.
     */
    public final void setBottomBanner(final boolean selected, final int slot) {
        final TimedEffect sprite = this.getBanner(1, true);
        sprite.loadFrame(selected ? ((slot == 0) ? 330 : 332) : 338);
        sprite.wrapFixed(2);
    }
    
    public final boolean allBlocksReady() {
        for (int row = 0; row < 2; ++row) {
            for (int col = 0; col < 2; ++col) {
                final int slot = row * 2 + 1 + col;
                final EncodedSprite block = this.getBlock(slot, false);
                // Only blocks switched to animation 154 by addBlockAnim are waited on. Each finished
                // one is put back to 153 and hidden, so a later call skips it. This returns true
                // once no block is still playing 154.
                if (block.isEnabled() && block.getCurrentIndex() == 154) {
                    if (!block.isDone()) {
                        return false;
                    }
                    block.loadFrame(153);
                    block.setVisible(false);
                }
            }
        }
        return true;
    }
    
    /**
     * Resets banner 2 and loads 331 for idx 0, 333 for any other idx.
     */
    public final void setMiddleBanner(final int idx) {
        final TimedEffect sprite = this.getBanner(2, true);
        sprite.loadFrame((idx == 0) ? 331 : 333);
        sprite.wrapFixed(2);
    }
    
    /**
     * Disabling the header lets checkFinished get past its first check again. Banner 0 then
     * switches to 329 or 337, but only if it is enabled; 329 is the frame isBannerDone waits on.
     */
    public final void setHeader(final boolean upper) {
        final SpriteList headerX = this.getHeader(false);
        if (headerX.isEnabled()) {
            headerX.setEnabled(false);
        }
        final TimedEffect header = this.getBanner(0, false);
        if (!header.isEnabled()) {
            return;
        }
        header.loadFrame(upper ? 329 : 337);
        header.wrapFixed(2);
    }
    
    /**
     * The result comes straight from tryFinish on gauge 0.
     */
    public final boolean isSideActive() {
        return this.gauges[0].tryFinish();
    }
    
    /**
     * The result comes straight from tryFinish on the layer 22 gauge.
     */
    public final boolean isMainActive() {
        return this.gauge.tryFinish();
    }
    
    /**
     * Returns true at once while the header is open and false while banner 0 is still playing;
     * otherwise it opens the header and sets its frame and count.
     */
    public final boolean checkFinished() {
        final SpriteList headerX = this.getHeader(false);
        if (headerX.isEnabled()) {
            return true;
        }
        if (!this.getBanner(0, false).isFinished()) {
            return false;
        }
        // Reached only once, on the first call after banner 0 finishes. Later calls return at the
        // isEnabled check above.
        headerX.setEnabled(true);
        final EncodedSprite headerMain = this.getBlock(5, false);
        final EncodedSprite headerDetail = this.getBlock(6, false);
        headerDetail.setEnabled(false);
        // The header text depends on the current task's mode.
        final TaskProgress taskProgress = GameContext.dataLoader.getTaskProgress();
        switch (taskProgress.getMode()) {
            case 1: {
                headerMain.loadFrame(355);
                // Modes 0, 1 and 3 show the task's value 0 less 2; mode 2 below subtracts 5, so a
                // value of 7 there shows 2.
                final int count = taskProgress.getValue(0) - 2;
                if (DebugLog.enabled) {
                    new StringBuilder("XGRGame3dPuyoCommon#checkFinishedOpenWindowAnimation() Invalid Chain Num! = ").append(taskProgress.getValue(0));
                    DebugLog.noop();
                }
                headerMain.setCount(count);
                return true;
            }
            case 0: {
                headerMain.loadFrame(356);
                final int count = taskProgress.getValue(0) - 2;
                if (DebugLog.enabled) {
                    new StringBuilder("XGRGame3dPuyoCommon#checkFinishedOpenWindowAnimation() Invalid Chain(just) Num! = ").append(taskProgress.getValue(0));
                    DebugLog.noop();
                }
                headerMain.setCount(count);
                return true;
            }
            case 3: {
                headerMain.loadFrame(357);
                final int count = taskProgress.getValue(0) - 2;
                if (DebugLog.enabled) {
                    new StringBuilder("XGRGame3dPuyoCommon#checkFinishedOpenWindowAnimation() Invalid Colors Num! = ").append(taskProgress.getValue(0));
                    DebugLog.noop();
                }
                headerMain.setCount(count);
                return true;
            }
            case 2: {
                headerMain.loadFrame(358);
                final int count = taskProgress.getValue(0) - 5;
                if (DebugLog.enabled) {
                    new StringBuilder("XGRGame3dPuyoCommon#checkFinishedOpenWindowAnimation() Invalid Erase Num! = ").append(taskProgress.getValue(0));
                    DebugLog.noop();
                }
                headerMain.setCount(count);
                return true;
            }
            case 4: {
                // Mode 4 shows value 1 on block 5 and turns on block 6 with value 0, the count
                // showChainCount later updates.
                headerMain.loadFrame(359);
                headerMain.setCount(taskProgress.getValue(1));
                headerDetail.setEnabled(true);
                headerDetail.setCount(taskProgress.getValue(0));
                return true;
            }
            case 5: {
                // Mode 5 changes only the frame; the count stays as it was.
                headerMain.loadFrame(361);
                return true;
            }
            default: {
                // Other modes leave block 5's frame and count unchanged and still report done.
                return true;
            }
        }
    }
    
    public final boolean isBannerDone() {
        final TimedEffect banner = this.getBanner(0, false);
        // Only the closing banner (329) has to be waited for.
        return (banner.getCurrentIndex() != 329) || (banner.isFinished() || !banner.isEnabled());
    }
    
    public final boolean isMiddleDone() {
        // Polls banner 1, the one setBottomBanner loads, by its isFinished flag.
        return this.getBanner(1, false).isFinished();
    }
}
