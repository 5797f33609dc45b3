/*
 * Two static tables of integer pairs; the last row of each starts with zero.
 */
package jp.calvotor.puyo15th.field;

final class ScoreTableA
{
	static final int[][] levelTable =
	{
		{1200, 0}, {2400, 10}, {4000, 30}, {12000, 50}, {0, 70}
	};
	static final int[][] speedTable =
	{
		{1200, 70}, {1680, 50}, {2160, 40}, {5400, 10}, {0, 0}
	};
}
