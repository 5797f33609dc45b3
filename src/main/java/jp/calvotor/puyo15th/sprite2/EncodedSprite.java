/*
 * Reads big-endian frame tables and draws each frame as a list of drawing records. A table starts
 * with two unsigned shorts, read as the block and frame counts, then one 5-byte slot per entry: a
 * 4-byte offset to the entry's records and a count byte. The static helpers read an entry's first
 * record (x, y, width, height and rotation at +4 to +12) into a rect or sprite. drawFrame walks
 * all of an entry's records, drawing sprites, filled rectangles, nested frames or debug markers.
 * Positions and scales are fixed point with 12 fractional bits.
 */
package jp.calvotor.puyo15th.sprite2;

import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.draw.anim.AnimationPlayer;
import jp.calvotor.puyo15th.draw.anim.RenderObject;
import jp.calvotor.puyo15th.registry.Graphics;
import jp.calvotor.puyo15th.registry.RegistryData;
import jp.calvotor.puyo15th.math.Rect;
import jp.calvotor.puyo15th.math.SinTable;
import jp.calvotor.puyo15th.common.util.ByteUtils;

public class EncodedSprite extends AnimationPlayer {
    /**
     * This angle is added to each sprite record's own rotation in drawFrame; applySprite and
     * SpriteList set it from degrees through SinTable.degreesToAngle.
     */
    protected int paletteOffset = 0;

    public EncodedSprite() {
    }

    /**
     * Slot n starts at byte 4 + 5n; entry 3 reads its offset at byte 19, and its count byte sits
     * at byte 23.
     */
    public static int getEntryOffset(byte[] data, int entry) {
        return ByteUtils.readIntBE(data, (entry << 2) + entry + 4);
    }

    /**
     * Sets the offset to the record's center, so x 10 with width 20 gives 20; odd sizes round
     * down, and negative ones round toward minus infinity.
     */
    public static void applyPosition(RenderObject renderObject, byte[] data, int entry) {
        int offset = getEntryOffset(data, entry);
        int x = ByteUtils.readShortBE(data, offset + 4);
        int y = ByteUtils.readShortBE(data, offset + 6);
        int w = ByteUtils.readShortBE(data, offset + 8);
        int h = ByteUtils.readShortBE(data, offset + 10);
        renderObject.setOffset(x + (w >> 1), y + (h >> 1));
    }

    /**
     * Keeps only the record's x and y and sets width and height to 0.
     */
    public static void applyOrigin(Rect rect, byte[] data) {
        int offset = getEntryOffset(data, 0);
        int x = ByteUtils.readShortBE(data, offset + 4);
        int y = ByteUtils.readShortBE(data, offset + 6);
        rect.set(x, y, 0, 0);
    }

    /**
     * Same as applyOrigin: a zero-size rect at entry 0's position.
     */
    public static void applyBounds(Rect rect, byte[] data) { applyOrigin(rect, data); }

    /**
     * Copies the signed x, y, width and height unchanged; NumberDisplay reads the width back from
     * rect.right and the height from rect.bottom.
     */
    public static void applyRect(Rect rect, byte[] data, int entry) {
        int offset = getEntryOffset(data, entry);
        int x1 = ByteUtils.readShortBE(data, offset + 4);
        int y1 = ByteUtils.readShortBE(data, offset + 6);
        int w1 = ByteUtils.readShortBE(data, offset + 8);
        int h = ByteUtils.readShortBE(data, offset + 10);
        rect.set(x1, y1, w1, h);
    }

    /**
     * The scale shorts are read unsigned, so values up to 65535 fit; the rotation in degrees
     * becomes this sprite's angle in paletteOffset.
     */
    public static void applySprite(EncodedSprite sprite, byte[] data, int entry) {
        int offset = getEntryOffset(data, entry);
        int x = ByteUtils.readShortBE(data, offset + 4);
        int y = ByteUtils.readShortBE(data, offset + 6);
        int scaleX = ByteUtils.readUnsignedShortBE(data, offset + 8);
        int scaleY = ByteUtils.readUnsignedShortBE(data, offset + 10);
        int rotation = ByteUtils.readShortBE(data, offset + 12);
        sprite.setOffset(x, y);
        sprite.setScale(scaleX, scaleY);
        sprite.paletteOffset = SinTable.degreesToAngle(rotation);
    }

    /**
     * Returns the signed short at +12 of the entry's first record, the field applySprite reads as
     * rotation.
     */
    public static int getFlags(byte[] vmData, int index) {
        int offset = getEntryOffset(vmData, index);
        return ByteUtils.readShortBE(vmData, offset + 12);
    }

