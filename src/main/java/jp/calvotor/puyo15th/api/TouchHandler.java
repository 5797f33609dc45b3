/*
 * Callback that receives a touch's type and integer position and returns a boolean.
 */
package jp.calvotor.puyo15th.api;

public interface TouchHandler {
  boolean onTouch(int type, int x, int y);
}
