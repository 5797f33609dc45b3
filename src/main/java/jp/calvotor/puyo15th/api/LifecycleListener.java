/*
 * Callbacks a host invokes at lifecycle and focus points of the game.
 */
package jp.calvotor.puyo15th.api;

public interface LifecycleListener {

  void restart();

  void onFocusChanged(boolean hasFocus);

  void resume();

  void stop();

  void start();

  void onResume();
}