    /**
     * Like applyRect, but adds 320 to x and 240 to y, the same shift PositionedSprite.draw adds to
     * its offset.
     */
    public static void applyOffsetRect(Rect rect, byte[] data, int entry) {
        int offset = getEntryOffset(data, entry);
        int x = ByteUtils.readShortBE(data, offset + 4) + 320;
        int y = ByteUtils.readShortBE(data, offset + 6) + 240;
        int width = ByteUtils.readShortBE(data, offset + 8);
        int height = ByteUtils.readShortBE(data, offset + 10);
        rect.set(x, y, width, height);
    }

    /**
     * Reads the field unsigned, where applyRect reads it signed, so a stored -1 comes back as
     * 65535.
     */
    public static int getWidth(byte[] data, int entry) {
        int offset = getEntryOffset(data, entry);
        return ByteUtils.readUnsignedShortBE(data, 8 + offset);
    }

    public static int getHeight(byte[] data, int entry) {
        int offset = getEntryOffset(data, entry);
        return ByteUtils.readUnsignedShortBE(data, 10 + offset);
    }

    /**
     * A count byte of 0 marks an empty entry; right and bottom become -1, and left and top keep
     * their old values.
     */
    public static void applyRectOrHide(Rect rect, byte[] data, int entry) {
        if (data[4 + (entry << 2) + entry + 4] == 0) {
            rect.right = -1;
            rect.bottom = -1;
        } else {
            applyRect(rect, data, entry);
        }

    }

    /**
     * Rounds a 12-bit fixed-point product to the nearest whole number, halves going up, once the
     * caller shifts it right by 12. 14336 (3.5) becomes 18432 and shifts to 4. -2048 (-0.5)
     * becomes 2048 and shifts to 0. 14335 is unchanged and shifts to 3.
     */
    private static int wrapFixed(int value) {
        return (value & 4095) >= 2048 ? value + 4096 : value;
    }

    public final int getPaletteOffset() {
        return this.paletteOffset;
    }

    @Override
    public final int readBlockCount(byte[] vmData) {
        return ByteUtils.readUnsignedShortBE(vmData, 0);
    }

    @Override
    public final int readFrameCount(byte[] vmData) {
        return ByteUtils.readUnsignedShortBE(vmData, 2);
    }

