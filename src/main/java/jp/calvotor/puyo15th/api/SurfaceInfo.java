/*
 * Contract for reading and setting a surface's size, color depth and refresh rate.
 */
package jp.calvotor.puyo15th.api;

public interface SurfaceInfo {
  int getSurfaceWidth();

  int getSurfaceHeight();

  void setSurfaceSize(int width, int height, int dpi);

  int getColorDepth();

  int getRefreshRate();
}
