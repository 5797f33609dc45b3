package jp.calvotor.puyo15th.sound;

/**
 * Playback parameters of one loaded sound. The constructor sets full volume and normal rate.
 */
final class SoundVoice
{
    final SoundManager owner;
    int slotIndex;
    int soundId;
    float volumeLeft;
    float volumeRight;
    int priority;
    int loopCount;
    float rate;
    long startTime;

    public SoundVoice(SoundManager owner, int slotIndex, int soundId, int priority, int loopCount, long startTime)
    {
        this.owner = owner;
        update(slotIndex, soundId, 1.0F, 1.0F, priority, loopCount, 1.0F, false, startTime);
    }

    public final void update(int slotIndex, int soundId, float volumeLeft, float volumeRight, int priority, int loopCount, float rate, boolean isHiPriorityTwin, long startTime)
    {
        // With isHiPriorityTwin set, a priority lower than the stored one leaves every field
        // unchanged, unless soundId is -1.
        if ((this.soundId != -1) && (isHiPriorityTwin) && (priority < this.priority))
        {
            return;
        }

        this.slotIndex = slotIndex;
        this.soundId = soundId;
        this.volumeLeft = volumeLeft;
        this.volumeRight = volumeRight;
        this.priority = priority;
        this.loopCount = loopCount;
        this.rate = rate;
        this.startTime = startTime;
    }

    /**
     * Played or stopped: the slot and priority return to their empty values, so the next request
     * is not held back by this one's priority.
     */
    final void clearPending()
    {
        this.slotIndex = -1;
        this.priority = 0;
    }

    /** No sound requested; the channel's play does nothing until the next configure. */
    final void resetRequest()
    {
        this.soundId = -1;
    }
}
