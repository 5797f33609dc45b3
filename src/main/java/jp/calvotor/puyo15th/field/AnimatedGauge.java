/*
 * Keeps a gauge value that eases toward a target on each update, and a phase that speed advances
 * on each update to feed getWave's cosine. init leaves step at 0, so value holds still until
 * setTarget or computeTarget derives one. PlayerData calls init on reset and in level 6 setup.
 */
package jp.calvotor.puyo15th.field;

import jp.calvotor.puyo15th.stage.PresetSix;
import jp.calvotor.puyo15th.math.SinTable;

public final class AnimatedGauge {
    private int value;
    private int target;
    private int step;
    private int speed;
    private int scale;
    private int phase;
    final PlayerData owner;

    private AnimatedGauge(PlayerData owner) {
        this.owner = owner;
    }

    AnimatedGauge(PlayerData owner, byte unused) {
        this(owner);
    }

    public final int getValue() {
        return this.value;
    }

    public final void setTarget(int arg0) {
        this.scale = arg0;
        computeTarget(PresetSix.timings[0][1]);
    }

    public final void init(int value, int target, int speed, int scale) {
        this.value = value;
        this.target = target;
        this.step = 0;
        this.speed = speed;
        this.scale = scale;
        this.phase = 2048;
    }

    public final int getWave() {
        return SinTable.cos(this.phase) << 1 >> 4;
    }

    /**
     * Target is arg0 scaled by scale percent, and step is one eighth of the gap. Example: arg0
     * 600, scale 50 and value 100 give target 300 and step 25. A gap under 8 truncates step to 0.
     */
    public final void computeTarget(int arg0) {
        this.target = (arg0 * this.scale) / 100;
        this.step = (this.target - this.value) / 8;
    }

    // Moves value toward target by step without overshooting, capped at 1200.
    public final void update() {
        this.phase += this.speed;
        if (this.value < this.target) {
            this.value += this.step;
            if (this.target < this.value) {
                this.value = this.target;
            }
        }
        if (this.value > this.target) {
            this.value += this.step;
            if (this.target > this.value) {
                this.value = this.target;
            }
        }
        if (this.value > 1200) {
            this.value = 1200;
        }
    }

    public final void setSpeed(int value) {
        this.speed = value;
    }
}
