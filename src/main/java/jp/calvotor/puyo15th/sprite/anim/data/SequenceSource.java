package jp.calvotor.puyo15th.sprite.anim.data;

/**
 * Marker interface for sequence data sources.
 */
public interface SequenceSource
{
}
