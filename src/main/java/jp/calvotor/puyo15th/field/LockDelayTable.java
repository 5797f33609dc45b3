/*
 * One static table of integer pairs whose final row is all zeros.
 */
package jp.calvotor.puyo15th.field;

final class LockDelayTable
{
	static final int[][] levelTable =
	{
		{1200, 100}, {1680, 70}, {2160, 40}, {5400, 20}, {0, 0}
	};
}
