/*
 * Shows a pending nuisance amount as up to six slot icons under one gauge animation. setAmount
 * records the amount and drives a slot state machine kept in setPhase, whose steps advance in tick
 * as the slots' TimedCounters finish playing: slots play out to their last frame, are rebuilt from
 * the amount, play back to frame 0, then rest. A separate mode machine in setMode plays the
 * gauge's own frames and moves every slot sprite between two frame sets 9 apart. setupSlots must
 * run before use, since it binds the resources and nests each slot sprite in its counter and each
 * counter in the gauge.
 */
package jp.calvotor.puyo15th.effect;

import jp.calvotor.puyo15th.registry.RegistryData;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.field.Garbage;

public final class NuisanceGauge extends TimedCounter {
    private final TimedCounter[] slotCounters;
    private final EncodedSprite[] slotSprites;
    private final int width;
    /**
     * Amount last passed to setAmount; 0 or below empties the gauge at the next rebuild.
     */
    private int phase;
    /**
     * Slot state: 0 empty, 1 rebuild due on the next tick, 2 slots playing toward frame 0, 3
     * resting, 4 slots playing toward their last frame before a rebuild.
     */
    private int state;
    /**
     * Gauge mode: 1 plays forward and then becomes 2, held on the last frame; 3 plays backward and
     * then becomes 0. While it is nonzero, newly built slots take the +9 frame set.
     */
    private int mode2;

    public NuisanceGauge(final int width) {
        super(6);
        this.width = width;
        this.slotCounters = new TimedCounter[6];
        this.slotSprites = new EncodedSprite[6];
        for (int i = 0; i < 6; ++i) {
            this.slotCounters[i] = new TimedCounter(1);
            this.slotSprites[i] = new EncodedSprite();
        }
        this.reset3();
    }

    /**
     * True once no slot counter is both enabled and visible; a counter started in mode 1 hides
     * itself on reaching its target, so this marks the end of every slot animation.
     */
    private boolean allIdle() {
        for (int i = 0; i < this.slotCounters.length; ++i) {
            if (this.slotCounters[i].isEnabled() && this.slotCounters[i].isVisible()) {
                return false;
            }
        }
        return true;
    }

    private void setSlot(final int n, final boolean b) {
        this.slotSprites[n].setEnabled(b);
        this.slotCounters[n].setEnabled(b);
    }

    /**
     * false adds 9 to slot frames below 9 and true removes 9 from frames at 9 or more, so
     * repeating a call with the same flag changes nothing.
     */
    private void updateSlotPhases(final boolean b) {
        for (int i = 0; i < this.slotSprites.length; ++i) {
            final int f = this.slotSprites[i].getIndex();
            if (!b && f < 9) {
                this.slotSprites[i].setIndex(f + 9);
            }
            else if (b && f >= 9) {
                this.slotSprites[i].setIndex(f - 9);
            }
        }
    }

    /**
     * Prepares only the enabled slot counters for the new state; the gauge itself stays enabled in
     * every state but 0.
     */
    private void setPhase(final int state) {
        this.state = state;
        this.setEnabled(this.state != 0);
        switch (this.state) {
            case 0: {
                for (int i = 0; i < 6; ++i) {
                    this.setSlot(i, false);
                }
                break;
            }
            case 1: {
                for (int j = 0; j < 6; ++j) {
                    if (this.slotCounters[j].isEnabled()) {
                        // Parks the slot, hidden, on its last frame, ready for the rebuild in
                        // tick.
                        final int n3 = this.slotCounters[j].getFrameCount() - 1;
                        this.slotCounters[j].setReverse(false);
                        this.slotCounters[j].setIndex(n3);
                        this.slotCounters[j].setVisible(false);
                    }
                }
                break;
            }
            case 2: {
                for (int k = 0; k < 6; ++k) {
                    if (this.slotCounters[k].isEnabled()) {
                        final int f = this.slotCounters[k].getIndex();
                        // A slot already on frame 0 has nothing to play and is hidden at once, so
                        // allIdle can still turn true; otherwise, e.g. frame 4 plays backward 4 to
                        // 0.
                        if (f > 0) {
                            this.slotCounters[k].start(1, f, 0);
                        }
                        else {
                            this.slotCounters[k].setVisible(false);
                        }
                    }
                }
                break;
            }
            case 3: {
                for (int l = 0; l < 6; ++l) {
                    if (this.slotCounters[l].isEnabled()) {
                        // Resting: reverse and frame 0 are preset, so a later state 4 plays
                        // forward from here.
                        this.slotCounters[l].setReverse(true);
                        this.slotCounters[l].setIndex(0);
                        this.slotCounters[l].setVisible(false);
                    }
                }
                break;
            }
            case 4: {
                for (int n4 = 0; n4 < 6; ++n4) {
                    if (this.slotCounters[n4].isEnabled()) {
                        final int f2 = this.slotCounters[n4].getIndex();
                        final int n5 = this.slotCounters[n4].getFrameCount() - 1;
                        // Plays forward to the last frame; a slot already there is hidden at once,
                        // so allIdle can still turn true.
                        if (f2 < n5) {
                            this.slotCounters[n4].start(1, f2, n5);
                        }
                        else {
                            this.slotCounters[n4].setVisible(false);
                        }
                    }
                }
                break;
            }
        }
    }

    private void setMode(final int mode2) {
        this.mode2 = mode2;
        switch (this.mode2) {
            case 1: {
                // Plays the gauge from frame 0 to its last and moves the slot frames to the +9 set
                // at once.
                this.startCountdown(1, false);
                this.updateSlotPhases(false);
                break;
            }
            case 2: {
                this.setIndex(this.getFrameCount() - 1);
                this.setVisible(false);
                this.updateSlotPhases(false);
                break;
            }
            case 3: {
                // Plays backward to frame 0; the slot frames stay in the +9 set until tick reaches
                // mode 0.
                this.startCountdown(1, true);
                break;
            }
            case 0: {
                this.setIndex(0);
                this.setVisible(false);
                this.updateSlotPhases(true);
                break;
            }
        }
    }

