/*
 * Turns Android MotionEvents into one PointerTrack per pointer id and answers touch queries from
 * those tracks. onTouchEvent subtracts the renderer offsets from raw positions and divides by its
 * minimum scale. It then starts, moves or ends the matching track and ORs the cell values returned
 * by the mapper into the pad state. updateAll advances every track and the pad state, and the
 * query methods then read the snapshots. pollDirection picks the current pointer that the scroll
 * and drag getters use. Tracks and their id list are removed only by clearPointers.
 */
package jp.calvotor.puyo15th.base_d.android;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashMap;

import jp.calvotor.puyo15th.api.TouchCoordinateMapper;
import jp.calvotor.puyo15th.debug.DebugLog;

public final class TouchTracker {
  /**
   * square-root of two.
   */
  static final float SQRT_2 = (float)Math.sqrt(2d);

  /**
   * Must be set before the first touch event, because each down, each move and each up of a known
   * pointer calls it.
   */
  private TouchCoordinateMapper touchHandler = null;

  private final DBaseForAndroid activity;

  private final PadInputState padInput;
  /**
   * Map from pointer id to track; entries stay after release.
   */
  private final HashMap pointers;
  /**
   * Ids in first-touch order, walked by every lookup loop. putPointer adds an id only when the map
   * lacked it, so the list has no duplicates.
   */
  private ArrayList pointerIds;
  /**
   * Pointer chosen by pollDirection, or -1 when there is none; the default 0 is used until the
   * first poll.
   */
  private int currentPointer;
  private int previousPointer;
  /**
   * Grid position of the release last found by isInsideRegion.
   */
  private int lastX;
  private int lastY;

  TouchTracker(DBaseForAndroid activity) {
    this.activity = activity;
    this.padInput = new PadInputState();
    this.pointers = new HashMap();
    this.pointerIds = new ArrayList();
  }

  /**
   * Get the direction from the start point to the end point.
   *
   * @param touchDevNo device number
   * @param point0     first point
   * @param point1     end point
   *
   * @return int 8 for negative x, 2 for negative y, 16 for positive x, 64 for positive y,
   *         0 when both points are equal
   */
  public static int getDirectionBetween(int touchDevNo, TouchPoint point0, TouchPoint point1) {
    // Equal positions return 0 before the division, which would otherwise be 0/0.
    int row = 0;
    if (point0.getCoordA() == point1.getCoordA() &&
        point0.getCoordB() == point1.getCoordB()) {
      return row;
    }

    // With dx zero the quotient is infinite and atan gives ±π/2, so purely vertical moves still
    // get a direction.
    final double radian = Math.atan((double)(point1.getCoordB() - point0.getCoordB()) / (double)(point1.getCoordA() - point0.getCoordA()));
    double radian0 = radian;
    if ((double)(point1.getCoordA() - point0.getCoordA()) < 0d) {
      // atan only covers the right half; shift into the left half
      radian0 = radian0 < 0d ? radian0 + Math.PI : radian0 - Math.PI;
    }

    // radian0 now lies in -π to π, split into four quarter turns centred on the axes. Example:
    // (0,0) to (-10,2) gives atan(-0.2) ≈ -0.20, shifted to ≈ 2.94, which is at least 3π/4, so 8.
    // A leftward move with dy 0 gets atan(-0.0), is shifted to -π, and is also 8.
    if (radian0 < -Math.PI * (3d / 4d) || Math.PI * (3d / 4d) <= radian0) {
      row = 8;
    } else if (radian0 < -Math.PI * (1d / 4d)) {
      row = 2;
    } else if (radian0 < Math.PI * (1d / 4d)) {
      row = 16;
    } else if (radian0 < Math.PI * (3d / 4d)) {
      row = 64;
    }

    return row;
  }

  /*
   * Set PointerTrack to HashMap
   *
   * @param pointerId TouchPoint に対応した ID
   * @param pointerTrack TouchPoint のモデル
   */
  private void putPointer(int pointerId, PointerTrack pointerTrack) {
    // Callers add only ids missing from the map, which keeps the map and the list in step.
    this.pointers.put(Integer.valueOf(pointerId), pointerTrack);
    this.pointerIds.add(Integer.valueOf(pointerId));
  }

