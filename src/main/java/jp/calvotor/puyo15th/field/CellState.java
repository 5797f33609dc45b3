package jp.calvotor.puyo15th.field;

/**
 * A field cell: a Block with an additional counter.
 */
public final class CellState extends Block {
    public int counter;

    /** Copies 128 cells from src to dst */
    public static void copyCells(CellState[] src, CellState[] dst) {
        // Both arrays need at least 128 non-null cells. Only state, flags, extra and counter are
        // copied; neighbor links stay as they are in dst.
        for (int i = 0; i < 128; i++) {
            CellState s = src[0 + i];
            CellState d = dst[0 + i];
            d.state = s.state;
            d.flags = s.flags;
            d.extra = s.extra;
            d.counter = s.counter;
        }
    }

    /** Copies the state and flags of a Block into this cell */
    public final void setFromState(Block src) {
        this.state = src.getType();
        // Any type of 15 or more is stored as 6.
        if (this.state >= 15) this.state = 6;
        this.flags = src.flags;
    }

    /** Copies Puyo type and color from CellData */
    public final void setFromData(CellData src) {
        // Only the low five bits of kind are used, so 0..31, and 15 or more then becomes 6.
        this.state = src.kind & 0x1F;
        if (this.state >= 15) this.state = 6;
        this.flags = src.color;
    }

    @Override
    protected final boolean isConnectable() {
        return this.extra < 104;
    }

    @Override
    protected final boolean isMovable() {
        // The neighbor at index 1 must be set, or this throws.
        return this.neighbors[1].isConnectable();
    }

    public final void reset2() {
        super.reset();
        this.counter = 0;
    }
}