    /**
     * Clears the amount, resets every slot and returns both machines to 0; the constructor calls
     * it before any resource is bound.
     */
    private void reset3() {
        this.phase = 0;
        for (int i = 0; i < 6; ++i) {
            this.slotCounters[i].reset();
            this.slotSprites[i].reset();
        }
        this.setPhase(0);
        this.setMode(0);
    }

    /**
     * Builds the display tree: each slot sprite (animation 370) goes inside its counter (animation
     * 364 + i, priority i), and each counter inside the gauge (animation 362 + width). The super
     * calls reset only the TimedCounter part, so phase keeps its value.
     */
    public final void setupSlots(final RegistryData registryData) {
        super.setResource(registryData);
        super.reset();
        super.setAnimation(this.width + 362);
        super.setVisible(false);
        super.setEnabled(false);
        for (int i = 0; i < 6; ++i) {
            this.slotCounters[i].setResource(registryData);
            this.slotCounters[i].reset();
            this.slotCounters[i].setAnimation(i + 364);
            this.slotCounters[i].setPriority(i);
            this.slotCounters[i].setVisible(false);
            this.slotCounters[i].setEnabled(false);
            this.slotSprites[i].setResource(registryData);
            this.slotSprites[i].reset();
            this.slotSprites[i].setAnimation(370);
            this.slotSprites[i].setVisible(false);
            this.slotSprites[i].setEnabled(false);
            this.slotCounters[i].add(this.slotSprites[i]);
            super.add(this.slotCounters[i]);
        }
        this.setPhase(0);
        this.setMode(0);
    }

    /**
     * true runs mode 3 (gauge plays back to frame 0); false runs mode 1 (plays forward, then
     * holds).
     */
    public final void setEnabled2(final boolean b) {
        final int startCountdown = b ? 3 : 1;
        this.setMode(startCountdown);
    }

    /**
     * Repeats of the current amount are ignored. From state 0 a rebuild is queued; in state 1 one
     * is already queued and picks up the new amount; in states 2 to 4 the slots first play out to
     * their last frame through state 4.
     */
    public final void setAmount(final int phase) {
        if (this.phase == phase) {
            return;
        }
        this.phase = phase;
        if (this.state == 0 || this.state == 1) {
            if (this.state == 0) {
                this.setPhase(1);
            }
        }
        else {
            this.setPhase(4);
        }
    }

    @Override
    public final void reset() {
        super.reset();
        this.reset3();
    }

    /**
     * The slot machine steps first, then the gauge mode, then the gauge's own playback advances.
     */
    @Override
    public final void tick() {
        switch (this.state) {
            case 4: {
                if (this.allIdle()) {
                    this.setPhase(1);
                    break;
                }
                break;
            }
            case 2: {
                if (this.allIdle()) {
                    this.setPhase(3);
                    break;
                }
                break;
            }
            case 1: {
                // An amount of 0 or less clears every slot and disables the gauge.
                if (this.phase <= 0) {
                    this.setPhase(0);
                    break;
                }
                int a = this.phase;
                // Caps the amount at six units of the table entry at the starting index
                // (statsStore item 5), one unit per slot.
                if (a > Garbage.GARBAGE_TIMES[GameContext.statsStore.getItem(5)] * 6) {
                    a = Garbage.GARBAGE_TIMES[GameContext.statsStore.getItem(5)] * 6;
                }
                int n = 0;
                // Split the pending amount into garbage units, one unit per slot.
                while (a > 0) {
                    // Each unit takes the first table entry from the starting index onward that is
                    // not larger than what is left, so one entry can repeat. The sprite frame
                    // counts back from the table's end (the last entry gives 0), raised by the
                    // table length when slotStore mode is 4 and by 9 while mode2 is nonzero.
                    int j = GameContext.statsStore.getItem(5);
                    while (j < Garbage.GARBAGE_TIMES.length) {
                        if (a < Garbage.GARBAGE_TIMES[j]) {
                            ++j;
                            continue;
                        }
                        a -= Garbage.GARBAGE_TIMES[j];
                        int n2 = (Garbage.GARBAGE_TIMES.length - 1 - j) + ((GameContext.slotStore.getMode() == 4) ? Garbage.GARBAGE_TIMES.length : 0);
                        if (this.mode2 != 0) {
                            n2 += 9;
                        }
                        this.slotSprites[n].setIndex(n2);
                        this.setSlot(n, true);
                        break;
                    }
                    // Stops after six units even if some amount is left.
                    if (++n >= 6) {
                        break;
                    }
                }
                for (int k = n; k < 6; ++k) {
                    this.setSlot(k, false);
                }
                for (int l = 0; l < 6; ++l) {
                    // Every counter, used or not, is parked on its last frame, so state 2 plays
                    // each enabled one back to frame 0.
                    this.slotCounters[l].setIndex(this.slotCounters[l].getFrameCount() - 1);
                }
                this.setPhase(2);
                break;
            }
        }
        // The gauge mode steps once its playback has finished or it is hidden.
        switch (this.mode2) {
            case 1: {
                if (this.isFinished() || !this.isVisible()) {
                    this.setMode(2);
                    break;
                }
                break;
            }
            case 3: {
                if (this.isFinished() || !this.isVisible()) {
                    this.setMode(0);
                    break;
                }
                break;
            }
        }
        super.tick();
    }

    public final void clearMode() {
        this.setMode(0);
    }
}
