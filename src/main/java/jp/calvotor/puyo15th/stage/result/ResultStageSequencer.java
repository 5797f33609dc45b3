package jp.calvotor.puyo15th.stage.result;

import jp.calvotor.puyo15th.sprite2.EncodedSprite;
import jp.calvotor.puyo15th.sprite.Sprite;

/**
 * Drives one board sprite over the handler's first registry. Frame 0 plays first, then frame 1.
 */
public final class ResultStageSequencer {
    private EncodedSprite sequenceBoard;

    public ResultStageSequencer(ResultStageHandler handler) {
        this.sequenceBoard = new EncodedSprite();
        this.sequenceBoard.setSource(handler.resultSequencer[0]);
    }

    final void start(ResultStageHandler handler) {
        EncodedSprite board = this.sequenceBoard;
        board.reset();
        board.loadFrame(0);
        board.setVisible(true);
        board.setEnabled(true);
        Sprite layer = handler.layers[0];
        layer.reset();
        layer.add(board);
    }

    /**
     * Any frame other than 0 counts as done. When frame 0 finishes, this switches the board to
     * frame 1, so polling it changes state.
     */
    final boolean isDone() {
        EncodedSprite board = this.sequenceBoard;
        if (board.getCurrentIndex() != 0) {
            return true;
        }
        if (board.isDone()) {
            board.loadFrame(1);
            return true;
        }
        return false;
    }

    /**
     * True unless the board is on frame 1 and still running.
     */
    final boolean isReady() {
        EncodedSprite board = this.sequenceBoard;
        if (board.getCurrentIndex() != 1) {
            return true;
        }
        if (board.isDone()) {
            return true;
        }
        return false;
    }
}
