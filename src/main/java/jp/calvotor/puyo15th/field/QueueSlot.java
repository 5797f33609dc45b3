/*
 * Holds a value and index pair belonging to one PuyoThinkData owner.
 */
package jp.calvotor.puyo15th.field;

final class QueueSlot
{
    public int value;
    public int index;
    final PuyoThinkData owner;
    QueueSlot(PuyoThinkData puyoThinkData)
    {
        this.owner = puyoThinkData;
    }
}
