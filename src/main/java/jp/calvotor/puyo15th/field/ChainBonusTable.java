/*
 * Two static tables of integer pairs, each ending with a row whose first value is zero.
 */
package jp.calvotor.puyo15th.field;

final class ChainBonusTable
{
	static final int[][] levelTable =
	{
		{1, 10}, {2, 30}, {3, 50}, {0, 70}
	};
	static final int[][] speedTable =
	{
		{1350, 70}, {2700, 50}, {3600, 30}, {5400, 10}, {0, 0}
	};
}
