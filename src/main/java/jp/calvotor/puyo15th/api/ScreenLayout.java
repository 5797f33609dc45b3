package jp.calvotor.puyo15th.api;

/**
 * Screen layout interface.
 */
public interface ScreenLayout {
  /**
   * GameCallbacks calls this once, after the surface size has been set.
   */
  void applyLayout();

  float getScale(int flag);
}
