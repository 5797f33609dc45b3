/*
 * Builds the five per-field stage parts, each from the same PlayField: ScoreDisplay as the
 * renderer, RankingGauge as the event handler, NextPuyoRenderer as the action sink, CounterLayer
 * as the releasable part and Countdown as the timer.
 */
package jp.calvotor.puyo15th.scene.game.playfield.parts.factory;

import jp.calvotor.puyo15th.playfield.PlayField;
import jp.calvotor.puyo15th.stage.event.ActionSink;
import jp.calvotor.puyo15th.stage.event.Drawable;
import jp.calvotor.puyo15th.stage.event.ReleasableComponent;
import jp.calvotor.puyo15th.stage.event.StageComponentFactory;
import jp.calvotor.puyo15th.stage.event.StageEventHandler;
import jp.calvotor.puyo15th.nextpuyo.CounterLayer;
import jp.calvotor.puyo15th.nextpuyo.NextPuyoRenderer;
import jp.calvotor.puyo15th.nextpuyo.RankingGauge;
import jp.calvotor.puyo15th.scene.game.playfield.parts.score.ScoreDisplay;

public final class ComponentFactory implements StageComponentFactory {

	/**
	 * Each method constructs a new object on every call, and the factory keeps no state between
	 * calls.
	 */
	@Override
	public final Drawable createRenderer(PlayField field) {
		return new ScoreDisplay(field);
	}

	@Override
	public final StageEventHandler createHandler(PlayField field) {
		return new RankingGauge(field);
	}

	@Override
	public final ActionSink createSink(PlayField field) {
		return new NextPuyoRenderer(field);
	}

	@Override
	public final ReleasableComponent createReleasable(PlayField field) {
		return new CounterLayer(field);
	}

	@Override
	public final Countdown createTimer(PlayField field) {
		return new Countdown(field);
	}
}
