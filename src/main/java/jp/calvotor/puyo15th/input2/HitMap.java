package jp.calvotor.puyo15th.input2;

import java.util.ArrayList;
import java.util.HashMap;

import jp.calvotor.puyo15th.base_d.android.TouchRegion;
import jp.calvotor.puyo15th.api.GameScreen;
import jp.calvotor.puyo15th.api.TouchHandler;
import jp.calvotor.puyo15th.math.Rect;

/**
 * Two registries. Value regions are queried by point, and touch entries are keyed by id and
 * dispatch to handlers.
 */
public final class HitMap {
   protected GameScreen owner;
   protected ArrayList regions;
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

   /**
    * ORs the values of every region holding the point. Overlapping values 1 and 4 give 5, and no
    * hit gives 0. Distinct single-bit values keep the hits separable.
    */
   public final int queryValue(int x, int y) {
      int count = this.regions.size();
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
      // An id already present is replaced.
      this.entries.put(id, new TouchRegion(left, top, width, height, handler));
   }

   public final void addEntry(int id, Rect rect, TouchHandler handler) {
      this.addEntry(id, rect.left, rect.top, rect.right, rect.bottom, handler);
   }

   /**
    * The handler gets the tracker's current coordinates. The result is true only when the tracker
    * reports this region touched.
    */
   public final boolean activate(int id) {
      TouchRegion region = (TouchRegion)this.entries.get(id);
      if (this.owner.getTouchTracker().isTouching(region)) {
         region.dispatchTouch(id, this.owner.getTouchTracker().getX(), this.owner.getTouchTracker().getY());
         return true;
      } else {
         return false;
      }
   }

   public final boolean isFlagSet() {
      return (this.owner.getTouchTracker().getState() & 64) != 0;
   }

   public final int getTouchCount() {
      return this.owner.getTouchTracker().getTouchCount();
   }

   public final int getFirstTouchId() {
      return this.owner.getTouchTracker().getTouchId(0);
   }

   public final int getDownX() {
      return this.owner.getTouchTracker().getDownX();
   }

   public final int getDownY() {
      return this.owner.getTouchTracker().getDownY();
   }

   public final int getUpX() {
      return this.owner.getTouchTracker().getUpX();
   }

   public final int getUpY() {
      return this.owner.getTouchTracker().getUpY();
   }
}
