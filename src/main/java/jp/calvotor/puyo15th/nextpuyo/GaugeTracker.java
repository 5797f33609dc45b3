/*
 * Holds the gauge marker's slide state: current and target rects, a frame counter that counts down
 * to zero, and a per-axis velocity that offsetX and offsetY scale by SCALES[5 - frame], so the
 * offset shrinks to zero.
 */
package jp.calvotor.puyo15th.nextpuyo;

import jp.calvotor.puyo15th.math.Rect;

// slide state of the gauge marker between two positions
final class GaugeTracker {
	final RankingGauge owner;
	Rect current;
	Rect target;
	int frame;
	float velocityX;
	float velocityY;

	GaugeTracker(RankingGauge owner) {
		this.owner = owner;
		this.current = new Rect();
		this.target = new Rect();
		this.frame = 0;
		this.velocityX = 0f;
		this.velocityY = 0f;
	}

	private int remainingFrames() {
		return RankingGauge.SCALES.length - 1 - frame;
	}

	final float offsetX() {
		return velocityX * RankingGauge.SCALES[remainingFrames()];
	}

	final float offsetY() {
		return velocityY * RankingGauge.SCALES[remainingFrames()];
	}
}
