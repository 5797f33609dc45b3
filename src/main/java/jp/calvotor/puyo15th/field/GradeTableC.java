/*
 * Thresholds key on penalty + 1, so penalty 0 gets 0 and penalty 4 reaches the catch-all 70.
 */
package jp.calvotor.puyo15th.field;

final class GradeTableC {

	static final int[][] thresholds = {
		{ 1, 0 },
		{ 2, 10 },
		{ 3, 30 },
		{ 4, 50 },
		{ 0, 70 }
	};

	static final int[][] bonuses = {
		{ 75 * 60, 70 },
		{ 105 * 60, 50 },
		{ 165 * 60, 30 },
		{ 300 * 60, 10 },
		{ 0, 0 }
	};
}
