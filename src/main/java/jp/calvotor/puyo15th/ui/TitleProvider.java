/*
 * Contract for any type that supplies a string title when asked.
 */
package jp.calvotor.puyo15th.ui;

public abstract interface TitleProvider
{
  public abstract String getTitle();
}
