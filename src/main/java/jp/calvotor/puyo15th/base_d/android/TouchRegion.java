/*
 * Rectangle in region units with an optional handler; dispatchTouch forwards a touch when a
 * handler is set and ignores its result.
 */
package jp.calvotor.puyo15th.base_d.android;

import jp.calvotor.puyo15th.api.TouchHandler;

public class TouchRegion {
  /**
   * Protected, so TouchTracker.isInsideRegion in the same package can read the bounds.
   */
  protected int left = 0;
  protected int top = 0;
  protected int width = 0;
  protected int height = 0;
  protected TouchHandler listener;

  public TouchRegion(int left, int top, int width, int height, TouchHandler listener) {
    this.left = left;
    this.top = top;
    this.width = width;
    this.height = height;
    this.listener = listener;
  }

  public final void dispatchTouch(int id, int x, int y) {
    if (this.listener != null) {
      this.listener.onTouch(id, x, y);
    }
  }
}
