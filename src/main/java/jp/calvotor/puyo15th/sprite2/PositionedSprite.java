/*
 * Animated sprite drawn at its offset plus a second offset pair, with 320 added to x and 240 to y.
 * loadOffset fills the second pair from a frame-table entry. draw passes the combined position,
 * the scale, the current animation, the step and the frame index to drawFrame.
 */
package jp.calvotor.puyo15th.sprite2;

import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.registry.Graphics;
import jp.calvotor.puyo15th.common.util.ByteUtils;

public class PositionedSprite extends EncodedSprite {
    private int offsetX2;
    private int offsetY2;

    public PositionedSprite() {
        this.reset();
    }

    /**
     * Takes only the entry's first-record x and y, leaving the primary offset untouched.
     */
    public static void loadOffset(PositionedSprite sprite, byte[] vmData, int entry) {
        int offset = getEntryOffset(vmData, entry);
        int x = ByteUtils.readShortBE(vmData, offset + 4);
        int y = ByteUtils.readShortBE(vmData, offset + 6);
        sprite.setOffset2(x, y);
    }

    public final int getOffsetX2() {
        return this.offsetX2;
    }

    public final int getOffsetY2() {
        return this.offsetY2;
    }

    /**
     * A RuntimeException from drawFrame, such as an index past the end of the data, is caught here
     * and never reaches the caller. It is logged only when debug logging is on.
     */
    @Override
    protected void draw(Graphics graphics, int posX, int posY) {
        int baseX = posX + (this.getOffsetX() + 320);
        int baseY = posY + (this.getOffsetY() + 240);

        try {
            this.drawFrame(graphics, baseX + this.offsetX2, baseY + this.offsetY2, this.getScaleX(), this.getScaleY(), this.getCurrentIndex(), this.getStep(), this.getIndex());
        } catch (RuntimeException e) {
            if (DebugLog.DEBUG_ENABLED) {
                DebugLog.logException(e);
            }
        }

    }

    public final void setOffset2(int offsetX2, int offsetY2) {
        this.offsetX2 = offsetX2;
        this.offsetY2 = offsetY2;
    }

    public final void setOffsetX2(int offsetX2) {
        this.offsetX2 = offsetX2;
    }

    public final void setOffsetY2(int offsetY2) {
        this.offsetY2 = offsetY2;
    }

    @Override
    public void reset() {
        super.reset();
        this.offsetX2 = 0;
        this.offsetY2 = 0;
    }
}
