/*
 * Holds one player's cursor values, which PlayerState reads, presets and steps. position is mapped
 * through toPieceKind, and toValue folds kind 22 back to 15.
 */
package jp.calvotor.puyo15th.field;

public final class PieceCursor
{
    public int kind;
    public int count;
    public int sequence;
    public int index;
    public int nextIndex;
    public int position;
    final PlayerState owner;
    public PieceCursor(PlayerState playerState)
    {
        this.owner = playerState;
    }
    /**
     * Keeps 15 and below unchanged, maps 16 to 22, shifts 17 to 22 down by one and maps 23 or more
     * to 25. For example, 16 gives 22 and 20 gives 19.
     */
    static int toPieceKind(int typeAt)
    {
        if (typeAt <= 15)
        {
            return typeAt;
        }
        if (typeAt == 16)
        {
            return 22;
        }
        if (typeAt < 23)
        {
            return typeAt - 1;
        }
        return 25;
    }
    static int toValue(int pieceKind)
    {
        if (pieceKind == 22)
        {
            return 15;
        }
        return pieceKind;
    }
    public final int getCurrent()
    {
        return toPieceKind(this.position);
    }
    public final int getCurrentValue()
    {
        return toValue(toPieceKind(this.position));
    }
}
