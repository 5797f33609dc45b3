/*
 * A TouchHandler that ignores code, x and y and reports true; PatternLoader shares one instance.
 */
package jp.calvotor.puyo15th.pattern.table;

import jp.calvotor.puyo15th.api.TouchHandler;

// Accepts every call.
final class TrueFilter implements TouchHandler {
   @Override
   public final boolean onTouch(int code, int x, int y) {
      return true;
   }
}
