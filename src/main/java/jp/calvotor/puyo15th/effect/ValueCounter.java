/*
 * Shows a small number as a digit sprite inside a two-slot TimedCounter; initialize sets the
 * counter's own animation, forces the first value and then attaches the digit.
 */
package jp.calvotor.puyo15th.effect;

import jp.calvotor.puyo15th.registry.RegistryData;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;

public final class ValueCounter extends TimedCounter {
    private EncodedSprite digitSprite;
    private int value;

    public ValueCounter() {
        super(2);
        this.digitSprite = new EncodedSprite();
    }

    public final void initialize(final RegistryData registryData, final int n, final int n2) {
        this.reset();
        super.setResource(registryData);
        super.setAnimation(n);
        super.setVisible(false);
        this.digitSprite.setResource(registryData);
        // Forced, so the digit gets an animation even when the value matches the one already
        // stored.
        this.setValue(n2, true);
        super.add(this.digitSprite);
    }

    /**
     * Repeats are skipped unless b is true. Values up to 6 (negatives become 0) show animation 373
     * + value, e.g. 4 gives 377. Larger values are capped at 99 and stored as that variant of
     * animation 380 with the digit hidden, e.g. 150 becomes 99.
     */
    public final void setValue(int value, final boolean b) {
        if (!b && this.value == value) {
            return;
        }
        if (value > 6) {
            if (value > 99) {
                value = 99;
            }
            this.value = value;
            this.digitSprite.setAnimationVariant(380, this.value);
            this.digitSprite.setVisible(false);
        }
        else {
            if (value < 0) {
                value = 0;
            }
            this.value = value;
            this.digitSprite.setAnimation(value + 373);
            this.digitSprite.setVisible(true);
        }
    }

    /**
     * The stored value survives a reset, so callers pass b true to set the same value again.
     */
    @Override
    public final void reset() {
        super.reset();
        this.digitSprite.reset();
    }
}
