/*
 * Source polled by InputRepeater for a confirm button, repeat permission, readiness and a
 * direction per axis.
 */
package jp.calvotor.puyo15th.input;

public interface InputDevice {
   boolean isReady();

   boolean isConfirmHeld();

   boolean allowsRepeat();

   int getHorizontal();

   int getVertical();
}
