/*
 * Thresholds climb with the score; bonuses give 70 for a timer up to 2400 and 0 beyond 5400.
 */
package jp.calvotor.puyo15th.field;

final class GradeTableB {

	static final int[][] thresholds = {
		{ 20 * 60, 0 },
		{ 80 * 60, 10 },
		{ 160 * 60, 30 },
		{ 300 * 60, 50 },
		{ 0, 70 }
	};

	static final int[][] bonuses = {
		{ 40 * 60, 70 },
		{ 50 * 60, 50 },
		{ 60 * 60, 30 },
		{ 90 * 60, 10 },
		{ 0, 0 }
	};
}
