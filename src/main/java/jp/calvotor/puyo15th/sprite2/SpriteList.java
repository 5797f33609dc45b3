/*
 * Holds child sprites in a PriorityList. On draw it sorts them and renders each one, placed,
 * scaled and rotated from the first record of this sprite's current frame entry combined with this
 * list's own offset, scale and angle. tick advances this sprite and then each child. Items must be
 * EncodedSprite instances, since draw and tick cast them.
 */
package jp.calvotor.puyo15th.sprite2;

import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.registry.Graphics;
import jp.calvotor.puyo15th.registry.RegistryData;
import jp.calvotor.puyo15th.math.SinTable;
import jp.calvotor.puyo15th.math.container.PriorityList;
import jp.calvotor.puyo15th.common.util.ByteUtils;

public class SpriteList extends EncodedSprite {
    private final PriorityList pool;
    /**
     * When set, draw multiplies the list's offset by the record's width and height before the
     * fixed-point shift, instead of adding it after.
     */
    private boolean scaled;

    public SpriteList(int capacity) {
        // A capacity of zero or less becomes 1.
        if (capacity <= 0) {
            capacity = 1;
        }

        this.pool = new PriorityList(capacity);
        this.initialize();
    }

    private void initialize() {
        this.pool.clear();
        this.scaled = false;
    }

    public final void enableScaling() {
        this.scaled = true;
    }

    public final void addItem(Object item) {
        if (DebugLog.DEBUG_ENABLED) {
            DebugLog.trace();
        }
        this.pool.add(item);
    }

    /**
     * Removes the item from the pool and returns whatever PriorityList.remove reports.
     */
    public final boolean containsItem(Object item) {
        return this.pool.remove(item);
    }

    // Names the callers use for addItem and containsItem (which removes).
    public final void add(Object item) { this.addItem(item); }
    public final void attach(Object item) { this.addItem(item); }
    public final void detach(Object item) { this.containsItem(item); }

    @Override
    protected final void draw(Graphics graphics, int offsetX, int offsetY) {
        RegistryData resource = this.getSource();
        byte[] vmData = resource.getAltBank(this.getCurrentIndex());
        int index = this.getIndex();
        // The count byte of the current entry's slot; when it is 0 no child is drawn, though the
        // loop still runs through the whole pool.
        int count = vmData[4 + (index << 2) + index + 4] & 255;
        int offset = getEntryOffset(vmData, index);

        // The pool is re-sorted on every draw, and every startIteration is closed by endIteration
        // before draw returns.
        this.pool.sort();
        this.pool.startIteration();

        while (true) {
            EncodedSprite sprite = (EncodedSprite) this.pool.next();
            if (sprite == null) {
                this.pool.endIteration();
                return;
            }

            if (count > 0) {
                int x;
                int y;
                int itemX = ByteUtils.readShortBE(vmData, 4 + offset);
                int itemY = ByteUtils.readShortBE(vmData, 6 + offset);
                int itemWidth = ByteUtils.readShortBE(vmData, 8 + offset);
                int itemHeight = ByteUtils.readShortBE(vmData, 10 + offset);
                if (this.scaled) {
                    x = itemX * this.getScaleX() + this.getOffsetX() * itemWidth >> 12;
                    y = itemY * this.getScaleY() + this.getOffsetY() * itemHeight >> 12;
                } else {
                    // Example: x 100, scale 2048 and offset 5 give (100 * 2048 >> 12) + 5 = 55.
                    x = (itemX * this.getScaleX() >> 12) + this.getOffsetX();
                    y = (itemY * this.getScaleY() >> 12) + this.getOffsetY();
                }

                // The record's width and height, scaled by the list, become each child's scale.
                int scaleX = itemWidth * this.getScaleX() >> 12;
                int scaleY = itemHeight * this.getScaleY() >> 12;
                int rotation = SinTable.degreesToAngle(ByteUtils.readShortBE(vmData, 12 + offset));
                rotation = rotation + this.getPaletteOffset();
                // The record's angle plus the list's angle is wrapped by SinTable.wrap before
                // being set as the child's angle.
                rotation = SinTable.wrap(rotation);
                sprite.setOffset(x, y);
                sprite.setScale(scaleX, scaleY);
                sprite.setPaletteOffset(rotation);
                sprite.render(graphics, offsetX, offsetY);
            }
        }
    }

    @Override
    public void reset() {
        super.reset();
        this.initialize();
    }

    @Override
    public void tick() {
        // This list's own animation advances before its children.
        super.tick();
        this.pool.startIteration();

        while (true) {
            EncodedSprite sprite = (EncodedSprite) this.pool.next();
            if (sprite == null) {
                this.pool.endIteration();
                return;
            }

            sprite.tick();
        }
    }
}
