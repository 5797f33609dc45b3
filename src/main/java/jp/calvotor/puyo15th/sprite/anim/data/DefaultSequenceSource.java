/*
 * Implements SequenceSource with an empty body, adding no fields or methods.
 */
package jp.calvotor.puyo15th.sprite.anim.data;

public final class DefaultSequenceSource implements SequenceSource
{
}
