/*
 * Draws an integer as a row of digit frames, starting at the ones digit and moving left. Leading
 * zeros are optional, and a separator frame can go after every two digits. setup loads the digit
 * animation and sizes each digit from either a sheet entry or frame 0 of that animation. draw then
 * picks a start x from the alignment flags and steps one digit width left per digit. Digit d is
 * drawn as frame d of the current animation, and the separator as frame 10.
 */
package jp.calvotor.puyo15th.sprite2;

import jp.calvotor.puyo15th.registry.Graphics;
import jp.calvotor.puyo15th.registry.RegistryData;
import jp.calvotor.puyo15th.math.Rect;

public final class NumberDisplay extends PositionedSprite {
    /**
     * Scratch rect refilled by applyRect in updateMetrics and draw; its right and bottom are read
     * as width and height.
     */
    private Rect bounds;
    private int value;
    private int digitCount;
    private boolean showLeadingZeros;
    private int flags;
    private int digitWidth;
    private int digitHeight;
    private int separatorInterval;
    private int sheetIndex;
    private int entryIndex;
    private int digitOffset;

    /**
     * PositionedSprite's constructor already calls this overridden reset before bounds is
     * assigned. That works because resetDisplay never touches bounds, and with no field
     * initializers here the values it sets are kept.
     */
    public NumberDisplay() {
        this.bounds = new Rect();
        this.reset();
    }

    /**
     * flags, digitWidth and digitHeight are not cleared here, so they keep their values across
     * reset.
     */
    private void resetDisplay() {
        this.value = 0;
        this.digitCount = 1;
        this.showLeadingZeros = false;
        this.sheetIndex = -1;
        this.entryIndex = 0;
        this.digitOffset = 0;
        this.separatorInterval = 0;
    }

    public final void enableSeparator() {
        this.separatorInterval = 2;
    }

    /**
     * sheetIndex and entryIndex are stored before updateMetrics, which reads them to size the
     * digits; a negative sheetIndex uses frame 0 of the loaded animation instead.
     */
    public final void setup(int resourceId, int sheetIndex, int entryIndex, int digitCount, boolean showLeadingZeros, int flags) {
        super.loadFrame(resourceId);
        this.sheetIndex = sheetIndex;
        this.entryIndex = entryIndex;
        this.updateMetrics();
        this.digitCount = digitCount;
        this.showLeadingZeros = showLeadingZeros;
        this.flags = flags;
    }

    // Names the callers use for setup and setValue.
    public final void configure(int resourceId, int sheetIndex, int entryIndex, int digitCount, boolean showLeadingZeros, int flags) { this.setup(resourceId, sheetIndex, entryIndex, digitCount, showLeadingZeros, flags); }
    public final void setupDigits(int resourceId, int sheetIndex, int entryIndex, int digitCount, boolean showLeadingZeros, int flags) { this.setup(resourceId, sheetIndex, entryIndex, digitCount, showLeadingZeros, flags); }
    public final void wrapFixed(int value) { this.setValue(value); }

    @Override
    protected final void update() {
    }

