/*
 * Two static integer-pair tables, each ending in a row whose first entry is zero.
 */
package jp.calvotor.puyo15th.field;

final class ScoreTableB
{
	static final int[][] levelTable =
	{
		{2000, 0}, {4000, 10}, {8000, 30}, {32000, 50}, {0, 70}
	};
	static final int[][] speedTable =
	{
		{1200, 70}, {1800, 50}, {2700, 30}, {5400, 10}, {0, 0}
	};
}
