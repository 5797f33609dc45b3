/*
 * Keeps two separate hit-test tables for a game screen. Value regions are rectangles whose int
 * values queryValue ORs together for a point, and they stay until clearRegions. Touch entries map
 * an int id to a handler region; activate and its many aliases check that region against the
 * screen's touch tracker and fire the handler on a hit. Every clear alias empties only the
 * entries, so value regions survive clear, reset, update and the rest. The remaining getters pass
 * touch-tracker readings straight through.
 */
package jp.calvotor.puyo15th.input2;

import java.util.ArrayList;
import java.util.HashMap;

import jp.calvotor.puyo15th.base_d.android.TouchRegion;
import jp.calvotor.puyo15th.api.GameScreen;
import jp.calvotor.puyo15th.api.TouchHandler;
import jp.calvotor.puyo15th.math.Rect;

public final class HitMap {
   protected GameScreen owner;
   protected ArrayList regions;
   /**
    * Keyed by the boxed int id, so adding an id that already exists replaces its region, and one
    * activate call fires at most one handler.
    */
   protected HashMap entries;

   public HitMap(GameScreen screen) {
      this.owner = screen;
      this.regions = new ArrayList();
      this.entries = new HashMap();
   }

   public final void clearRegions() {
      this.regions.clear();
   }

   public final void addRegion(Rect rect, int value) {
      int left = rect.left;
      int top = rect.top;
      int right = rect.right;
      int bottom = rect.bottom;
      this.regions.add(new ValueRegion(left, top, right, bottom, value));
   }

   public final int queryValue(int x, int y) {
      int count = this.regions.size();
      // Starting at 0 means a point outside every region yields 0. Overlapping regions combine
      // bitwise: values 1 and 4 both covering the point give 5.
      int value = 0;

      for(int i = 0; i < count; i++) {
         value |= ((ValueRegion)this.regions.get(i)).valueAt(x, y);
      }

      return value;
   }

   public final void clearEntries() {
      this.entries.clear();
   }

   public final void addEntry(int id, int left, int top, int width, int height, TouchHandler handler) {
      this.entries.put(id, new TouchRegion(left, top, width, height, handler));
   }

   public final void addEntry(int id, Rect rect, TouchHandler handler) {
      this.addEntry(id, rect.left, rect.top, rect.right, rect.bottom, handler);
   }

   /**
    * The handler gets the tracker's current coordinates. The result is true only when the tracker
    * reports this region touched; an id with no entry is not touched.
    */
   public final boolean activate(int id) {
      TouchRegion region = (TouchRegion)this.entries.get(id);
      if (region != null && this.owner.getTouchTracker().isInsideRegion(region)) {
         region.dispatchTouch(id, this.owner.getTouchTracker().getLastX(), this.owner.getTouchTracker().getLastY());
         return true;
      } else {
         return false;
      }
   }

   // 呼び出し側の別名: id ごとの当たり判定
   public final boolean isPressed(int id) { return this.activate(id); }
   /**
    * Each alias calls activate again, so testing one id through two aliases in the same frame
    * dispatches its handler twice.
    */
   public final boolean isTapped(int id) { return this.activate(id); }
   public final boolean isHit(int id) { return this.activate(id); }
   public final boolean isTouched(int id) { return this.activate(id); }
   public final boolean isSet(int id) { return this.activate(id); }
   public final boolean isTriggered(int id) { return this.activate(id); }
   public final boolean isReady(int id) { return this.activate(id); }
   public final boolean isAvailable(int id) { return this.activate(id); }

   // 呼び出し側の別名: 登録の消去と追加
   public final void clear() { this.clearEntries(); }
   public final void clearTouches() { this.clearEntries(); }
   public final void clearTaps() { this.clearEntries(); }
   public final void reset() { this.clearEntries(); }
   public final void flush() { this.clearEntries(); }
   /**
    * update, like every other name in this group, only empties the touch entries; value regions
    * stay until clearRegions.
    */
   public final void update() { this.clearEntries(); }
   public final void release() { this.clearEntries(); }
   public final void load(int id, Rect rect, TouchHandler handler) { this.addEntry(id, rect, handler); }
   public final void addTouchArea(int id, Rect rect, TouchHandler handler) { this.addEntry(id, rect, handler); }
   public final void setTapArea(int id, int left, int top, int width, int height, TouchHandler handler) {
      this.addEntry(id, left, top, width, height, handler);
   }

   /**
    * The rectangle's value joins the OR that queryValue computes, just as with addRegion.
    */
   public final void setMask(Rect rect, int value) { this.addRegion(rect, value); }

   /** Swipe direction of the first moving pointer (2, 8, 16, 64), -1 when none. */
   public final int getGesture() {
      return this.owner.getTouchTracker().pollUpDirection();
   }

   public final boolean isDropRequested() { return this.isFlagSet(); }
   public final int getPointerId() { return this.getFirstTouchId(); }
   /**
    * The pointer coordinates come from the tracker's scroll position (getDownX/Y), not from the
    * drag position that getUpX/Y report.
    */
   public final int getPointerX() { return this.getDownX(); }
   public final int getPointerY() { return this.getDownY(); }

   public final boolean isFlagSet() {
      // Tests bit 64, one of the values getGesture can return, within the combined direction mask,
      // so it can be true while other direction bits are also set.
      return (this.owner.getTouchTracker().getCombinedDirection() & 64) != 0;
   }

   public final int getTouchCount() {
      return this.owner.getTouchTracker().getTouchCount();
   }

   public final int getFirstTouchId() {
      return this.owner.getTouchTracker().getTouchId(0);
   }

   public final int getDownX() {
      return this.owner.getTouchTracker().getScrollX();
   }

   public final int getDownY() {
      return this.owner.getTouchTracker().getScrollY();
   }

   public final int getUpX() {
      return this.owner.getTouchTracker().getDragX();
   }

   public final int getUpY() {
      return this.owner.getTouchTracker().getDragY();
   }
}
