/*
 * Keeps the state of one pointer in two layers. The event methods startTrack, moveTrack and
 * endTrack write input-side points under the object lock. updateTrack then copies or moves those
 * points into snapshots that the queries read. A point whose three values are all zero counts as
 * unset, and that is how presses, moves and releases are signalled. A release shows in the
 * snapshots only from the update after endTrack until the next update, which resets the whole
 * track.
 */
package jp.calvotor.puyo15th.base_d.android;

public final class PointerTrack {
  private int pointerId;
  private TouchPoint releasedStart;
  private TouchPoint releasedEnd;
  /**
   * Press point while held; endTrack moves it out, so non-zero means the pointer is down.
   */
  private TouchPoint startPoint;
  /**
   * Origin for direction measurement; set on press and advanced by getDirection.
   */
  private TouchPoint swipeStart;
  /**
   * Latest moved or released position; reset on press, so zero means no move since then.
   */
  private TouchPoint currentPoint;
  private int releaseFrame;
  private int frameCount;
  /**
   * lastReleased, endPoint, anchorPoint, swipeFrom, lastPoint and lastMoved are snapshots written
   * only by updateTrack and resetTrack.
   */
  private TouchPoint lastReleased;
  private TouchPoint endPoint;
  private TouchPoint anchorPoint;
  private TouchPoint swipeFrom;
  private TouchPoint lastPoint;
  private boolean movedFlag;
  private boolean lastMoved;
  private boolean directionSet;

  /**
   * Constructor.
   *
   * @param id pointerId
   */
  public PointerTrack(int id) {
    this.pointerId = id;
    this.releasedStart = new TouchPoint();
    this.releasedEnd = new TouchPoint();
    this.startPoint = new TouchPoint();
    this.swipeStart = new TouchPoint();
    this.currentPoint = new TouchPoint();
    this.releaseFrame = 0;
    this.frameCount = 0;
    this.lastReleased = new TouchPoint();
    this.endPoint = new TouchPoint();
    this.anchorPoint = new TouchPoint();
    this.swipeFrom = new TouchPoint();
    this.lastPoint = new TouchPoint();
    this.movedFlag = false;
    this.lastMoved = false;
    this.directionSet = false;
  }

  /**
   * Returns every point and counter to the unset state and keeps the pointer id.
   */
  private synchronized void resetTrack() {
    this.releasedStart.reset();
    this.releasedEnd.reset();
    this.startPoint.reset();
    this.swipeStart.reset();
    this.currentPoint.reset();
    this.releaseFrame = 0;
    this.frameCount = 0;
    this.lastReleased.reset();
    this.endPoint.reset();
    this.anchorPoint.reset();
    this.swipeFrom.reset();
    this.lastPoint.reset();
    this.movedFlag = false;
    this.lastMoved = false;
    this.directionSet = false;
  }

  /**
   * Direction moved since the last swipe start, if the movement reaches the threshold.
   *
   * @param threshold minimum movement
   *
   * @return int direction flag, 0 for too short a movement, -1 when there is none.
   */
  public final int getDirection(float threshold) {
    // No move was captured in the last update. With a zero threshold, a held pointer (anchor set)
    // reports 0 instead of -1, so a still press counts as a direction of 0.
    if (this.lastPoint.isZero()) {
      if ((threshold == 0.0f) && (!this.anchorPoint.isZero())) {
        this.directionSet = true;
        return 0;
      }
      this.directionSet = false;
      return -1;
    }
    final TouchPoint t1 = this.swipeFrom;
    final TouchPoint t2 = this.lastPoint;
    // The direction runs from the last measuring origin to the position captured in the last
    // update.
    final int dir = TouchTracker.getDirectionBetween(1, t1, t2);
    int result = dir;
    switch (dir) {
      case 0:
        break;
      case 8:
      case 16:
          // Horizontal result, so only the x distance counts. Example with threshold 16: from
          // (100,100) to (110,95) gives 16, but |10| < 16, so the result becomes 0.
          if (Math.abs(t2.getCoordA() - t1.getCoordA()) < threshold) {
          result = 0;
        }
        break;
      case 2:
      case 64:
          // Vertical result, so only the y distance is compared with the threshold.
          if (Math.abs(t2.getCoordB() - t1.getCoordB()) < threshold) {
          result = 0;
        }
        break;
      case 1:
      case 4:
      case 32:
      case 128:
          double ratio = Math.abs(t2.getCoordA() - t1.getCoordA()) +
            Math.abs(t2.getCoordB() - t1.getCoordB());
          if (ratio < threshold * TouchTracker.SQRT_2) {
          result = 0;
        }
        break;
      default:
        this.directionSet = false;
        return -1;
    }
    // The origin moves to the current point even when the result was cut to 0. Each call therefore
    // measures only the movement since the last call that passed the -1 checks, and short steps do
    // not add up.
    synchronized (this) {
      this.directionSet = true;
      TouchPoint.copyTo(this.lastPoint, this.swipeStart);
    }
    return result;
  }

