/*
 * Marker subtype of NamedItem that adds nothing beyond the inherited getName2.
 */
package jp.calvotor.puyo15th.ui;

public abstract interface ExtendedNamedItem extends NamedItem
{
}
