/*
 * Holds one player's values for GameState, which uses the fields directly. reset restores no
 * character (-1), value 2, and zero counts, timer, flag and scores.
 */
package jp.calvotor.puyo15th.gamestate;

public final class PlayerSlot {
    int characterId;
    int value;
    int count;
    int timer;
    int flagged;
    int score;
    int prevScore;
    int scoreDelta;
    final GameState owner;

    public PlayerSlot(final GameState owner) {
        this.owner = owner;
    }

    public final void reset() {
        this.characterId = -1;
        this.value = 2;
        this.count = 0;
        this.timer = 0;
        this.flagged = 0;
        this.score = 0;
        this.prevScore = 0;
        this.scoreDelta = 0;
    }
}
