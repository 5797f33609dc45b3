/*
 * Implements SoundControl on top of a SoundManager and keeps its own copies of the sound tables so
 * they can be handed to the engine again. It stores one sound-effect table, three voice groups,
 * and thirteen music slots, each holding a main path, an optional second path and a loop flag.
 * Playback requests are dropped while the engine is muted, and currentBgm keeps playBgm from
 * restarting a track that is already playing. stop re-queues the effect table and reloads the
 * voices, then isFinished is polled until the queue drains.
 */
package jp.calvotor.puyo15th.sound;

import android.content.Context;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.stagedata.SoundIds;

public class SoundControlImpl implements SoundControl {
   private static final String TAG;
   private SoundManager engine;
   private String[][] voicePaths;
   private int[][] voicePriorities;
   private long[][] voiceLengths;
   private String[] seTable;
   private int[] sePriorities;
   private int[] seLoops;
   private String[][] bgmTable;
   private boolean[] bgmLoops;
   /**
    * Index of the last music slot started; it is -1 after construction or stopBgm, and reset and
    * update leave it unchanged.
    */
   private int currentBgm;

   static {
      TAG = "e";
   }

   public SoundControlImpl(Context context) {
      this.engine = new SoundManager(context);
      // Starting with a null table means stop logs an error instead of queueing, until a real
      // table is set.
      this.setSeTable((Object[])null, (int[])null, (int[])null);
      this.voicePaths = new String[3][];
      this.voicePriorities = new int[3][];
      this.voiceLengths = new long[3][];

      int i;
      for(i = 0; i < 3; ++i) {
         // Each null table releases that group, 0 to 2, in the engine.
         this.setVoiceTable(i, (Object[])null, (int[])null, (long[])null);
      }

      this.bgmTable = new String[13][];
      this.bgmLoops = new boolean[13];

      for(i = 0; i < 13; ++i) {
         this.bgmTable[i] = new String[2];
      }

      this.currentBgm = -1;
   }

   /**
    * Passes its flag straight to setMuted; setMute decides which mode sets it.
    */
   private void setEnabled(boolean enabled) {
      this.engine.setMuted(enabled);
   }

   @Override
   public final void start() {
      this.engine.resume();
   }

   @Override
   public final void setVolume(int soundId, int index) {
      this.engine.playEffect(soundId, index);
   }

   @Override
   public final void setMixLevel(int soundId, int index, int level) {
      this.engine.configureEffect(soundId, index, level);
   }

   @Override
   public final void setBgmPair(int index, Object path, Object subPath, boolean loop) {
      // A null path empties the slot and clears its loop flag, whatever subPath and loop hold.
      if (path == null) {
         this.bgmTable[index][0] = null;
         this.bgmTable[index][1] = null;
         this.bgmLoops[index] = false;
      } else {
         this.bgmTable[index][0] = (String)path;
         this.bgmTable[index][1] = (String)subPath;
         this.bgmLoops[index] = loop;
      }
   }

   @Override
   public final void setBgm(int index, Object path, boolean loop) {
      if (path == null) {
         this.bgmTable[index][0] = null;
         this.bgmTable[index][1] = null;
         this.bgmLoops[index] = false;
      } else {
         // setBgm always drops any second path left by an earlier setBgmPair.
         this.bgmTable[index][0] = (String)path;
         this.bgmTable[index][1] = null;
         this.bgmLoops[index] = loop;
      }
   }

   @Override
   public final void setVoiceTable(int group, Object[] paths, int[] priorities, long[] lengths) {
      if (paths == null) {
         this.voicePaths[group] = null;
         this.voicePriorities[group] = null;
         this.engine.releaseGroup(group);
      } else {
         if (DebugLog.enabled) {
            new StringBuilder("invalid size of voice table (path.length(=").append(paths.length)
                  .append(") != priority.length(=").append(priorities.length).append("))");
            DebugLog.reportError();
         }

         // The array object itself must have been created as a String array; an Object array that
         // merely holds strings fails this cast with a ClassCastException.
         this.voicePaths[group] = (String[])paths;
         this.voicePriorities[group] = priorities;
         this.voiceLengths[group] = lengths;
         this.engine.loadVoices(group, this.voicePaths[group], this.voicePriorities[group], this.voiceLengths[group]);
      }
   }

