/*
 * Drives five ChainAnimation parts that share layer 10 of a FieldView. applyPhase clears the
 * layer, starts the parts a phase uses with a frame and width pair, and parks the rest with
 * initialize. startAll then shows the layer and activates the parts, and allDone steps each part
 * once per call. The value setters read the mode from GameContext.slotStore on every call, so the
 * same kind of value lands in a different part, or in none, depending on the mode.
 */
package jp.calvotor.puyo15th.field.overlay;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.sprite.Sprite;

/** Five {@link ChainAnimation} parts shown in layer 10; which parts are used and
 *  which values they take depend on the current mode. */
public final class AnimationSet {

    /**
     * Always holds five parts, filled by the constructor; every loop below runs to 5 and relies on
     * no slot being null.
     */
    private ChainAnimation[] parts;

    public AnimationSet() {
        this.parts = new ChainAnimation[5];
        for (int i = 0; i < 5; ++i) {
            this.parts[i] = new ChainAnimation();
        }

    }

    /** Sets the main counter of parts[0] in modes 2-4. */
    final void setPrimary(int value) {
        // Mode 1 and any other mode leave parts[0] unchanged here; in mode 1 its counters are
        // written by setMultiplier and setRank instead.
        switch(GameContext.slotStore.getMode()) {
            case 2:
            case 3:
            case 4:
                this.parts[0].setMainCounter(value);
        }
    }

    /** Shows layer 10 and starts every part. */
    final void startAll(FieldView view) {
        Sprite layer = view.layers[10];
        // The layer is only switched on if it is off; an active layer is left as it is.
        if (!layer.isActive()) {
            layer.setActive(true);
        }

        for (int i = 0; i < 5; ++i) {
            // activate only acts on a part in phase 0, so parts parked by initialize in applyPhase
            // stay idle and hidden.
            this.parts[i].activate();
        }

    }

    /** Rebuilds layer 10 with the parts used in the given phase. */
    final void applyPhase(FieldView renderer, int phase) {
        Sprite layer;
        switch(phase) {
            // Phase 1 uses parts 0, 1 and 4; widths 4 and 5 give parts 0 and 1 a second bar and
            // counter. Parts 2 and 3 are set to phase -1, so advance reports them done at once.
            // The layer stays inactive until startAll.
            case 1: {
                layer = renderer.layers[10];
                layer.reset();
                ChainAnimation part = this.parts[0];
                part.start(renderer, 13, 4);
                layer.add(part);
                part = this.parts[1];
                part.start(renderer, 14, 5);
                layer.add(part);
                this.parts[2].initialize();
                this.parts[3].initialize();
                part = this.parts[4];
                part.start(renderer, 15, 6);
                layer.add(part);
                layer.setActive(false);
                return;
            }
            // Phase 2 starts all five parts with widths 0, 1, 4, 5 and 6, so only parts 2 and 3
            // get a second stage.
            case 2: {
                layer = renderer.layers[10];
                layer.reset();
                ChainAnimation part = this.parts[0];
                part.start(renderer, 5, 0);
                layer.add(part);
                part = this.parts[1];
                part.start(renderer, 6, 1);
                layer.add(part);
                part = this.parts[2];
                part.start(renderer, 7, 4);
                layer.add(part);
                part = this.parts[3];
                part.start(renderer, 8, 5);
                layer.add(part);
                part = this.parts[4];
                part.start(renderer, 12, 6);
                layer.add(part);
                layer.setActive(true);
                return;
            }
            // Same as phase 2 except part 1 takes width 2.
            case 3: {
                layer = renderer.layers[10];
                layer.reset();
                ChainAnimation part = this.parts[0];
                part.start(renderer, 5, 0);
                layer.add(part);
                part = this.parts[1];
                part.start(renderer, 6, 2);
                layer.add(part);
                part = this.parts[2];
                part.start(renderer, 7, 4);
                layer.add(part);
                part = this.parts[3];
                part.start(renderer, 8, 5);
                layer.add(part);
                part = this.parts[4];
                part.start(renderer, 12, 6);
                layer.add(part);
                layer.setActive(true);
                return;
            }
            // Phase 4 parks part 3 and starts the other four; only part 2, with width 4, has a
            // second stage.
            case 4: {
                layer = renderer.layers[10];
                layer.reset();
                ChainAnimation part = this.parts[0];
                part.start(renderer, 9, 0);
                layer.add(part);
                part = this.parts[1];
                part.start(renderer, 10, 3);
                layer.add(part);
                part = this.parts[2];
                part.start(renderer, 11, 4);
                layer.add(part);
                this.parts[3].initialize();
                part = this.parts[4];
                part.start(renderer, 12, 6);
                layer.add(part);
                layer.setActive(true);
                return;
            }
            // Any other phase empties and hides the layer without resetting the parts.
            default:
                layer = renderer.layers[10];
                layer.reset();
                layer.setActive(false);
        }
    }

