/*
 * Static integer-pair tables, two of them, each closing with a zero-first row.
 */
package jp.calvotor.puyo15th.field;

final class ScoreTableC
{
	static final int[][] levelTable =
	{
		{1000, 0}, {3000, 10}, {6000, 30}, {12000, 50}, {0, 70}
	};
	static final int[][] speedTable =
	{
		{1350, 70}, {2700, 50}, {4500, 30}, {7200, 10}, {0, 0}
	};
}