    /**
     * Records are read back to back from the entry's offset, and each branch advances offset by
     * its own record size. That size must match the data, or every later record in the entry is
     * misread.
     */
    @Override
    protected final void drawFrame(Graphics graphics, int x, int y, int scaleX, int scaleY, int resourceId, int variant, int frameIndex) {
        RegistryData resource = this.getSource();
        byte[] data = resource.getAltBank(resourceId);
        int numEntries = ByteUtils.readUnsignedShortBE(data, 2);
        // The frame index wraps at the table's entry count, so frame 7 of a 5-entry table draws
        // entry 2.
        int entry = frameIndex % numEntries;
        // The slot's count byte gives the number of records, read unsigned, up to 255.
        int numOps = data[4 + (entry << 2) + entry + 4] & 255;
        int offset = getEntryOffset(data, entry);

        for (int opIndex = 0; opIndex < numOps; ++opIndex) {
            int contentIndex = ByteUtils.readShortBE(data, offset);
            // A sprite record is 16 bytes: bank index, object number, x, y, scale x, scale y,
            // rotation in degrees, then a flags byte and a percent byte.
            if (contentIndex >= 0) {
                byte[] objBank = resource.getBank(contentIndex);
                // Object records in the bank are 10 bytes, five unsigned shorts each, so object 3
                // starts at byte 30.
                int objectIndex = ByteUtils.readUnsignedShortBE(data, offset + 2) * 10;
                byte flags = data[offset + 8 + 4 + 2];
                byte blendMode = data[offset + 9 + 4 + 2];
                int percent = blendMode & 255;
                // Scales the record's x by the caller's scale and rounds it back to pixels: x 20
                // at scale 6144 gives 122880, which shifts to 30.
                int relX = wrapFixed(ByteUtils.readShortBE(data, offset + 4) * scaleX) >> 12;
                int relY = wrapFixed(ByteUtils.readShortBE(data, offset + 6) * scaleY) >> 12;
                int scaleXAdjusted = wrapFixed(ByteUtils.readUnsignedShortBE(data, offset + 8) * scaleX) >> 12;
                int scaleYAdjusted = wrapFixed(ByteUtils.readUnsignedShortBE(data, offset + 10) * scaleY) >> 12;
                int rotation = ByteUtils.readShortBE(data, offset + 12);
                int paletteOffset = SinTable.degreesToAngle(rotation);
                // The result is this sprite's angle plus the record's angle, not wrapped here.
                int effectiveRotation = this.paletteOffset + paletteOffset;
                // getCount is added to the color index stored in the object record.
                int colorIndex = ByteUtils.readUnsignedShortBE(objBank, objectIndex + 0) + this.getCount();
                int paletteX = ByteUtils.readUnsignedShortBE(objBank, objectIndex + 2);
                int paletteY = ByteUtils.readUnsignedShortBE(objBank, objectIndex + 4);
                int texWidth = ByteUtils.readUnsignedShortBE(objBank, objectIndex + 6);
                int texHeight = ByteUtils.readUnsignedShortBE(objBank, objectIndex + 8);
                // flags & 3 and the blend value go as separate arguments; while active is true the
                // blend value is 128 instead of the upper six flag bits.
                graphics.drawSprite(resource.getObjects(), colorIndex, paletteX, paletteY, texWidth, texHeight, x + relX, y + relY, scaleXAdjusted, scaleYAdjusted, effectiveRotation, flags & 3, !this.active ? flags & 252 : 128, percent);
                offset += 14 + 2;
            } else {
                // A non-negative op code names a nested animation; negative ones are filled rectangles or debug markers
                int opCode = ByteUtils.readShortBE(data, offset + 2);
                int relX;
                int relY;
                int relWidth;
                int relHeight;
                int flags;
                int blendMode;
                int percent;
                // A nested-frame record is 12 bytes. It draws frame opCode, passing the record's
                // raw width and height as the nested call's scales. It picks frame numEntries *
                // variant + entry, so variant 1 of a 6-entry table at entry 2 asks for frame 8,
                // which the nested call then wraps by its own entry count.
                if (opCode >= 0) {
                    relX = wrapFixed(ByteUtils.readShortBE(data, offset + 4) * scaleX) >> 12;
                    relY = wrapFixed(ByteUtils.readShortBE(data, offset + 6) * scaleY) >> 12;
                    relWidth = ByteUtils.readUnsignedShortBE(data, offset + 8);
                    relHeight = ByteUtils.readUnsignedShortBE(data, offset + 10);
                    this.drawFrame(graphics, x + relX, y + relY, relWidth, relHeight, opCode, 0, ByteUtils.readUnsignedShortBE(data, 2) * variant + entry);
                    offset += 12;
                } else if (opCode > -64) {
                    relX = wrapFixed(ByteUtils.readShortBE(data, offset + 4) * scaleX) >> 12;
                    relY = wrapFixed(ByteUtils.readShortBE(data, offset + 6) * scaleY) >> 12;
                    relWidth = wrapFixed(ByteUtils.readUnsignedShortBE(data, offset + 8) * scaleX) >> 12;
                    relHeight = wrapFixed(ByteUtils.readUnsignedShortBE(data, offset + 10) * scaleY) >> 12;
                    // Packs three color bytes and subtracts 2^24, which sets the top byte to 0xFF:
                    // bytes 10, 20, 30 hex give 0xFF102030.
                    flags = ((data[offset + 12] & 0xFF) << 16) + ((data[offset + 12 + 1] & 0xFF) << 8) + (data[offset + 12 + 1 + 1] & 0xFF) - 16777216;
                    blendMode = data[offset + 12 + 1 + 1 + 1] & 0xFC;
                    percent = data[offset + 12 + 4] & 0xFF;
                    graphics.fillRectWithAlpha(flags, x + relX, y + relY, relWidth, relHeight, !this.active ? blendMode : 128, percent);
                    offset += 17;
                } else if (opCode <= -128) {
                    if (opCode > -256) {
                        if (DebugLog.DEBUG_ENABLED) {
                            relX = wrapFixed(ByteUtils.readShortBE(data, offset + 4) * scaleX) >> 12;
                            relY = wrapFixed(ByteUtils.readShortBE(data, offset + 6) * scaleY) >> 12;
                            graphics.fillRect(-8421632, x + relX, y + relY, 16, 16, 0);
                        }

                        offset += 14;
                    } else if (opCode > -512) {
                        if (DebugLog.DEBUG_ENABLED) {
                            // This branch shifts without wrapFixed, so its products round toward
                            // minus infinity.
                            relX = ByteUtils.readShortBE(data, offset + 4) * scaleX >> 12;
                            relY = ByteUtils.readShortBE(data, offset + 6) * scaleY >> 12;
                            graphics.fillRect(-65281, x + relX, y + relY, 16, 16, 0);
                        }

                        offset += 14;
                    }
                } else {
                    if (DebugLog.DEBUG_ENABLED) {
                        relX = wrapFixed(ByteUtils.readShortBE(data, offset + 4) * scaleX) >> 12;
                        relY = wrapFixed(ByteUtils.readShortBE(data, offset + 6) * scaleY) >> 12;
                        relWidth = wrapFixed(ByteUtils.readUnsignedShortBE(data, offset + 8) * scaleX) >> 12;
                        relHeight = wrapFixed(ByteUtils.readUnsignedShortBE(data, offset + 10) * scaleY) >> 12;
                        int color = -2139160513;
                        graphics.fillRect(color, x + relX, y + relY, relWidth, relHeight, 0);
                    }

                    offset += 12;
                }
            }
        }

    }

    public final void setPaletteOffset(int paletteOffset) {
        this.paletteOffset = paletteOffset;
    }

    @Override
    public void reset() {
        super.reset();
        this.paletteOffset = 0;
    }
}