    /**
     * drawX ends at the ones digit, and each further digit sits one stepWidth to its left.
     */
    @Override
    protected final void draw(Graphics graphics, int posX, int posY) {
        int baseX = posX + (this.getOffsetX() + 320);
        int baseY = posY + (this.getOffsetY() + 240);
        int drawX = baseX + this.getOffsetX2();
        int drawY = baseY + this.getOffsetY2();
        int stepWidth = this.digitWidth;
        int separatorWidth = 11;
        // With a sheet entry, the entry's rect centers the first digit and sets the step, and only
        // flag 4 moves the start: 5 digits of width 12 move it right by 48. Flags 1, 8, 16 and 32
        // are ignored here, and the separator width stays 11.
        if (this.sheetIndex >= 0) {
            RegistryData resource = this.getSource();
            byte[] vmData = resource.getAltBank(this.sheetIndex);
            EncodedSprite.applyRect(this.bounds, vmData, this.entryIndex);
            drawX += this.bounds.left + (this.bounds.right >> 1);
            drawY += this.bounds.top + (this.bounds.bottom >> 1);
            stepWidth = this.bounds.right;
            if ((this.flags & 4) != 0) {
                drawX += (this.digitCount - 1) * stepWidth;
            }

            separatorWidth = 11;
        } else {
            // The separator width comes from frame 10 of the digit animation; without a separator
            // it stays 11 and goes unused.
            if (this.separatorInterval > 0 && this.sheetIndex < 0) {
                RegistryData resource = this.getSource();
                byte[] vmData = resource.getAltBank(this.getCurrentIndex());
                // Frame 10 holds the separator glyph
                EncodedSprite.applyRect(this.bounds, vmData, 10);
                separatorWidth = this.bounds.right;
            }

            // Flag 32 moves the row up and flag 16 moves it down by half the digit height; 32 wins
            // if both are set.
            if ((this.flags & 32) != 0) {
                drawY -= this.digitHeight >> 1;
            } else if ((this.flags & 16) != 0) {
                drawY += this.digitHeight >> 1;
            }

            // Unless flag 8 is set, flag 4 moves the start to the rightmost cell and flag 1 to the
            // middle. With neither flag, the ones digit sits at the base x and the number grows
            // left.
            if ((this.flags & 8) == 0) {
                int totalWidth;
                if ((this.flags & 4) != 0) {
                    if (this.separatorInterval <= 0) {
                        totalWidth = this.digitCount * stepWidth;
                    } else {
                        totalWidth = this.digitCount * stepWidth;
                        // The groups are digitCount / separatorInterval rounded up, with one
                        // separator between each pair: 5 digits of width 10 with separator 11 give
                        // 50 + (6 / 2 - 1) * 11 = 72.
                        int groupCount = this.digitCount + this.separatorInterval - 1;
                        totalWidth += (groupCount / this.separatorInterval - 1) * separatorWidth;
                    }

                    drawX += totalWidth - stepWidth;
                } else if ((this.flags & 1) != 0) {
                    if (this.separatorInterval <= 0) {
                        totalWidth = this.digitCount * stepWidth;
                    } else {
                        totalWidth = this.digitCount * stepWidth;
                        int groupCount = this.digitCount + this.separatorInterval - 1;
                        totalWidth += (groupCount / this.separatorInterval - 1) * separatorWidth;
                    }

                    // Half the total width less one step centers the digits on the base x.
                    totalWidth >>= 1;
                    drawX += totalWidth - stepWidth;
                }
            }
        }

        // digitOffset shifts by whole digit steps; negative values move left.
        drawX += this.digitOffset * stepWidth;
        int remaining = this.value;
        int digitIndex;
        if (this.separatorInterval <= 0) {
            // The loop stops after digitCount digits, or once the value runs out unless leading
            // zeros are on. Digit 0 always draws, so 0 shows as one 0. A value wider than
            // digitCount loses its high digits: 12345 with 3 digits shows 345.
            for (digitIndex = 0; digitIndex < this.digitCount && (remaining > 0 || this.showLeadingZeros || digitIndex == 0); remaining /= 10) {
                int digit = remaining % 10;
                this.drawFrame(graphics, drawX - digitIndex * stepWidth - stepWidth * 0, drawY, this.getScaleX(), this.getScaleY(), this.getCurrentIndex(), 0, digit);
                ++digitIndex;
            }

        } else {
            int separatorCount = 0;
            for (digitIndex = 0; digitIndex < this.digitCount && (remaining > 0 || this.showLeadingZeros || digitIndex == 0); ++digitIndex) {
                // Before digits 2, 4 and so on, a separator is drawn between the new digit and the
                // previous one. With step 10 and separator 11, digit 1 is at x - 10, the first
                // separator at x - 21 and digit 2 at x - 31.
                if (this.separatorInterval > 0 && digitIndex > 0 && digitIndex % this.separatorInterval == 0) {
                    ++separatorCount;
                    this.drawFrame(graphics, drawX - (digitIndex - 1) * stepWidth - separatorCount * separatorWidth, drawY, this.getScaleX(), this.getScaleY(), this.getCurrentIndex(), 0, 10);
                }

                int digit = remaining % 10;
                this.drawFrame(graphics, drawX - digitIndex * stepWidth - separatorCount * separatorWidth, drawY, this.getScaleX(), this.getScaleY(), this.getCurrentIndex(), 0, digit);
                remaining /= 10;
            }

        }
    }

    public final void setShowLeadingZeros(boolean showLeadingZeros) {
        this.showLeadingZeros = showLeadingZeros;
    }

    public final void setValue(int value) {
        this.value = value;
    }

    public final void setDigitCount(int count) {
        this.digitCount = count;
    }

    public final void setFlags(int flags) {
        this.flags = flags;
    }

    public final void setDigitOffset(int offset) {
        this.digitOffset = offset;
    }

    @Override
    public final void reset() {
        super.reset();
        this.resetDisplay();
    }

    public final int getValue() {
        return this.value;
    }

    /**
     * The size comes from the sheet entry when sheetIndex is set, otherwise from frame 0 of the
     * current animation. draw uses it only outside sheet mode.
     */
    public final void updateMetrics() {
        RegistryData resource = this.getSource();

        byte[] vmData;
        if (this.sheetIndex >= 0) {
            vmData = resource.getAltBank(this.sheetIndex);
            EncodedSprite.applyRect(this.bounds, vmData, this.entryIndex);
        } else {
            vmData = resource.getAltBank(this.getCurrentIndex());
            EncodedSprite.applyRect(this.bounds, vmData, 0);
        }

        this.digitWidth = this.bounds.right;
        this.digitHeight = this.bounds.bottom;
    }

    public final int getDigitWidth() {
        return this.digitWidth;
    }
}
