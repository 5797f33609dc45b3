package jp.calvotor.puyo15th.field;

/**
 * Fever and speed state of one player (PlayerData.speedParams). The fever gauge holds value out
 * of stepCount; phase is the value it starts from each round, and step is added each time an
 * offset lands outside fever. finished marks a full gauge, which starts the fever at the next
 * turn. startDelay is the fever time a fever starts with, and feverLevel sets the seed chain
 * (feverLevel + 3).
 */
public final class FeverState {
    public int feverLevel;
    public int phase;
    public int stepCount;
    public int value;
    public int step;
    public int bonus;
    public int active;
    public boolean finished;
    public int baseSpeed;
    public int speedStep;
    public int multiplier;
    public int startDelay;
    public int maxDelay;
    public int dropDelay;
    public int lockDelay;
    public int penalty;
    public ShuffleTable shuffle;
    final PlayerData owner;

    private FeverState(PlayerData owner) {
        this.owner = owner;
        this.shuffle = new ShuffleTable(this, (byte) 0);
        reset();
    }

    FeverState(PlayerData owner, byte unused) {
        this(owner);
    }

    public final void reset() {
        // A fever seed is feverLevel + 3 chains long, so the first fever drops a 5 chain.
        feverLevel = 2;
        phase = 0;
        stepCount = 0;
        value = 0;
        step = 1;
        bonus = 0;
        active = 0;
        finished = false;
        baseSpeed = 100;
        speedStep = 0;
        multiplier = 0;
        startDelay = 0;
        maxDelay = 0;
        dropDelay = 0;
        lockDelay = 0;
        penalty = 0;
        shuffle.reset();
    }

    /** Sets the gauge to its start value after phase changed. */
    public final void refresh() {
        value = phase;
        finished = stepCount > 0 && value >= stepCount;
    }

    /** Round start: the gauge takes its start value and begins to count offsets. */
    public final void advance() {
        refresh();
        active = 1;
        shuffle.shuffle();
    }

    /** After a fever the gauge starts again from its start value. */
    public final void resetGauge() {
        value = phase;
        finished = false;
    }

    /** Offsets still needed to fill the gauge. */
    public final int getRemaining() {
        return step == 0 ? 0 : (stepCount - value) / step;
    }

    /** How full the gauge is, in percent. */
    public final int getProgress() {
        return stepCount == 0 ? 0 : value * 100 / stepCount;
    }
}
