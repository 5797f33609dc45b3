/*
 * Holds eight option settings as bytes and applies their side effects: item 0 drives sound muting
 * and background music, item 1 the notifier, and item 7 mirrors the inverse of the needs-push
 * preference. Settings persist in GameContext.dataBuffers[1] as a 12-byte record, the values then
 * four reserved bytes. snapshot copies the current values to a backup that restore re-applies, and
 * nextItem and previousItem step a value cyclically. Construction applies the defaults, so
 * GameContext.resourceLoader and GameContext.notifier must exist first.
 */
package jp.calvotor.puyo15th.savedata.option;

import android.content.Context;

import java.io.IOException;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.prefs.AppPreferences;
import jp.calvotor.puyo15th.base_d.android.DBaseForAndroid;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.util.serial.SerialEntity;
import jp.calvotor.puyo15th.util.serial.SerialInputStream;
import jp.calvotor.puyo15th.util.serial.SerialOutputStream;
import jp.calvotor.puyo15th.util.serial.Serializer;

public final class OptionData implements SerialEntity, OptionItems {
   /**
    * Number of choices per item; the value of item i ranges over 0 to ITEM_MAX[i]-1.
    */
   private static final int[] ITEM_MAX = new int[]{2, 2, 4, 3, 2, 7, 2, 2};
   private static final int[] DEFAULT_VALUES = new int[]{1, 0, 0, 0, 0, 0, 1, 1};
   private final byte[] values = new byte[8];
   private final byte[] backup = new byte[8];
   private final byte[] reserved = new byte[4];
   /**
    * Per-item, per-choice marks; nextItem and previousItem skip any marked choice other than 0.
    */
   private boolean[][] usedFlags = new boolean[8][];

   public OptionData() {
      for (int i = 0; i < this.usedFlags.length; i++) {
         this.usedFlags[i] = new boolean[ITEM_MAX[i]];
      }

      this.setDefaults();
   }

   private void applyItem(int itemId, boolean fromUi) {
      switch (itemId) {
         case 0:
            this.applyFirstOption();
            if (this.getItem(0) == 0) {
               GameContext.resourceLoader.getVoiceResourceLoader().stopBgm();
            } else if (fromUi) {
               GameContext.resourceLoader.getVoiceResourceLoader().playBgm(1);
            }
            break;
         case 1:
            this.applySecondOption();
            break;
         // 8 is not a real item; it applies items 0 and 1 together without starting music. Ids 2
         // to 7 trigger no side effect here.
         case 8:
            // applies every option after the data was read
            this.applyFirstOption();
            if (this.getItem(0) == 0) {
               GameContext.resourceLoader.getVoiceResourceLoader().stopBgm();
            }

            this.applySecondOption();
      }
   }

   private void setDefaults() {
      for (int i = 0; i < 8; i++) {
         this.setItem(i, DEFAULT_VALUES[i], false);
      }
   }

   private void applyFirstOption() {
      int value = this.getItem(0);
      GameContext.resourceLoader.getVoiceResourceLoader().setMute(value);
   }

   private void applySecondOption() {
      int value = this.getItem(1);
      GameContext.notifier.setActive(value == 0);
   }

   @Override
   public final void snapshot() {
      for (int i = 0; i < 8; i++) {
         if (i == 7) {
            // Item 7 is refreshed from the preference before the backup is taken (1 when
            // needs-push is false), so restore puts back the preference's current state.
            this.values[i] = (byte)(AppPreferences.getNeedsPush((DBaseForAndroid)GameContext.baseActivity) ? 0 : 1);
         }

         this.backup[i] = this.values[i];
      }
   }

   @Override
   public final void resetItem(int itemId) {
      this.setItem(itemId, DEFAULT_VALUES[itemId], true);
   }

   @Override
   public final void setItem(int itemId, int value, boolean fromUi) {
      if (DebugLog.enabled) {
         DebugLog.noop();
         new StringBuilder("OptionData#set(int,int) ItemId is out of bounds, (id,value) = (").append(itemId).append(",")
               .append(value).append(")");
         DebugLog.noop();
      }

      this.values[itemId] = (byte)value;
      this.applyItem(itemId, fromUi);
   }

   @Override
   public final void readFrom(SerialInputStream input) throws IOException {
      input.read(this.values);
      input.read(this.reserved);
      this.applyItem(8, false);
   }

   @Override
   public final void writeTo(SerialOutputStream output) throws IOException {
      output.write(this.values);
      output.write(this.reserved);
   }

   @Override
   public final int getItem(int itemId) {
      if (DebugLog.enabled) {
         DebugLog.noop();
      }

      return this.values[itemId] & 255;
   }

   @Override
   public final void restore() {
      for (int i = 0; i < 8; i++) {
         this.setItem(i, this.backup[i], true);
      }
   }

   @Override
   public final void load() {
      byte[] data = GameContext.dataBuffers[1].read();
      if (data != null && data.length > 0) {
         Serializer.readFromBuffer(this, data);
         // The stored item 7 is replaced by the preference, so the preference wins when the two
         // disagree.
         this.values[7] = (byte)(!AppPreferences.getNeedsPush((DBaseForAndroid)GameContext.baseActivity) ? 1 : 0);
      } else {
         if (DebugLog.enabled) {
            DebugLog.logDelegate(this.getClass().getName() + "#load()", ": OptionData load failed!");
         }

         this.setDefaults();
         this.values[7] = (byte)(!AppPreferences.getNeedsPush((DBaseForAndroid)GameContext.baseActivity) ? 1 : 0);
         this.save();
      }
   }

   @Override
   public final void nextItem(int itemId) {
      if (DebugLog.enabled) {
         DebugLog.noop();
      }

      int current = this.getItem(itemId);
      int next = current;

      do {
         next++;
         // Wraps past the last choice to 0, and the loop stops at 0 even if 0 is marked: for item
         // 2, which has four choices, a value of 3 becomes 0.
         if (next >= ITEM_MAX[itemId]) {
            next = 0;
         }
      } while (this.usedFlags[itemId][next] && next != 0);

      this.setItem(itemId, next, true);
   }

   @Override
   public final void save() {
      Context context = (Context)GameContext.baseActivity;
      // Syncs the preference to item 7 before writing, only when they disagree: a value of 1
      // clears needs-push and a value of 0 sets it.
      if (AppPreferences.getNeedsPush(context) && this.values[7] == 1) {
         AppPreferences.setNeedsPush(context, false);
      } else if (!AppPreferences.getNeedsPush(context) && this.values[7] == 0) {
         AppPreferences.setNeedsPush(context, true);
      }

      byte[] buffer = new byte[12];
      if (Serializer.writeToBuffer(this, buffer)) {
         GameContext.dataBuffers[1].write(buffer);
      }
   }

   @Override
   public final void previousItem(int itemId) {
      if (DebugLog.enabled) {
         DebugLog.noop();
      }

      int current = this.getItem(itemId);
      int next = current;

      do {
         next--;
         if (next < 0) {
            // Stepping back from 0 wraps to the last choice; for example, item 5 goes from 0 to 6.
            next = ITEM_MAX[itemId] - 1;
         }
      } while (this.usedFlags[itemId][next] && next != 0);

      this.setItem(itemId, next, true);
   }
}
