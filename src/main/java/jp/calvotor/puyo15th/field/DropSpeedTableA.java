/*
 * Two static tables of integer pairs; in each table, the last row starts with zero.
 */
package jp.calvotor.puyo15th.field;

final class DropSpeedTableA
{
	static final int[][] levelTable =
	{
		{2400, 0}, {4800, 10}, {9600, 30}, {32000, 50}, {0, 70}
	};
	static final int[][] speedTable =
	{
		{1800, 70}, {2700, 50}, {3600, 30}, {7200, 10}, {0, 0}
	};
}
