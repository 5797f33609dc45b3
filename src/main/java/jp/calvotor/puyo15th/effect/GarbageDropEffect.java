/*
 * Draws a gauge for one side, 0 or 1, made of a main sprite, an overlay sprite and seven
 * TimedEffect items, and sets the items off one at a time. The constructor creates the seven
 * items, and setup must run after it to load every sprite and pick frames from the per-side
 * tables. wrapFixed selects mode 0, where items follow the stage's level, or mode 1, where items
 * come in a fixed repeating cycle. update carries out the selected mode and then ticks all
 * children; draw renders them all at the parent's offset.
 */
package jp.calvotor.puyo15th.effect;

import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.registry.Graphics;
import jp.calvotor.puyo15th.registry.RegistryData;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;

public final class GarbageDropEffect extends EncodedSprite
{
    /**
     * Each per-side table is indexed by side, so side must be 0 or 1; frameTable holds one pair
     * per item.
     */
    private static final int[] startFrames = {55, 65};
    private static final int[] altStartFrames = {57, 67};
    private static final int[] stopFrames = {56, 66};
    private static final int[][] frameTable = {{58, 68}, {59, 69}, {60, 70}, {61, 71}, {62, 72}, {63, 73}, {64, 74}};
    private EncodedSprite mainSprite = new EncodedSprite();
    private EncodedSprite overlaySprite = new EncodedSprite();
    private TimedEffect[] nuisanceItems = new TimedEffect[7];
    private int variant;
    private int waitCounter;
    private boolean paused;
    private int state;

    /**
     * nuisanceType is 1-based and must be 1..7; the item receives wrapFixed(2).
     */
    private void dropNuisance(int nuisanceType) {
        if (DebugLog.enabled) {
            DebugLog.noop();
        }
        this.nuisanceItems[nuisanceType - 1].wrapFixed(2);
    }

    /**
     * Shows the overlay and leaves the main sprite hidden; the items are left visible but disabled
     * until dropNuisance sets them off.
     */
    public final void setup(int side, RegistryData registryData) {
        this.variant = side;
        this.state = 0;
        this.paused = false;
        this.mainSprite.load(registryData);
        this.mainSprite.loadFrame(startFrames[side]);
        this.mainSprite.setVisible(false);
        this.mainSprite.setEnabled(true);
        this.overlaySprite.load(registryData);
        this.overlaySprite.loadFrame(stopFrames[side]);
        this.overlaySprite.setVisible(true);
        this.overlaySprite.setEnabled(true);
        for (int i = 0; i < 7; i++) {
            this.nuisanceItems[i].load(registryData);
            this.nuisanceItems[i].loadFrame(frameTable[i][side]);
            this.nuisanceItems[i].setVisible(true);
            this.nuisanceItems[i].setEnabled(false);
        }
    }

    @Override // jp.calvotor.puyo15th.sprite2.EncodedSprite
    protected final void draw(Graphics graphics, int x, int y) {
        int x2 = x + super.getOffsetX();
        int y2 = y + super.getOffsetY();
        this.mainSprite.render(graphics, x2, y2);
        // When paused, only the main sprite is drawn, so the overlay and all items disappear
        // together.
        if (this.paused) {
            return;
        }
        this.overlaySprite.render(graphics, x2, y2);
        for (int i = 0; i < 7; i++) {
            this.nuisanceItems[i].render(graphics, x2, y2);
        }
    }

    /**
     * Mode 1 shows the alternate main frame in place of the overlay and restarts the cycle
     * counter; any other value is only stored, so update then just ticks the children.
     */
    public final void wrapFixed(int state) {
        switch (state) {
            case 0:
                this.mainSprite.loadFrame(startFrames[this.variant]);
                this.mainSprite.setVisible(false);
                this.overlaySprite.setEnabled(true);
                break;
            case 1:
                this.mainSprite.loadFrame(altStartFrames[this.variant]);
                this.mainSprite.setVisible(true);
                this.overlaySprite.setEnabled(false);
                this.waitCounter = 0;
                break;
            default:
                if (DebugLog.enabled) {
                    DebugLog.noop();
                    break;
                }
                break;
        }
        this.state = state;
    }

    @Override // jp.calvotor.puyo15th.sprite2.EncodedSprite
    protected final void update() {
        if (this.paused) {
            return;
        }
        switch (this.state) {
            case 0:
                // The main sprite's index records the last level handled. Example: index 2 and
                // level 5 set off items 3, 4 and 5, then the index becomes 5, so later ticks set
                // off nothing until the level rises again.
                int level = GameContext.stages[this.variant].speedParams.value;
                int currentFrame = this.mainSprite.getIndex();
                if (level > currentFrame) {
                    // drop one item for every level step passed since the shown frame
                    while (true) {
                        currentFrame++;
                        // Levels above 7 still advance the stored index, but they set off no item.
                        if (currentFrame > level) {
                            break;
                        } else if (currentFrame <= 7) {
                            dropNuisance(currentFrame);
                        }
                    }
                    this.mainSprite.setIndex(level);
                    break;
                }
                break;
            case 1:
                // one item every three ticks, cycling back after the last one
                int step = this.waitCounter / 3;
                if (step > 0 && step <= 7) {
                    dropNuisance(step);
                }
                if (this.waitCounter < 21) {
                    this.waitCounter++;
                    break;
                } else {
                    this.waitCounter = 0;
                    break;
                }
        }
        // Children tick in every mode, paused excepted.
        this.mainSprite.tick();
        this.overlaySprite.tick();
        for (int i = 0; i < 7; i++) {
            this.nuisanceItems[i].tick();
        }
    }

    public GarbageDropEffect() {
        for (int i = 0; i < 7; i++) {
            this.nuisanceItems[i] = new TimedEffect();
        }
    }
}
