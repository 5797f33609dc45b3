/*
 * Empty marker interface; implementing types gain no required methods.
 */
package jp.calvotor.puyo15th.ui;

public abstract interface Selectable
{
}
