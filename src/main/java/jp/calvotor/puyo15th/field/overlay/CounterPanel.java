/*
 * Lays out and feeds two counter blocks, slot 0 and slot 1. Each block uses five NumberDisplays,
 * three labels and layers 2+4*slot through 4+4*slot. updateForPhase resets layers 2 to 10 and lays
 * out one or both blocks depending on the zone. The value setters write to the display at
 * slot*5+k, and setSpriteStates picks which of a block's three layers is active.
 */
package jp.calvotor.puyo15th.field.overlay;

import jp.calvotor.puyo15th.math.Rect;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;
import jp.calvotor.puyo15th.sprite2.NumberDisplay;

/** Digits and labels of the two counter blocks, laid out in layers 2-4 and 6-8.
 *  Each block has 5 number displays and 3 labels. */
public final class CounterPanel {
    /**
     * Indexed slot*5+k: k=0 is the first value, k=1 and k=2 the pair, k=3 the aux value and k=4
     * the total.
     */
    private NumberDisplay[] digits;
    private EncodedSprite[] labels;
    /**
     * Filled by applyRect at the start of every layout and read for the label positions; one rect
     * is shared by both slots.
     */
    private Rect origin;

    public CounterPanel(FieldView view) {
        this.digits = new NumberDisplay[17];
        for (int i = 0; i < 17; ++i) {
            this.digits[i] = new NumberDisplay();
            this.digits[i].setSource(view.sprites[1]);
        }

        this.labels = new EncodedSprite[6];
        for (int i = 0; i < 6; ++i) {
            this.labels[i] = new EncodedSprite();
            this.labels[i].setSource(view.sprites[1]);
        }

        this.origin = new Rect();
    }

    /** Activates exactly one of the block's three layers, the one matching {@code state}. */
    public static void setSpriteStates(FieldView renderer, int modeNum, int state) {
        // Example: modeNum 1 and state 2 turn layers 6 and 7 off and layer 8 on. A state outside 0
        // to 2 turns all three off.
        renderer.layers[2 + modeNum * 4].setActive(state == 0);
        renderer.layers[3 + modeNum * 4].setActive(state == 1);
        renderer.layers[4 + modeNum * 4].setActive(state == 2);
    }

    /** Places the digits and labels of a block, positioned from the origin rect. */
    private void layoutCounter(FieldView renderer, int slot) {
        int digitBase = slot * 5;
        int labelBase = slot * 3;
        int layerBase = slot * 4;
        // Slot 0 uses bank 3 and slot 1 uses bank 4.
        int bank = slot + 3;
        EncodedSprite.applyRect(this.origin, renderer.sprites[1].getAltBank(2), slot);
        NumberDisplay first = this.digits[digitBase + 0];
        first.reset();
        first.setup(bank, 2, slot, 8, true, 24);
        renderer.layers[2 + layerBase].add(first);
        // The first display's digit width is the step used for the label x offsets below.
        int digitWidth = first.getDigitWidth();
        NumberDisplay digit;
        digit = this.digits[digitBase + 1];
        digit.setup(bank, 2, slot, 4, false, 24);
        digit.setDigitOffset(-4);
        renderer.layers[3 + layerBase].add(digit);
        EncodedSprite label = this.labels[labelBase + 0];
        label.reset();
        label.setRange(bank, 10);
        label.setVisible(false);
        // x is origin.left plus half of origin.right, minus three digit widths. Example: left 10,
        // right 100 and digit width 8 give 10 + 50 - 24 = 36.
        label.setPosition(this.origin.left + (this.origin.right >> 1) + digitWidth * -3, this.origin.top + (this.origin.bottom >> 1));
        renderer.layers[3 + layerBase].add(label);
        digit = this.digits[digitBase + 2];
        digit.setup(bank, 2, slot, 3, false, 24);
        renderer.layers[3 + layerBase].add(digit);
        label = this.labels[labelBase + 1];
        label.reset();
        label.setRange(bank, 12);
        label.setVisible(false);
        // This label sits seven digit widths left of the center, four widths further than the
        // other two.
        label.setPosition(this.origin.left + (this.origin.right >> 1) + digitWidth * -7, this.origin.top + (this.origin.bottom >> 1));
        renderer.layers[4 + layerBase].add(label);
        digit = this.digits[digitBase + 3];
        digit.setup(bank, 2, slot, 3, false, 24);
        digit.setDigitOffset(-4);
        renderer.layers[4 + layerBase].add(digit);
        label = this.labels[labelBase + 2];
        label.reset();
        label.setRange(bank, 11);
        label.setVisible(false);
        label.setPosition(this.origin.left + (this.origin.right >> 1) + digitWidth * -3, this.origin.top + (this.origin.bottom >> 1));
        renderer.layers[4 + layerBase].add(label);
        digit = this.digits[digitBase + 4];
        digit.setup(bank, 2, slot, 3, false, 24);
        renderer.layers[4 + layerBase].add(digit);
        // Each block starts with only its first layer (2 or 6) active.
        setSpriteStates(renderer, slot, 0);
    }

    /** Sets the block's first value, capped at 99999999. */
    public final void setFirstValue(int index, int value) {
        // Example: index 1 maps to display 5, the first value of block 1.
        index = index * 5 + 0;
        if (value > 99999999) {
            this.digits[index].wrapFixed(99999999);
        } else {
            this.digits[index].wrapFixed(value);
        }

    }

    /** Sets the block's second and third values. */
    public final void setPairValue(int index, int first, int second) {
        index *= 5;
        this.digits[index + 1].wrapFixed(first);
        this.digits[index + 2].wrapFixed(second);
    }

    final void updateForPhase(FieldView renderer, int zone) {
        // layoutCounter only refills layers 2-4 and 6-8, so layers 5, 9 and 10 are left empty by
        // this call.
        for (int i = 2; i <= 10; ++i) {
            renderer.layers[i].reset();
        }

        switch(zone) {
            // Zones 0, 1 and 5 lay out both blocks and zones 2 to 4 only block 0; any other zone
            // leaves every reset layer empty.
            case 0:
            case 1:
            case 5:
                this.layoutCounter(renderer, 0);
                this.layoutCounter(renderer, 1);
                return;
            case 2:
                this.layoutCounter(renderer, 0);
                break;
            case 3:
                this.layoutCounter(renderer, 0);
                return;
            case 4:
                this.layoutCounter(renderer, 0);
                break;
            default:
                break;
        }

    }

    public final void setAuxValue(int index, int value) {
        // Display 3 of the block; setTotalValue writes display 4. Neither caps its value the way
        // setFirstValue does.
        this.digits[index * 5 + 3].wrapFixed(value);
    }

    public final void setTotalValue(int index, int value) {
        this.digits[index * 5 + 4].wrapFixed(value);
    }
}
