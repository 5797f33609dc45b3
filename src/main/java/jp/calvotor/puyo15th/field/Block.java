/*
 * Holds one field cell whose state keeps a type in its low five bits and a mark in bit 128. Its
 * flags keep same-state links to the left (1), right (2), top (4) and bottom (8) neighbours.
 * checkConnections sets these links on both cells of each matching pair, and propagateFlags
 * removes them again from both sides. setNeighbors must come first, since checkConnections reads
 * all four neighbours without a null check.
 */
package jp.calvotor.puyo15th.field;

public abstract class Block {

	protected int state;
	public int flags;
	public int extra;

	// neighbors[0]: left
	// neighbors[1]: right
	// neighbors[2]: top
	// neighbors[3]: bottom
	public final Block[] neighbors = new Block[4];

	//===============================================================

	public Block() {
		super();
	}

	//---------------------------------------------------------------

	public final void setState(int state) {
		this.state = state;
	}

	public final void setNeighbors(Block left, Block right, Block top, Block bottom) {
		this.neighbors[0] = left;
		this.neighbors[1] = right;
		this.neighbors[2] = top;
		this.neighbors[3] = bottom;
	}

	public final int getState() {
		return state;
	}

	public final int getType() {
		// Masks off the mark and any other high bits, so state 0x85 (marked, type 5) gives 5.
		return state & 31;
	}

	//---------------------------------------------------------------

	protected final void reset() {
		state = 0;
		flags = 0;
		extra = 0;
	}

	protected abstract boolean isConnectable();

	protected abstract boolean isMovable();

	//---------------------------------------------------------------

	public final void setMark() {
		state |= 128;
	}

	public final void clearMark() {
		// 128 ^ -1 equals ~128, so only the mark bit is cleared.
		state &= 128 ^ -1;
	}

	/**
	 * Drops each link from the other side, so a right link (2) clears the right neighbour's left
	 * bit (1), and so on; then this cell's own flags are zeroed.
	 */
	public final void propagateFlags() {
		if ((this.flags & 2) != 0 && neighbors[1] != null) {
			neighbors[1].clearFlags(1);
		}
		if ((this.flags & 1) != 0 && neighbors[0] != null) {
			neighbors[0].clearFlags(2);
		}
		if ((this.flags & 8) != 0 && neighbors[3] != null) {
			neighbors[3].clearFlags(4);
		}
		if ((this.flags & 4) != 0 && neighbors[2] != null) {
			neighbors[2].clearFlags(8);
		}
		this.flags = 0;
	}

	public final void checkConnections() {
		// Only connectable cells with state 1..5 are checked; a marked cell has state above 128,
		// so it is skipped.
		if (!(state > 5 || state == 0 || !isConnectable())) {
			flags = 0;
			//右
			if (state == neighbors[1].state && isMovable()) {
				setFlags(2);
				neighbors[1].setFlags(1);
			}
			//左
			if (state == neighbors[0].state) {
				setFlags(1);
				neighbors[0].setFlags(2);
			}
			//下
			if (state == neighbors[3].state) {
				setFlags(8);
				neighbors[3].setFlags(4);
			}
			//上
			if (state == neighbors[2].state) {
				setFlags(4);
				neighbors[2].setFlags(8);
			}
		}
	}

	public final void setFlags(int v) {
		flags |= v;
	}

	public final void clearFlags(int v) {
		flags &= v ^ -1;
	}

}
