package jp.calvotor.puyo15th.sound;

import jp.calvotor.puyo15th.api.Sequence;

/**
 * Sound operations for the game. Table setters take Object arrays that SoundManager2 casts to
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

   void playVoice(int level);

   void playDefaultSe();

   void setMute(int mode);

   void pause();

   void stopBgm();

   void flushCache();
}
