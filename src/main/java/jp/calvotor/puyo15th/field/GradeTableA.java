/*
 * Thresholds rate a score divided by attack power; bonuses give 70 for a timer up to 960 and fewer
 * points as it grows.
 */
package jp.calvotor.puyo15th.field;

final class GradeTableA {

	static final int[][] thresholds = {
		{ 1 * 60, 0 },
		{ 2 * 60, 10 },
		{ 3 * 60, 30 },
		{ 4 * 60, 50 },
		{ 0, 70 }
	};

	static final int[][] bonuses = {
		{ 16 * 60, 70 },
		{ 32 * 60, 50 },
		{ 48 * 60, 30 },
		{ 1 * 3600 + 30 * 60, 10 },
		{ 0, 0 }
	};
}
