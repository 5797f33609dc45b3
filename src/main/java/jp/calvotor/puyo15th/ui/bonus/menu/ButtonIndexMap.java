/*
 * Maps the random flag from BonusMenuController to sprite codes: the first choice gives 0 or 4 and
 * the second gives 2 or 5, with true picking the lower code.
 */
package jp.calvotor.puyo15th.ui.bonus.menu;

public final class ButtonIndexMap
  implements ChoiceIndexProvider
{
  @Override
  public final int firstIndex(boolean paramBoolean)
  {
    if (paramBoolean) {
      return 0;
    }
    return 4;
  }
  
  @Override
  public final int secondIndex(boolean paramBoolean)
  {
    if (paramBoolean) {
      return 2;
    }
    return 5;
  }
}
