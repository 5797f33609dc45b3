/*
 * Cursor over a fixed number of positions that a scene polls, getting back a state code; configure
 * takes the count, start position, a mode, a repeat delay and the device. The default methods
 * forward the names scenes use to these members, so an implementer writes only the abstract ones.
 */
package jp.calvotor.puyo15th.input;

public interface InputNode {
   int poll(boolean isReset);

   void clear();

   void moveTo(int route);

   void configure(int positionCount, int position, int path, int repeatDelay, InputDevice device);

   void release();

   int getPosition();

   int getPreviousPosition();

   boolean hasChanged();

   int getPositionCount();

   // The names the scenes call the members above by.
   default int getIndex() { return getPosition(); }
   default int getCursor() { return getPosition(); }
   default int getCurrentIndex() { return getPosition(); }
   default int getPreviousIndex() { return getPreviousPosition(); }
   default int getPreviousCursor() { return getPreviousPosition(); }
   default int getCount() { return getPositionCount(); }
   default void setIndex(int route) { moveTo(route); }
   default void setCursor(int route) { moveTo(route); }
   default int update(boolean isReset) { return poll(isReset); }
   default void confirm() { release(); }
   default void dispose() { clear(); }
   default void reset() { clear(); }
}