   @Override
   public final void setSeTable(Object[] paths, int[] priorities, int[] loops) {
      if (paths == null) {
         this.seTable = null;
         this.sePriorities = null;
         this.seLoops = null;
      } else {
         if (DebugLog.enabled) {
            new StringBuilder("invalid size of se table (path.length(=").append(paths.length)
                  .append(") != priority.length(=").append(priorities.length).append("))");
            DebugLog.reportError();
            new StringBuilder("invalid size of se table (path.length(=").append(paths.length).append(") != loop.length(=")
                  .append(loops.length).append("))");
            DebugLog.reportError();
         }

         this.seTable = (String[])paths;
         this.sePriorities = priorities;
         this.seLoops = loops;
         this.engine.loadEffects(this.seTable, this.sePriorities, this.seLoops);
      }
   }

   @Override
   public final boolean isSeActive(int id) {
      return this.engine.stopVoice(0, id);
   }

   @Override
   public final void update() {
      // Unlike reset, this pauses the engine first and passes false rather than true to stopMusic,
      // then does the same teardown.
      this.engine.pause();
      this.engine.stopMusic(false);
      this.engine.stopAllEffects();
      this.engine.resetVoices();
      this.engine.releaseEffects();
      this.engine.releaseAll();
   }

   @Override
   public final boolean isVoiceActive(int id) {
      return this.engine.stopVoice(2, id);
   }

   @Override
   public final void setPriority(int group, int index, int value) {
      this.engine.playVoice2(group, index, value);
   }

   @Override
   public final void stop() {
      if (this.seTable == null) {
         if (DebugLog.enabled) {
            DebugLog.error(TAG, "#resumeSe(): SE table is null!");
         }
      } else {
         this.engine.queueEffects(this.seTable, this.sePriorities, this.seLoops);
      }

      // Reloads voice groups 0 up to this engine count. voicePaths holds only three groups, so the
      // count must not exceed 3.
      int count = this.engine.activeVoiceCount;

      for(int i = 0; i < count; ++i) {
         if (this.voicePaths[i] == null) {
            if (DebugLog.enabled) {
               DebugLog.error(TAG, "#resumeVoice(): VOICE table is null!");
            }
         } else {
            this.engine.loadVoices(i, this.voicePaths[i], this.voicePriorities[i], this.voiceLengths[i]);
         }
      }

   }

   @Override
   public final void playBgm(int index) {
      if (!this.engine.isMuted()) {
         // Example: calling playBgm(4) twice while track 4 plays does nothing the second time.
         // After stopBgm sets -1, or once the music has ended, the same call starts it again.
         // While muted, currentBgm is not updated.
         if (this.currentBgm != index || !this.engine.isMusicPlaying()) {
            this.currentBgm = index;
            if (this.bgmTable[index][1] != null) {
               this.engine.playMusic(this.bgmTable[index][0], this.bgmTable[index][1], this.bgmLoops[index]);
            } else {
               this.engine.playMusic(this.bgmTable[index][0], (String)null, this.bgmLoops[index]);
            }
         }
      }
   }

   @Override
   public final void playSe(int index) {
      if (!this.engine.isMuted()) {
         // Looks up the engine sound id for this slot in SoundIds.seIds, so index must lie within
         // that array.
         this.setVolume(SoundIds.seIds[index], index);
      }
   }

   @Override
   public final boolean isFinished() {
      // Meant to be polled. Each call while effects are still queued loads one more and returns
      // false; once the queue is empty it advances the music and returns true.
      if (!this.engine.hasQueuedEffects()) {
         this.engine.advanceMusic();
         return true;
      } else {
         this.engine.loadNextQueued();
         return false;
      }
   }

   @Override
   public final void reset() {
      this.engine.stopMusic(true);
      this.engine.stopAllEffects();
      this.engine.resetVoices();
      this.engine.releaseEffects();
      this.engine.releaseAll();
   }

   @Override
   public final void playVoice(int level) {
      if (!this.engine.isMuted()) {
         // Always uses effect slot 17; only the level changes between calls.
         this.setMixLevel(SoundIds.seIds[17], 17, level);
      }
   }

   @Override
   public final void playDefaultSe() {
      this.setPriority(0, 1, 0);
   }

   @Override
   public final void setMute(int mode) {
      // Mode 0 passes true to setMuted, so 0 mutes and any other value unmutes.
      this.setEnabled(mode == 0);
   }

   @Override
   public final void pause() {
      this.stopBgm();
      this.engine.stopAllEffects();
      this.engine.resetVoices();
   }

   @Override
   public final void stopBgm() {
      // Resetting currentBgm lets the next playBgm restart even the same slot.
      this.engine.stopMusic(true);
      this.currentBgm = -1;
   }

   @Override
   public final void flushCache() {
      // Stops effects only; the tables, music and voices are left as they are.
      this.engine.stopAllEffects();
   }
}
