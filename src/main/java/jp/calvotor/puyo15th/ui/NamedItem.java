/*
 * Contract with a single accessor that returns a string through getName2.
 */
package jp.calvotor.puyo15th.ui;

public abstract interface NamedItem
{
  public abstract String getName2();
}
