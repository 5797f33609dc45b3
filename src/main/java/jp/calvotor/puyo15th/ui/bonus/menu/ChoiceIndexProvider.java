/*
 * Supplies the sprite code for each of the two menu choices, given a flag.
 */
package jp.calvotor.puyo15th.ui.bonus.menu;

public abstract interface ChoiceIndexProvider
{
  public abstract int firstIndex(boolean paramBoolean);
  
  public abstract int secondIndex(boolean paramBoolean);
}
