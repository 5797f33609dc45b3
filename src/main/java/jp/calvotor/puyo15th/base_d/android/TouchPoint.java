package jp.calvotor.puyo15th.base_d.android;

/**
 * TouchPoint class.
 */
public final class TouchPoint {
  /**
   * A point of all zeros counts as unset, so a touch at (0, 0) with pressure 0 reads as no touch.
   */
  private float coordA;
  private float coordB;
  private float coordC;

  /**
   * Constructor.
   */
  public TouchPoint() {
    this.reset();
  }

  /**
   * Copy the values of one point to another.
   *
   * @param from the source point.
   * @param to the target point.
   */
  public static void copyTo(TouchPoint from, TouchPoint to) {
    to.coordA = from.coordA;
    to.coordB = from.coordB;
    to.coordC = from.coordC;
  }

  /**
   * Copy from source point and reset source point's points.
   *
   * @param from the source point.
   * @param to the target point.
   */
  public static void moveTo(TouchPoint from, TouchPoint to) {
    // Copy first, then clear; the reverse order would copy zeros.
    copyTo(from, to);
    from.reset();
  }

  public final void reset() {
    this.coordA = 0.0f;
    this.coordB = 0.0f;
    this.coordC = 0.0f;
  }

  /**
   * @param a x
   * @param b y
   * @param c weight
   */
  public final void set(float a, float b, float c) {
    this.coordA = a;
    this.coordB = b;
    this.coordC = c;
  }

  /**
   * Whether this point lies inside the rectangle.
   *
   * @param x x
   * @param y y
   * @param w width
   * @param h height
   */
  public final boolean containsRect(float x, float y, float w, float h) {
    // Edges are inclusive on both sides.
    return x <= this.coordA && this.coordA <= x + w
          && y <= this.coordB && this.coordB <= y + h;
  }

  /**
   * Return true if all values are zero.
   *
   * @return whether the point is unset.
   */
  public final boolean isZero() {
    return this.coordA == 0.0f && this.coordB == 0.0f && this.coordC == 0.0f;
  }

  public final float getCoordA() {
    return this.coordA;
  }

  public final float getCoordB() {
    return this.coordB;
  }
}
