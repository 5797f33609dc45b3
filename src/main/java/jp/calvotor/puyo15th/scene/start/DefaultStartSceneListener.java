/*
 * An implementation of StartSceneListener that adds no members of its own.
 */
package jp.calvotor.puyo15th.scene.start;

public final class DefaultStartSceneListener
implements StartSceneListener {
}
