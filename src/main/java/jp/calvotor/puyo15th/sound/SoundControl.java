package jp.calvotor.puyo15th.sound;

import jp.calvotor.puyo15th.api.Sequence;

/**
 * Sound operations for the game. Table setters take Object arrays that SoundControlImpl casts to
 * String arrays.
 */
public interface SoundControl extends Sequence {
   void setVolume(int soundId, int index);

   void setMixLevel(int soundId, int index, int level);

   void setBgmPair(int index, Object path, Object subPath, boolean loop);

   void setBgm(int index, Object path, boolean loop);

   void setVoiceTable(int group, Object[] paths, int[] priorities, long[] lengths);

   void setSeTable(Object[] paths, int[] priorities, int[] loops);

   boolean isSeActive(int id);

   void setPriority(int group, int index, int value);

   boolean isVoiceActive(int id);

   void playBgm(int index);

   void playSe(int index);

   /** playSe and playBgm under the names the scenes call them. */
   default void play(int index) { playSe(index); }

   default void playSound(int index) { playSe(index); }

   default void playCue(int index) { playSe(index); }

   default void playEffect(int index) { playSe(index); }

   default void playMusic(int index) { playBgm(index); }

   void playVoice(int level);

   void playDefaultSe();

   void setMute(int mode);

   void pause();

   void stopBgm();

   void flushCache();
}
