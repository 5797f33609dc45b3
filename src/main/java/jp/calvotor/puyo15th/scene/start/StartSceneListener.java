/*
 * A listener type with no methods. StartScene only stores the instance passed to its constructor.
 */
package jp.calvotor.puyo15th.scene.start;

public interface StartSceneListener {}
