/*
 * Two static lookup tables of integer pairs, each ending with a zero-first row.
 */
package jp.calvotor.puyo15th.field;

final class ScoreTableE
{
	static final int[][] levelTable =
	{
		{1200, 0}, {2400, 10}, {4800, 30}, {9600, 50}, {0, 70}
	};
	static final int[][] speedTable =
	{
		{1800, 70}, {2700, 50}, {4500, 30}, {7200, 10}, {0, 0}
	};
}
