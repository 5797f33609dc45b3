/*
 * Three static five-entry int tables: comboBonus and chainDelay rise in even steps, while
 * scoreStep does not.
 */
package jp.calvotor.puyo15th.field;

final class ComboTables
{
	static final int[] comboBonus =
	{
		0, 20, 40, 60, 80
	};
	static final int[] chainDelay =
	{
		10, 20, 30, 40, 50
	};
	static final int[] scoreStep =
	{
		0, 100, 170, 240, 290
	};
}
