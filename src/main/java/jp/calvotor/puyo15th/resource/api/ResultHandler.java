/*
 * Callback that receives a loaded object and decides what to do with it.
 */
package jp.calvotor.puyo15th.resource.api;

public interface ResultHandler {
    void accept(Object obj);
}
