package jp.calvotor.puyo15th.api;

/**
 * Callbacks the framework base forwards to the game; GameCallbacks implements them.
 */
public interface LifecycleListener {

  void onStart();

  void onFocusChanged(boolean hasFocus);

  void onInit();

  void onShowMenu();

  void onPause();

  void onResume();
}
