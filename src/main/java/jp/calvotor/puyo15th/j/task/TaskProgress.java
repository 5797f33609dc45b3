/*
 * Holds one task condition, made of a mode, a target and three values, which loadFrom fills from a
 * table row and PuyoTaskMode then adjusts.
 */
package jp.calvotor.puyo15th.j.task;

import jp.calvotor.puyo15th.debug.DebugLog;

public final class TaskProgress {
  private int mode;
  private int target;
  private int[] values;

  public final int getMode() {
    return mode;
  }

  public final int getValue(final int n) {
    return values[n];
  }

  public final void setValue(final int n, final int v) {
    values[n] = v;
  }

  /**
   * Entry 0 becomes mode, entry 1 target, and entries 2 to 4 the values, with missing entries
   * zeroed, so {4, 2, 10} gives values 10, 0, 0.
   */
  public final void loadFrom(final int[] a) {
    if (DebugLog.DEBUG) {
      DebugLog.noop();
    }
    for (int i = 0; i < 5; ++i) {
      if (i == 0) {
        mode = a[i];
      } else if (i == 1) {
        target = a[i];
      } else if (i < a.length) {
        values[i - 2] = a[i];
      } else {
        values[i - 2] = 0;
      }
    }
  }

  public final int getTarget() {
    return target;
  }

  public TaskProgress() {
    mode = 0;
    target = 0;
    values = new int[3];
  }
}