  /*
   * TouchDown
   *
   * @param pointerId TouchPoint に対応した ID
   * @param rawX スクリーン座標
   * @param rawY スクリーン座標
   * @param pressure 押下強度
   */
  private int onPointerDown(int pointerId, float rawX, float rawY, float pressure) {
    float rad = this.activity.getRenderer().getMinScale();
    float paddingLeft = this.activity.getRenderer().getOffsetX();
    float paddingTop = this.activity.getRenderer().getOffsetY();
    // Example: rawX 500, offsetX 20 and scale 1.5 give x 320.
    final float x = ((float)rawX-(float)paddingLeft) / (float)rad;
    final float y = ((float)rawY-(float)paddingTop) / (float)rad;
    // A returning id reuses its track, and startTrack overwrites the press state.
    PointerTrack pt = (PointerTrack)this.pointers.get(Integer.valueOf(pointerId));
    if (pt == null) {
      pt = new PointerTrack(pointerId);
      this.putPointer(pointerId, pt);
    }

    pt.startTrack(x, y, pressure);

    // Cell value of the press point; onTouchEvent ORs it with the values of the other pointers.
    return this.touchHandler.toCellIndex(x, y);
  }

  /*
   * TouchMove
   *
   * @param pointerId TouchPoint に対応した ID
   * @param rawX スクリーン座標
   * @param rawY スクリーン座標
   * @param pressure 押下強度
   */
  private int onPointerMove(int pointerId, float rawX, float rawY, float pressure) {
    final float rad = this.activity.getRenderer().getMinScale();
    final float paddingLeft = this.activity.getRenderer().getOffsetX();
    final float paddingTop = this.activity.getRenderer().getOffsetY();
    final float x = ((float)rawX-(float)paddingLeft) / (float)rad;
    final float y = ((float)rawY-(float)paddingTop) / (float)rad;
    PointerTrack pt = (PointerTrack)this.pointers.get(Integer.valueOf(pointerId));
    if (pt == null) {
      if (DebugLog.debugEnabled) {
        DebugLog.logTagged(TouchTracker.class.getSimpleName() + "#onTouchMove",
            "(int pointId=" + pointerId + ",float x=" + x + ",float y=" + y + ",float p=" + pressure + "): No data in HashMap!");
      }
      // A move for an unseen id starts a track at that point, so a later up event finds it.
      pt = new PointerTrack(pointerId);
      pt.startTrack(x, y, pressure);
      this.putPointer(pointerId, pt);
    }

    pt.moveTrack(x, y, pressure);
    return this.touchHandler.toCellIndex(x, y);
  }

  private void setCurrentPointer(int pointerId) {
    this.previousPointer = this.currentPointer;
    this.currentPointer = pointerId;
  }

  /*
   * TouchUp
   *
   * @param pointerId TouchPoint に対応した ID
   * @param rawX スクリーン座標
   * @param rawY スクリーン座標
   * @param pressure 押下強度
   */
  private int onPointerUp(int pointerId, float rawX, float rawY, float pressure) {
    final float rad = this.activity.getRenderer().getMinScale();
    final float paddingLeft = this.activity.getRenderer().getOffsetX();
    final float paddingTop = this.activity.getRenderer().getOffsetY();
    final float x = ((float)rawX-(float)paddingLeft) / (float)rad;
    final float y = ((float)rawY-(float)paddingTop) / (float)rad;
    PointerTrack pt = (PointerTrack)this.pointers.get(Integer.valueOf(pointerId));
    if (pt == null) {
      if (DebugLog.debugEnabled) {
        DebugLog.logTagged(TouchTracker.class.getSimpleName() + "#onTouchUp",
            "(int pointId=" + pointerId + ",float x=" + x + ",float y=" + y + ",float p=" + pressure + "): No data in HashMap!");
      }
      // An unknown id creates no track and contributes 0.
      return 0;
    }

    pt.endTrack(x, y, pressure);
    return this.touchHandler.toCellIndex(x, y);
  }

  /**
   * Passes the flags collected from one touch event to the pad state.
   *
   * @param newPressed combined flags of the event.
   */
  private void finishGesture(int newPressed) {
    // Non-zero flags are added as pressed; mask is applied even for 0, as on ACTION_UP.
    if (newPressed != 0) {
      this.padInput.addPressed(newPressed);
    }
    this.padInput.mask(newPressed);
  }

  private PointerTrack currentTrack() {
    // pollDirection sets -1 when no pointer reported a direction.
    if (this.currentPointer == -1) {
      return null;
    }
    return (PointerTrack)this.pointers.get(Integer.valueOf(this.currentPointer));
  }

