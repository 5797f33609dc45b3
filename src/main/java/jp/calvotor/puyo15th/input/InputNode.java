package jp.calvotor.puyo15th.input;

/**
 * InputRepeater treats a poll result whose low 16 bits are zero as idle.
 */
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
}
