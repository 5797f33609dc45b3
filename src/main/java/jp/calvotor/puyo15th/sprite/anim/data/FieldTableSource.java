/*
 * Serves FrameTable constants for each accessor. Only getBoardStateTableA varies, picking its
 * table from GameContext.gameStateA on each call.
 */
package jp.calvotor.puyo15th.sprite.anim.data;

import jp.calvotor.puyo15th.app.context.GameContext;

/**
 * Frame table source; the first board state table depends on the current game state.
 */
public final class FieldTableSource implements FrameTable
{
    @Override public final int[] getIdleIndexPair()        { return FrameTable.pairIndexAlt; }
    @Override public final int[] getTurnIndexPair()        { return FrameTable.indexPairA; }

    @Override
    public final int[][][] getPlayerStateTables()
    {
        return FrameTable.playerStateTableD;
    }

    @Override
    public final int[][][] getBoardStateTableA()
    {
        // The state is read on every call with no caching, so callers get stateTableC while
        // gameStateA is active and stateTableD otherwise.
        if (GameContext.gameStateA.isActive())
            return FrameTable.stateTableC;
        else
            return FrameTable.stateTableD;
    }

    @Override public final int[][][] getBoardStateTableB() { return FrameTable.cursorStateTableA; }
    @Override public final int[][] getFrameRows()          { return FrameTable.frameRowsA; }
}
