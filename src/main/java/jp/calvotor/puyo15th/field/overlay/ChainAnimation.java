/*
 * Animates one overlay part as a SpriteList: its own frame, a main bar and a main counter form the
 * first stage, and widths 4 and 5 add a sub bar and sub counter as a second stage. start rebuilds
 * the items and sets phase 0, activate makes the part visible, and advance moves it from phase 1
 * to 2 to 3 as each stage's animation finishes. The sub counter is only enabled after the sub bar
 * ends. initialize parks the part at phase -1, where advance reports it done.
 */
package jp.calvotor.puyo15th.field.overlay;

import jp.calvotor.puyo15th.registry.RegistryData;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;
import jp.calvotor.puyo15th.sprite2.NumberDisplay;
import jp.calvotor.puyo15th.sprite2.SpriteList;

/** Bar-and-number animation; widths 4 and 5 add a second bar and number shown after the first. */
public final class ChainAnimation extends SpriteList {

    private EncodedSprite mainBar;
    private EncodedSprite subBar;
    private NumberDisplay mainCounter;
    private NumberDisplay subCounter;
    // -1 unused, 0 ready, 1 main part shown, 2 sub bar shown, 3 done
    private int phase;
    /**
     * Set by start; decides whether advance goes through phase 2 or jumps straight from 1 to 3.
     */
    private boolean hasSubLayer;

    public ChainAnimation() {
        // Room for four items: main bar, main counter, sub bar and sub counter.
        super(4);
        this.mainBar = new EncodedSprite();
        this.subBar = new EncodedSprite();
        this.mainCounter = new NumberDisplay();
        this.subCounter = new NumberDisplay();
    }

    /** Rebuilds the items of this part with the given frame and width. */
    public final void start(FieldView renderer, int frame, int width) {
        RegistryData source = renderer.sprites[1];
        // Example: width 4 or 5 gives true; widths 0, 1, 2 and 6 give false.
        this.hasSubLayer = width == 4 || width == 5;
        super.reset();
        super.setSource(source);
        super.loadFrame(frame);
        // The part starts hidden; activate makes it visible.
        super.setVisible(false);
        super.setEnabled(true);
        this.mainBar.reset();
        this.mainBar.setSource(source);
        this.mainBar.setRange(16, width);
        this.mainBar.setVisible(false);
        this.mainBar.setEnabled(true);
        this.mainBar.setPriority2(12);
        super.addItem(this.mainBar);
        this.mainCounter.reset();
        this.mainCounter.setSource(source);
        // Width 6 uses bank 20 and every other width uses 21, so in applyPhase only part 4 takes
        // bank 20.
        this.mainCounter.setup(width == 6 ? 20 : 21, 17, 0, 8, false, 24);
        this.mainCounter.setEnabled(true);
        this.mainCounter.setPriority2(16);
        super.addItem(this.mainCounter);
        if (this.hasSubLayer) {
            this.subBar.reset();
            this.subBar.setSource(source);
            this.subBar.loadFrame(18);
            this.subBar.setVisible(false);
            // The sub items are added disabled so they do nothing until advance reaches phase 2.
            this.subBar.setEnabled(false);
            this.subBar.setPriority2(8);
            super.addItem(this.subBar);
            this.subCounter.reset();
            this.subCounter.setSource(source);
            this.subCounter.setup(22, 19, 0, 8, false, 24);
            this.subCounter.setEnabled(false);
            this.subCounter.setPriority2(20);
            super.addItem(this.subCounter);
        }

        // Phase 0 is the only state that activate accepts.
        this.phase = 0;
    }

    /** Sets the value of the main counter. */
    public final void setMainCounter(int value) {
        this.mainCounter.wrapFixed(value);
    }

    /** Sets the value of the sub counter. */
    public final void setSubCounter(int value) {
        this.subCounter.wrapFixed(value);
    }

    public final void initialize() {
        super.reset();
        super.setEnabled(false);
        // At -1, activate does nothing and advance returns true, so a parked part never holds up
        // AnimationSet.allDone.
        this.phase = -1;
    }

    public final void activate() {
        // Calling this again once the phase is 1 or later has no effect.
        if (this.phase == 0) {
            super.setVisible(true);
            this.phase = 1;
        }

    }

    /** Steps the reveal; returns true unless a part is still running. */
    public final boolean advance() {
        switch(this.phase) {
            case 1:
                // Trace for width 4: when the main stage finishes, it is hidden, the sub bar is
                // shown and enabled, the phase becomes 2, and false is returned. Once the sub bar
                // finishes, the sub counter is enabled and true is returned.
                if (super.isDone()) {
                    super.setVisible(false);
                    if (!this.hasSubLayer) {
                        this.phase = 3;
                        return true;
                    }

                    this.subBar.setVisible(true);
                    this.subBar.setEnabled(true);
                    this.phase = 2;
                }
                return false;
            case 2:
                if (this.subBar.isDone()) {
                    this.subBar.setVisible(false);
                    this.subCounter.setEnabled(true);
                    this.phase = 3;
                    return true;
                }

                return false;
            default:
                // Phases -1, 0 and 3 all return true, so a part that was started but never
                // activated also counts as done.
                return true;
        }
    }
}
