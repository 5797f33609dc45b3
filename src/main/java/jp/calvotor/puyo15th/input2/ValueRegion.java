/*
 * A rectangle with an attached int that valueAt returns for points inside it and 0 for points
 * outside.
 */
package jp.calvotor.puyo15th.input2;

import jp.calvotor.puyo15th.base_d.android.TouchRegion;

public final class ValueRegion extends TouchRegion {
   private int value;

   public ValueRegion(int left, int top, int width, int height, int value) {
      super(left, top, width, height, null);
      this.value = value;
   }

   public final int valueAt(int x, int y) {
      // The bounds are half-open: left 10 with width 5 hits x 10 to 14 but not 15.
      return this.left <= x && x < this.left + this.width && this.top <= y && y < this.top + this.height ? this.value : 0;
   }
}
