/*
 * Two static tables of integer pairs whose final rows both begin with zero.
 */
package jp.calvotor.puyo15th.field;

final class ScoreTableD
{
	static final int[][] levelTable =
	{
		{1200, 0}, {3600, 10}, {7200, 30}, {12000, 50}, {0, 70}
	};
	static final int[][] speedTable =
	{
		{1800, 70}, {2700, 50}, {3600, 30}, {7200, 10}, {0, 0}
	};
}
