/*
 * Polled by waiting loaders; returning true makes them abort the load.
 */
package jp.calvotor.puyo15th.resource.api;

public interface CancelCheck {
    boolean isCancelled();
}
