/*
 * Mixes three kinds of sound. Short effects play on three channels that share one SoundPool.
 * Voices are held in three groups of three channels, each group with its own SoundPool. Music
 * streams through a MusicPlayer. Assets are opened by path from the app's assets, either all at
 * once or, for effects, one per loadNextQueued call after queueEffects. pause stops music and sets
 * suspended; resume finishes any stop retry, applies completions reported through onCompletion,
 * and restarts music and channels. playEffect, playVoice2, playMusic and resume synchronize on
 * this object, while the load and release methods do not.
 */
package jp.calvotor.puyo15th.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.IOException;

import jp.calvotor.puyo15th.debug.DebugLog;

class SoundManager
        implements MediaPlayer.OnCompletionListener
{
    private static final String LOG_TAG = "jp.calvotor.puyo15th.i.f.a";

    private SoundChannel[] effectSlots;

    private SoundChannel[][] voiceSlots;

    private SoundPool effectPool;

    private SoundPool[] voicePools;

    /**
     * Per-effect defaults indexed by effect number; an entry stays null while its asset is still
     * queued or after its load failed.
     */
    private SoundVoice[] effectVoices;

    private int queueIndex;

    private String[] queueNames;

    private int[] queuePriorities;

    private int[] queueLoops;

    private boolean queueing;

    private boolean muted;

    private final Context context;

    private MusicPlayer music = new MusicPlayer(this, this);
    private final int maxVolume;
    private boolean suspended;
    /**
     * Number of voice groups; the constructor sets it to 3, and it bounds every loop over
     * voiceSlots.
     */
    int activeVoiceCount = 0;

    /**
     * Loaded voices per group, indexed by voice number; null until loadVoices runs for that group.
     */
    private SoundVoice[][] voiceGroups;

    static final String SLOT_CLASS_NAME = SoundChannel.class.getName();

    SoundManager(Context context)
    {
        this.context = context;

        this.effectSlots = new SoundChannel[3];

        for (int i = 0; i < this.effectSlots.length; i++)
        {
            this.effectSlots[i] = new SoundChannel(this, (byte) 0);
        }

        this.voiceSlots = new SoundChannel[3][];
        this.voicePools = new SoundPool[3];
        this.voiceGroups = new SoundVoice[3][];
        this.activeVoiceCount = 3;

        for (int group = 0; group < this.activeVoiceCount; group++)
        {
            int slots = 3;
            this.voiceSlots[group] = new SoundChannel[slots];

            for (int i = 0; i < this.voiceSlots[group].length; i++)
            {
                this.voiceSlots[group][i] = new SoundChannel(this, (byte) 0);
            }
        }

        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Read once here and handed to each channel's prepare on resume.
        this.maxVolume = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    final synchronized void advanceMusic()
    {
        music.advanceQueue();
    }

    /**
     * Channels are stopped before the pool is released, then detached from it. A group with no
     * pool returns at once, so repeated calls do nothing.
     */
    public final void releaseGroup(int group)
    {
        if (this.voicePools[group] == null)
        {
            return;
        }

        for (int i = 0; i < this.voiceSlots[group].length; i++)
        {
            SoundChannel.stop(this.voiceSlots[group][i]);
        }

        this.voicePools[group].release();
        this.voicePools[group] = null;

        for (int i = 0; i < this.voiceSlots[group].length; i++)
        {
            this.voiceSlots[group][i].pool = null;
        }

        this.voiceGroups[group] = null;
    }

    final synchronized void playEffect(int slot, int effect)
    {
        SoundChannel.play(this.effectSlots[slot], this.effectVoices[effect]);
    }

    /**
     * Copies the effect's stored sound id, volumes, loop count, rate and start time into the
     * channel, with the caller's priority replacing the stored one. Effects that are not loaded
     * yet are skipped.
     */
    final synchronized void configureEffect(int slot, int effect, int priority)
    {
        if (this.effectVoices[effect] == null)
        {
            return;
        }

        this.effectSlots[slot].configure(effect, this.effectVoices[effect].soundId,
                this.effectVoices[effect].volumeLeft, this.effectVoices[effect].volumeRight, priority,
                this.effectVoices[effect].loopCount, this.effectVoices[effect].rate,
                this.effectVoices[effect].startTime);
    }

    public final void loadVoices(int group, String[] names, int[] priorities, long[] startTimes)
    {
        // Throws before any pool is touched when the group has no channel array.
        if (this.voiceSlots[group] == null)
        {
            throw new SoundException(SoundManager.class.getSimpleName() + "#loadVoiceData(String[],int[])");
        }

        // priorities and startTimes are indexed in step with names, so both must be at least as
        // long.
        int voices = names.length;

        if (this.voicePools[group] != null)
        {
            this.voicePools[group].release();
        }

        this.voicePools[group] = new SoundPool(voices, 3, 0);

        for (int i = 0; i < this.voiceSlots[group].length; i++)
        {
            this.voiceSlots[group][i].pool = this.voicePools[group];
        }

        this.voiceGroups[group] = new SoundVoice[voices];

        for (int i = 0; i < voices; i++)
        {
            try
            {
                AssetManager am = this.context.getAssets();
                AssetFileDescriptor afd = am.openFd(names[i]);
                int soundId = this.voicePools[group].load(afd, 1);

                // Voices are stored with loop count 0. A file that fails to open leaves a null
                // entry, and the remaining files still load.
                this.voiceGroups[group][i] = new SoundVoice(this, i, soundId, priorities[i], 0, startTimes[i]);

                afd.close();
            }
            catch (IOException e)
            {
                if (DebugLog.DEBUG_ENABLED)
                {
                    DebugLog.logError(LOG_TAG, e);
                }
            }
        }
    }

    final synchronized void playMusic(String path, String key, boolean keepPosition)
    {
        // A request equal to the pending reservation is ignored.
        if (music.isSameNext(path, key))
        {
            return;
        }

        // A running track is stopped with its reservation cleared before the new one is recorded;
        // startPlayback in resume then starts it.
        if (music.playMode != 0)
        {
            stopMusic(true);
        }

        music.setNext(path, key, keepPosition);
    }

    final void stopMusic(boolean clearReservation)
    {
        music.stop2(clearReservation);
    }

    /**
     * Replaces the effect pool and loads every effect now; queueEffects does the same setup but
     * leaves the loading to loadNextQueued.
     */
    public final void loadEffects(String[] names, int[] priorities, int[] loopCounts)
    {
        int effects = names.length;

        if (this.effectPool != null)
        {
            this.effectPool.release();
        }

        this.effectPool = new SoundPool(effects, 3, 0);

        for (int i = 0; i < this.effectSlots.length; i++)
        {
            this.effectSlots[i].pool = this.effectPool;
        }

        this.effectVoices = new SoundVoice[effects];

        for (int i = 0; i < effects; i++)
        {
            try
            {
                AssetManager am = this.context.getAssets();
                AssetFileDescriptor afd = am.openFd(names[i]);
                int soundId = this.effectPool.load(afd, 1);
                this.effectVoices[i] = new SoundVoice(this, i, soundId, priorities[i], loopCounts[i], 0L);
                afd.close();
            }
            catch (IOException e)
            {
                if (DebugLog.DEBUG_ENABLED)
                {
                    DebugLog.logError(LOG_TAG, e);
                }
            }
        }
    }

    final void stopAllEffects()
    {
        for (int i = 0; i < this.effectSlots.length; i++)
        {
            SoundChannel.stop(this.effectSlots[i]);
        }
    }

    final synchronized void playVoice2(int group, int slot, int voice)
    {
        if (this.voiceSlots[group] == null)
        {
            throw new SoundException(SoundManager.class.getSimpleName() + "#playVoice(int,int)");
        }

        SoundChannel.play(this.voiceSlots[group][slot], this.voiceGroups[group][voice]);
    }

    /**
     * Only a change of state acts. Muting and unmuting both stop every effect and voice channel,
     * and music is left as it is.
     */
    public final synchronized void setMuted(boolean muted)
    {
        if (this.muted == muted)
        {
            return;
        }

        this.muted = muted;
        stopAllEffects();
        resetVoices();
    }

    /**
     * The arrays are kept by reference and read later by loadNextQueued, so changes made to them
     * during queueing affect what gets loaded.
     */
    public final void queueEffects(String[] names, int[] priorities, int[] loopCounts)
    {
        this.queueNames = names;
        this.queuePriorities = priorities;
        this.queueLoops = loopCounts;

        int effects = names.length;

        if (this.effectPool != null)
        {
            this.effectPool.release();
        }

        this.effectPool = new SoundPool(effects, 3, 0);

        for (int i = 0; i < this.effectSlots.length; i++)
        {
            this.effectSlots[i].pool = this.effectPool;
        }

        this.effectVoices = new SoundVoice[effects];

        this.queueIndex = 0;
        this.queueing = true;
    }

    /**
     * Returns SoundChannel.isActive for the slot, or false when the group has no channel array;
     * nothing is stopped here.
     */
    public final synchronized boolean stopVoice(int group, int slot)
    {
        if (this.voiceSlots[group] == null)
        {
            return false;
        }

        return SoundChannel.isActive(this.voiceSlots[group][slot]);
    }

    final void resetVoices()
    {
        for (int group = 0; group < this.activeVoiceCount; group++)
        {
            if (this.voiceSlots[group] == null)
            {
                continue;
            }

            for (int i = 0; i < this.voiceSlots[group].length; i++)
            {
                if (this.voiceSlots[group] == null)
                {
                    continue;
                }

                SoundChannel.stop(this.voiceSlots[group][i]);
            }
        }
    }

    public final synchronized boolean isMuted()
    {
        return this.muted;
    }

    /**
     * Music stops without clearing its reservation, so a looping track or one with a follow-on
     * path can restart. suspended then makes the next resume skip restarting.
     */
    public final void pause()
    {
        stopMusic(false);
        this.suspended = true;
    }

    public final synchronized void resume()
    {
        // While a stop is still being retried, resume does nothing else; each call is one more
        // attempt.
        if (!music.retryStop()) return;
        music.applyPending();

        // Right after pause this block is skipped and only suspended is cleared; playback and
        // channel preparation run on a later call.
        if (!this.suspended)
        {
            music.startPlayback(this.context);

            for (int i = 0; i < this.effectSlots.length; i++)
            {
                SoundChannel.prepare(this.effectSlots[i], this.context, this.maxVolume);
            }

            for (int group = 0; group < this.activeVoiceCount; group++)
            {
                if (this.voiceSlots[group] == null)
                {
                    continue;
                }

                for (int i = 0; i < this.voiceSlots[group].length; i++)
                {
                    SoundChannel.prepare(this.voiceSlots[group][i], this.context, this.maxVolume);
                }
            }
        }

        this.suspended = false;
    }

    /**
     * True from a successful startPlayback until stop2 or applyPending sets playMode back to 0.
     */
    final boolean isMusicPlaying()
    {
        return music.playMode == 1;
    }

    // Loads one queued effect per call.
    public final void loadNextQueued()
    {
        if (!this.queueing)
        {
            return;
        }

        int i = this.queueIndex;
        String[] queueNames = this.queueNames;
        int[] queuePriorities = this.queuePriorities;
        int[] queueLoops = this.queueLoops;
        int len = queueNames.length;

        if (this.queueing)
        {
            try
            {
                AssetManager am = this.context.getAssets();
                AssetFileDescriptor afd = am.openFd(queueNames[i]);
                int soundId = this.effectPool.load(afd, 1);
                this.effectVoices[i] = new SoundVoice(this, i, soundId, queuePriorities[i], queueLoops[i], 0L);
                afd.close();
            }
            catch (IOException e)
            {
                if (DebugLog.DEBUG_ENABLED)
                {
                    DebugLog.logError(LOG_TAG, e);
                }
            }

            // The index advances even when a load fails. Example: three names need three calls,
            // and the third leaves queueIndex at 3, which ends queueing.
            this.queueIndex += 1;

            if (this.queueIndex >= len)
            {
                this.queueing = false;
            }
        }
    }

    public final boolean hasQueuedEffects()
    {
        return this.queueing;
    }

    public final void releaseEffects()
    {
        if (this.effectPool == null)
        {
            return;
        }

        for (int i = 0; i < this.effectSlots.length; i++)
        {
            SoundChannel.stop(this.effectSlots[i]);
        }

        this.effectPool.release();
        this.effectPool = null;

        for (int i = 0; i < this.effectSlots.length; i++)
        {
            this.effectSlots[i].pool = null;
        }

        this.effectVoices = null;
    }

    /**
     * Releases the voice groups only; effects need releaseEffects, and music is left as it is.
     */
    public final void releaseAll()
    {
        for (int group = 0; group < this.activeVoiceCount; group++)
            releaseGroup(group);
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        // Only completions of this manager's own non-looping player count; the next resume applies
        // the restart through applyPending.
        if ((mp.equals(music.player)) &&
                (!music.player.isLooping()))
        {
            music.requestRestart();
        }
    }
}
