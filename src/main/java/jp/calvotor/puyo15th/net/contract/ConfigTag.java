package jp.calvotor.puyo15th.net.contract;

/**
 * Marks a configuration object kept in GameContext.scoreBoard.
 */
public interface ConfigTag {
}