  /**
   * Start Track.
   *
   * @param x x
   * @param y y
   * @param weight Pressure of a finger.
   */
  public final synchronized void startTrack(float x, float y, float weight) {
    this.startPoint.set(x, y, weight);
    this.swipeStart.set(x, y, weight);
    // Clearing the current point lets endTrack tell whether any move arrived after this press.
    this.currentPoint.reset();
    // frameCount restarts so that releaseFrame measures the press length in updates.
    this.frameCount = 0;
  }

  /**
   * Update Track.
   *
   * @return if Track value of start point is zero and end point is zero, reset Track and return false.
   */
  public final synchronized boolean updateTrack() {
    this.frameCount++;
    // Nothing is held and no release is pending, so the snapshots are cleared; a finished release
    // is therefore seen for one update only.
    if (this.startPoint.isZero() && this.releasedEnd.isZero()) {
      this.resetTrack();
      return false;
    }

    // Snapshots are copies, so a held press and its measuring origin stay in place across updates.
    TouchPoint.copyTo(this.startPoint, this.anchorPoint);
    TouchPoint.copyTo(this.currentPoint, this.lastPoint);
    TouchPoint.copyTo(this.swipeStart, this.swipeFrom);

    // Release points are moved, not copied, so each release reaches the snapshots once.
    TouchPoint.moveTo(this.releasedStart, this.lastReleased);
    TouchPoint.moveTo(this.releasedEnd, this.endPoint);
    this.lastMoved = this.movedFlag;
    return true;
  }

  /**
   * 長方形領域の判定
   * タッチ開始とタッチ終了地点が同一の長方形領域にあれば True.
   *
   * @param x
   * @param y
   * @param width
   * @param height
   *
   * @return boolean 存在するなら true.
   */
  public final boolean hitTest(float x, float y, float width, float height) {
    // This is only true in the update that exposes a release. Press and release must both lie in
    // the rectangle, edges included. Example: rect (0,0,100,50) with press (10,10) and release
    // (90,40) hits; a release at (120,40) does not.
    if (this.endPoint.isZero()) return false;
    if (this.lastReleased.containsRect(x, y, width, height) && this.endPoint.containsRect(x, y, width, height)) {
      return true;
    }
    return false;
  }

  /*
   * End Track.
   *
   * @param x x.
   * @param y y.
   * @param weight Pressure of a finger.
   */
  public final synchronized void endTrack(float x, float y, float weight) {
    this.releasedEnd.set(x, y, weight);
    // The press point moves aside, so startPoint becomes zero and the pointer no longer counts as
    // held.
    TouchPoint.moveTo(this.startPoint, this.releasedStart);
    // Number of updates since the press; getSwipeDirection rejects presses longer than 4.
    this.releaseFrame = this.frameCount;
    // True when any moveTrack arrived since the press. It is read before the current point is
    // overwritten with the release.
    this.movedFlag = (!this.currentPoint.isZero());

    this.currentPoint.set(x, y, weight);
  }

  /**
   * True when the last update saw neither a held press nor a release.
   */
  public final boolean isSettled() {
    return this.anchorPoint.isZero() && this.endPoint.isZero();
  }

  public final TouchPoint getEndPoint() {
    return this.endPoint;
  }

  public final synchronized void moveTrack(float x, float y, float f) {
    this.currentPoint.set(x, y, f);
  }

  /**
   * It gets swipe direction if swipe length is in the range.
   *
   * @return int
   */
  public final int getSwipeDirection() {
    // A swipe needs a release exposed in this update, some movement while pressed, and a press
    // lasting at most 4 updates.
    if (this.endPoint.isZero()) return 0;
    if (!this.lastMoved) return 0;
    if (4 < this.releaseFrame) return 0;

    final float dx = this.lastReleased.getCoordA() - this.endPoint.getCoordA();
    final float dy = this.lastReleased.getCoordB() - this.endPoint.getCoordB();
    // The press-to-release distance must lie within 56 to 128 units inclusive. Example: press
    // (100,200) and release (100,120) give 80, inside the band, and getDirectionBetween returns 2.
    final double distance2 = (double)dx * (double)dx
                             + (double)dy * (double)dy;
    if (distance2 < 56.0 * 56.0) return 0;
    if (128.0 * 128.0 < distance2) return 0;

    return TouchTracker.getDirectionBetween(1, this.lastReleased, this.endPoint);
  }

  /**
   * Press position: the held press, or, right after a release, the press it ended, since
   * anchorPoint is zero then.
   */
  public final float getAnchorCoordA() {
    return (this.anchorPoint.isZero() ? this.lastReleased : this.anchorPoint)
          .getCoordA();
  }

  public final float getAnchorCoordB() {
    return (this.anchorPoint.isZero() ? this.lastReleased : this.anchorPoint)
          .getCoordB();
  }

  /**
   * Last captured move, falling back to the press position before any move.
   */
  public final float getLastCoordA() {
    return this.lastPoint.isZero() ? this.getAnchorCoordA()
                                    : this.lastPoint.getCoordA();
  }

  public final float getLastCoordB() {
    return this.lastPoint.isZero() ? this.getAnchorCoordB()
                                    : this.lastPoint.getCoordB();
  }
}