  /**
   * Returns the first direction found among the tracked pointers and remembers that pointer.
   *
   * @param threshold minimum movement
   *
   * @return int direction flag, -1 when no pointer has one.
   */
  public final int pollDirection(int threshold) {
    for (int i = 0, size = this.pointerIds.size(); i < size; ++i) {
      final int pointId = ((Integer)this.pointerIds.get(i)).intValue();
      // The loop stops at the first pointer not returning -1. Later pointers are not measured, so
      // their measuring origins stay put.
      final int returnValue = ((PointerTrack)this.pointers.get(Integer.valueOf(pointId))).getDirection(threshold);
      if (returnValue != -1) {
        this.setCurrentPointer(pointId);
        return returnValue;
      }
    }
    this.setCurrentPointer(-1);
    return -1;
  }

  final void resetHistory() {
    this.padInput.setRepeatTiming();
  }

  final void setTouchHandler(TouchCoordinateMapper touchHandler2) {
    this.touchHandler = touchHandler2;
  }

  /**
   * Runs under the tracker lock shared with updateAll and clearPointers, so those never interleave
   * with an event.
   */
  final synchronized boolean onTouchEvent(MotionEvent motionEvent) {
    final int actionCode = motionEvent.getAction();
    final int nbPointers = motionEvent.getPointerCount();
    int res = 0;

    switch (actionCode & MotionEvent.ACTION_MASK) {
      /**
       * first finger pressed.
       */
      case MotionEvent.ACTION_DOWN:
        for (int i = 0; i < nbPointers; ++i) {
          res |= this.onPointerDown(motionEvent.getPointerId(i), motionEvent.getX(i), motionEvent.getY(i), motionEvent.getPressure(i));
        }
        this.finishGesture(res);
        return true;
      case MotionEvent.ACTION_MOVE:
        for (int i = 0; i < nbPointers; ++i) {
          res |= this.onPointerMove(motionEvent.getPointerId(i), motionEvent.getX(i), motionEvent.getY(i), motionEvent.getPressure(i));
        }
        this.finishGesture(res);
        return true;
      case MotionEvent.ACTION_POINTER_DOWN:
        // The action's high byte holds the index, not the id, of the pointer that went down; the
        // other pointers are handled as moves.
        int idDwn = (actionCode & MotionEvent.ACTION_POINTER_ID_MASK) >> 8;
        for (int i = 0; i < nbPointers; ++i) {
          if (idDwn == i) {
            res |= this.onPointerDown(motionEvent.getPointerId(i), motionEvent.getX(i), motionEvent.getY(i), motionEvent.getPressure(i));
          } else {
            res |= this.onPointerMove(motionEvent.getPointerId(i), motionEvent.getX(i), motionEvent.getY(i), motionEvent.getPressure(i));
          }
        }
        this.finishGesture(res);
        return true;
      /**
       * last finger released.
       */
      case MotionEvent.ACTION_UP:
        // Only index 0 is released; getX() without an index reads that same pointer. The pad state
        // gets 0, so this release adds no pressed flags.
        res |= this.onPointerUp(motionEvent.getPointerId(0), motionEvent.getX(), motionEvent.getY(), motionEvent.getPressure());
        this.finishGesture(0);
        return true;
      case MotionEvent.ACTION_POINTER_UP:
        // Only the other pointers' cell values are OR-ed; the return value of the lifting pointer
        // is dropped.
        int idUp = (actionCode & MotionEvent.ACTION_POINTER_ID_MASK) >> 8;
        for (int i = 0; i < nbPointers; ++i) {
          if (idUp == i) {
            this.onPointerUp(motionEvent.getPointerId(i), motionEvent.getX(i), motionEvent.getY(i), motionEvent.getPressure(i));
          } else {
            res |= this.onPointerMove(motionEvent.getPointerId(i), motionEvent.getX(i), motionEvent.getY(i), motionEvent.getPressure(i));
          }
        }
        this.finishGesture(res);
        return true;
      // Cancelled and outside events change no track and report the event as not handled.
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_OUTSIDE:
      default:
        return false;
    }
  }