    /** Advances all 5 parts; returns true when none of them is still running. */
    final boolean allDone() {
        // Example: if part 2 is still running, done becomes false, but parts 3 and 4 are still
        // advanced in the same call, because the loop never breaks.
        boolean done = true;

        for (int i = 0; i < 5; ++i) {
            if (!this.parts[i].advance()) {
                done = false;
            }
        }

        return done;
    }

    /**
     * setSecondary, setTertiary and setQuaternary all write parts[1]'s main counter; each one acts
     * only in its own mode (2, 3 or 4).
     */
    final void setSecondary(int value) {
        if(GameContext.slotStore.getMode() == 2) {
            this.parts[1].setMainCounter(value);
        }
    }

    final void setTertiary(int value) {
        if(GameContext.slotStore.getMode() == 3) {
            this.parts[1].setMainCounter(value);
        }
    }

    final void setQuaternary(int value) {
        if(GameContext.slotStore.getMode() == 4) {
            this.parts[1].setMainCounter(value);
        }
    }

    /**
     * Mode 1 writes parts[0], modes 2 to 4 write parts[2]; setRank uses the same parts but their
     * sub counter.
     */
    final void setMultiplier(int value) {
        switch(GameContext.slotStore.getMode()) {
            case 1:
                this.parts[0].setMainCounter(value);
                break;
            case 2:
            case 3:
            case 4:
                this.parts[2].setMainCounter(value);
        }
    }

    final void setRank(int value) {
        switch(GameContext.slotStore.getMode()) {
            case 1:
                this.parts[0].setSubCounter(value);
                break;
            case 2:
            case 3:
            case 4:
                this.parts[2].setSubCounter(value);
        }
    }

    /**
     * Mode 1 targets parts[1] and modes 2 and 3 target parts[3]; in mode 4 the value is dropped.
     * setCombo follows the same routing for the sub counter.
     */
    final void setBonus(int value) {
        switch(GameContext.slotStore.getMode()) {
            case 1:
                this.parts[1].setMainCounter(value);
                break;
            case 2:
            case 3:
                this.parts[3].setMainCounter(value);
        }
    }

    final void setCombo(int value) {
        switch(GameContext.slotStore.getMode()) {
            case 1:
                this.parts[1].setSubCounter(value);
                break;
            case 2:
            case 3:
                this.parts[3].setSubCounter(value);
        }
    }

    final void setTotal(int value) {
        switch(GameContext.slotStore.getMode()) {
            case 1:
            case 2:
            case 3:
            case 4:
                // Caps the total at eight nines: 123456789 becomes 99999999, while 5000 passes
                // unchanged. Values below zero are passed through as they are.
                if (value > 99999999) {
                    this.parts[4].setMainCounter(99999999);
                } else {
                    this.parts[4].setMainCounter(value);
                }
            default:
        }
    }
}
