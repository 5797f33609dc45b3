/*
 * Two static tables of integer pairs, each closed by a final row whose first entry is zero.
 */
package jp.calvotor.puyo15th.field;

final class DropSpeedTableB
{
	static final int[][] levelTable =
	{
		{3200, 0}, {6400, 10}, {9600, 30}, {22400, 50}, {0, 70}
	};
	static final int[][] speedTable =
	{
		{1800, 70}, {2700, 50}, {3600, 30}, {7200, 10}, {0, 0}
	};
}
