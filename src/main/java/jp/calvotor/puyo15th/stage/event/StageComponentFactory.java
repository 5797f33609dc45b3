/*
 * Builds the five stage parts for one PlayField, each from its own method: a Drawable, a
 * StageEventHandler, an ActionSink, a ReleasableComponent and a Countdown.
 */
package jp.calvotor.puyo15th.stage.event;

import jp.calvotor.puyo15th.playfield.PlayField;
import jp.calvotor.puyo15th.scene.game.playfield.parts.factory.Countdown;

public interface StageComponentFactory {

    Drawable createRenderer(PlayField playField);
    StageEventHandler createHandler(PlayField playField);
    ActionSink createSink(PlayField playField);
    ReleasableComponent createReleasable(PlayField playField);
    Countdown createTimer(PlayField playField);
}
