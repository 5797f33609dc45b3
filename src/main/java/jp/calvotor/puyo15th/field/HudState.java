package jp.calvotor.puyo15th.field;

/**
 * What one player's HUD shows around a chain: whether the player's panel is shown after the round
 * and whether the current chain's attack has been shown.
 */
public final class HudState {
    public boolean visible;
    public boolean chainShown;
    final PlayerData owner;

    public HudState(PlayerData owner) {
        this.owner = owner;
        this.visible = true;
    }

    public final void show() {
        visible = true;
    }

    public final void hide() {
        visible = false;
    }

    public final void reset() {
        chainShown = false;
    }

    public final void finishChain() {
        chainShown = true;
    }
}