  public final boolean isInsideRegion(TouchRegion rect) {
    // The region is converted with the renderer's screen and length helpers before the hit test
    // against track points.
    final float left = this.activity.getRenderer().toScreenX(rect.left);
    final float top = this.activity.getRenderer().toScreenY(rect.top);
    final float width = this.activity.getRenderer().scaleLength(rect.width);
    final float height = this.activity.getRenderer().scaleLength(rect.height);
    final DBaseForAndroid act = this.activity;

    for (int i = 0, size = this.pointerIds.size(); i < size; ++i) {
      final int id = ((Integer)this.pointerIds.get(i)).intValue();
      final PointerTrack pt = (PointerTrack)this.pointers.get(Integer.valueOf(id));
      if (!pt.isSettled()) {
        if (pt.hitTest(left, top, width, height)) {
          final TouchPoint point = pt.getEndPoint();
          // Records the release point in grid units for getLastX and getLastY.
          this.lastX = act.getRenderer().toGridX(point.getCoordA());
          this.lastY = act.getRenderer().toGridY(point.getCoordB());
          return true;
        }
        // only the first unsettled pointer is checked
        return false;
      }
    }

    return false;
  }

  final int getHistoryA() {
    return this.padInput.getState();
  }

  final int getHistoryB() {
    return this.padInput.getReleased();
  }

  final int getHistoryC() {
    return this.padInput.getRepeat();
  }

  /**
   * Drops every track and id; a pointer still held gets a new track from its next move.
   */
  public final synchronized void clearPointers() {
    this.pointers.clear();
    this.pointerIds.clear();
  }

  /**
   * Advances every track before the pad state. Call it after the frame's events and before the
   * queries.
   */
  final synchronized void updateAll() {
    for (int i = 0, size = this.pointerIds.size(); i < size; ++i) {
      final int id = ((Integer)this.pointerIds.get(i)).intValue();
      final PointerTrack pt = (PointerTrack)this.pointers.get(Integer.valueOf(id));
      pt.updateTrack();
    }
    this.padInput.update();
  }

  public final int getLastX() {
    return this.lastX;
  }

  public final int getLastY() {
    return this.lastY;
  }

  /** Pointers that are pressed or released this frame, in the order they first touched. */
  public final int getTouchCount() {
    int count = 0;
    for (int i = 0, size = this.pointerIds.size(); i < size; ++i) {
      if (!((PointerTrack)this.pointers.get(this.pointerIds.get(i))).isSettled()) {
        count++;
      }
    }
    return count;
  }

  /** Id of the n-th of those pointers, -1 when there are fewer. */
  public final int getTouchId(int n) {
    for (int i = 0, size = this.pointerIds.size(); i < size; ++i) {
      final Integer id = (Integer)this.pointerIds.get(i);
      // n counts down through unsettled pointers. For n 1, the first one leaves n at 0, and the
      // second one is returned.
      if (!((PointerTrack)this.pointers.get(id)).isSettled() && n-- == 0) {
        return id.intValue();
      }
    }
    return -1;
  }

  /**
   * ORs every pointer's swipe result. Two pointers swiping 16 and 2 give 18, so a caller cannot
   * tell which pointer went which way.
   */
  public final int getCombinedDirection() {
    int dir = 0;
    for (int i = 0, size = this.pointerIds.size(); i < size; ++i) {
      final int id = ((Integer)this.pointerIds.get(i)).intValue();
      final int val = ((PointerTrack)this.pointers.get(Integer.valueOf(id))).getSwipeDirection();
      dir |= val;
    }
    return dir;
  }

  public final int pollUpDirection() {
    // Polls with a fixed threshold of 16 units, so a shorter movement since the last measure
    // yields 0.
    return this.pollDirection(16);
  }

  /**
   * Press position of the current pointer in grid units, or -1 when pollDirection found none.
   */
  public final int getScrollX() {
    final PointerTrack pt = this.currentTrack();
    if (pt == null) {
      return -1;
    }
    float x = pt.getAnchorCoordA();
    DBaseForAndroid ctx = this.activity;
    return ctx.getRenderer().toGridX(x);
  }

  public final int getScrollY() {
    final PointerTrack pt = this.currentTrack();
    if (pt == null) {
      return -1;
    }
    float y = pt.getAnchorCoordB();
    DBaseForAndroid ctx = this.activity;
    return ctx.getRenderer().toGridY(y);
  }

  /**
   * Latest captured move of the current pointer in grid units, or its press position before any
   * move, or -1 when there is none.
   */
  public final int getDragX() {
    final PointerTrack pt = this.currentTrack();
    if (pt == null) {
      return -1;
    }
    float x = pt.getLastCoordA();
    DBaseForAndroid ctx = this.activity;
    return ctx.getRenderer().toGridX(x);
  }

  public final int getDragY() {
    final PointerTrack pt = this.currentTrack();
    if (pt == null) {
      return -1;
    }
    float y = pt.getLastCoordB();
    DBaseForAndroid ctx = this.activity;
    return ctx.getRenderer().toGridY(y);
  }
}
