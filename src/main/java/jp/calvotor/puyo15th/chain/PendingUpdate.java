/*
 * Holds the maxima, flags and shift sum that BoardState.applyPush gathers and placeAt reads and
 * clears.
 */
package jp.calvotor.puyo15th.chain;

final class PendingUpdate {
    final BoardState owner;
    int maxX;
    int maxY;
    int maxZ;
    boolean hasLeft;
    boolean hasRight;
    boolean hasDrop;
    int shiftTotal;

    private PendingUpdate(BoardState owner) {
        this.owner = owner;
    }

    PendingUpdate(BoardState owner, byte marker) {
        this(owner);
    }
}
