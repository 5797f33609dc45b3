/*
 * Empty marker interface with no methods, so implementing it requires nothing.
 */
package jp.calvotor.puyo15th.ui;

public abstract interface Closeable
{
}
