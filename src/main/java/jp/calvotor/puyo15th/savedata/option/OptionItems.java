package jp.calvotor.puyo15th.savedata.option;

/**
 * Option values by item id; snapshot() and restore() bracket an edit.
 */
public interface OptionItems {
   void snapshot();

   void resetItem(int itemId);

   void setItem(int itemId, int value, boolean apply);

   int getItem(int itemId);

   /** getItem under the name the options renderer calls it. */
   default int pickIndex(int itemId) {
      return getItem(itemId);
   }

   void restore();

   void load();

   void nextItem(int itemId);

   void save();

   void previousItem(int itemId);
}
