/*
 * Wraps one SoundPool stream as a two-step request. The static play copies a voice's settings into
 * params and zeroes the timers. prepare later calls play, which starts the stream with volumes
 * scaled to the device's music volume and records when it began. isPlaying then uses that start
 * time and the voice's length to report whether the sound is still running, and stop ends the
 * stream and drops any pending request.
 */
package jp.calvotor.puyo15th.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import jp.calvotor.puyo15th.debug.DebugLog;

class SoundChannel {
   final SoundManager engine;
   /**
    * Starts with sound id -1, so play refuses to start anything until a voice has been applied.
    */
   SoundVoice params;
   long playTime;
   long startTime;
   SoundPool pool;
   /**
    * A value above 0 is a live stream. 0 means nothing was started or SoundPool failed, and -1
    * means stopped. Both stop and play call pool.stop only for positive ids, and pool must be set
    * before either of them runs.
    */
   int playId;

   private SoundChannel(SoundManager manager) {
      this.engine = manager;
      this.params = new SoundVoice(manager, -1, -1, 0, 0, 0L);
      this.playTime = 0L;
      this.startTime = 0L;
   }

   SoundChannel(SoundManager manager, byte unused) {
      this(manager);
   }

   final void configure(int index, int soundId, float leftVolume, float rightVolume, int priority, int loop, float rate, long duration) {
      this.params.update(index, soundId, leftVolume, rightVolume, priority, loop, rate, true, duration);
      this.playTime = 0L;
      this.startTime = 0L;
   }

   void stop() {
      if (this.playId > 0) {
         this.pool.stop(this.playId);
      }
      this.params.clearPending();
      this.params.resetRequest();
      this.playId = -1;
      this.playTime = 0L;
      this.startTime = 0L;
   }

   void apply(SoundVoice voice) {
      this.configure(voice.slotIndex, voice.soundId, voice.volumeLeft, voice.volumeRight, voice.priority, voice.loopCount, voice.rate, voice.startTime);
   }

   boolean play(Context context, int maxVolume) {
      if (this.params.soundId == -1) {
         return false;
      }
      if (this.engine.isMuted()) {
         return false;
      }
      if (this.playId > 0) {
         this.pool.stop(this.playId);
      }
      // scale the channel volume by the current music stream volume
      int streamVolume = ((AudioManager) context.getSystemService("audio")).getStreamVolume(3);
      float leftVolume = this.params.volumeLeft;
      float volume = streamVolume;
      float max = maxVolume;
      // Example: stream volume 7, maxVolume 15 and channel volume 1.0 give 1.0 * 7 / 15, about
      // 0.47; the float division keeps the fraction.
      float rightVolume = this.params.volumeRight * volume / max;
      this.playId = this.pool.play(this.params.soundId, leftVolume * volume / max, rightVolume, this.params.priority, this.params.loopCount, this.params.rate);
      // On failure clearPending is skipped, so the request stays pending and the next prepare
      // tries the same sound again.
      if (this.playId == 0) {
         if (DebugLog.enabled) {
            DebugLog.error(SoundManager.SLOT_CLASS_NAME, "#playSe(): play() returned 0! (play failed)");
         }
         return false;
      }
      this.params.clearPending();
      this.params.resetRequest();
      // The voice's startTime serves as the play length. isPlaying compares it with a
      // System.nanoTime difference, so it counts in nanoseconds.
      this.playTime = this.params.startTime;
      this.startTime = System.nanoTime();
      if (DebugLog.enabled) {
         DebugLog.log("mPlayingTime:" + this.params.startTime);
      }
      return true;
   }

   boolean isPlaying() {
      // After stop, or before any play, both values are 0, so 0 < 0 gives false. With a length of
      // 500,000,000 this reports true for half a second.
      return System.nanoTime() - this.startTime < this.playTime;
   }

   static void stop(SoundChannel channel) {
      channel.stop();
   }

   /**
    * Only records the request; prepare, run from SoundManager.resume, plays it. A voice whose
    * asset failed to load is null and requests nothing.
    */
   static void play(SoundChannel channel, SoundVoice voice) {
      if (voice != null) {
         channel.apply(voice);
      }
   }

   static boolean isActive(SoundChannel channel) {
      return channel.isPlaying();
   }

   /**
    * Plays the recorded request, if any; play returns at once when none is pending.
    */
   static void prepare(SoundChannel channel, Context context, int maxVolume) {
      channel.play(context, maxVolume);
   }
}
