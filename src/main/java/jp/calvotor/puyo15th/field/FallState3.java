/*
 * Holds a target and speed; level 5 setup sets speed 50 and target to a menu delay times 30.
 */
package jp.calvotor.puyo15th.field;

public final class FallState3 {
    public int target;
    public int speed;
    final PlayerData owner;

    public FallState3(PlayerData owner) {
        this.owner = owner;
    }

    public final void reset() {
        this.target = 0;
        this.speed = 0;
    }
}
