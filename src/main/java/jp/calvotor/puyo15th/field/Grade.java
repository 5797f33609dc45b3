/*
 * Turns a player's results into a grade from 0 to 4. computeGrade picks a table pair by index,
 * looks up points for a score-like value and for the timer, and adds them. findLevel then maps the
 * sum to the highest ComboTables.comboBonus step it reaches. rankFromSum does the same for an
 * array through chainDelay and scoreStep.
 */
package jp.calvotor.puyo15th.field;

public final class Grade {

	/**
	 * Rows are {limit, value}, and the first row whose limit is at least time wins; limit 0
	 * matches anything. With GradeTableA.thresholds, time 150 passes 60 and 120 and stops at 180,
	 * giving 30.
	 */
	private static int lookupTable(int[][] table, int time) {
		for (int i = 0; i < table.length; i++) {
			if (table[i][0] == 0 /* over */) {
				return table[i][1];
			} else {
				if (time <= table[i][0]) {
					return table[i][1];
				}
			}
		}
		return 0;
	}

	// DropSpeedTableA
	// DropSpeedTableB
	// ChainBonusTable
	// LockDelayTable
	// ScoreTableA
	// ScoreTableB
	// ScoreTableC
	// ScoreTableD
	// ScoreTableE
	// GradeTableA
	// GradeTableB
	// GradeTableC
	public static int computeGrade(PlayerData player, int tableIndex, boolean clamped) {
		int grade;
		switch (tableIndex) {
		case 0: // ScoreTableA
			grade = findLevel(lookupTable(ScoreTableA.levelTable, player.matchState.getScore())
					+ lookupTable(ScoreTableA.speedTable, player.timer));
			break;
		case 1: // ScoreTableB
			grade = findLevel(lookupTable(ScoreTableB.levelTable, player.matchState.getScore())
					+ lookupTable(ScoreTableB.speedTable, player.timer));
			break;
		case 2: // DropSpeedTableA
			grade = findLevel(lookupTable(DropSpeedTableA.levelTable, player.matchState.getScore())
					+ lookupTable(DropSpeedTableA.speedTable, player.timer));
			break;
		case 3: // LockDelayTable
			grade = findLevel(lookupTable(LockDelayTable.levelTable, player.timer));
			break;
		case 4: // GradeTableB
			grade = findLevel(lookupTable(GradeTableB.thresholds, player.matchState.getScore())
					+ lookupTable(GradeTableB.bonuses, player.timer));
			break;
		case 5: // ScoreTableC
			grade = findLevel(lookupTable(ScoreTableC.levelTable, player.matchState.getScore())
					+ lookupTable(ScoreTableC.speedTable, player.timer));
			break;
		case 6: // ScoreTableD
			grade = findLevel(lookupTable(ScoreTableD.levelTable, player.matchState.getScore())
					+ lookupTable(ScoreTableD.speedTable, player.timer));
			break;
		case 7: // GradeTableC
			grade = findLevel(lookupTable(GradeTableC.thresholds, player.matchState.penalty + 1)
					+ lookupTable(GradeTableC.bonuses, player.timer));
			break;
		case 8: // ScoreTableE
			grade = findLevel(lookupTable(ScoreTableE.levelTable, player.matchState.getScore())
					+ lookupTable(ScoreTableE.speedTable, player.timer));
			break;
		case 9: // DropSpeedTableB
			grade = findLevel(lookupTable(DropSpeedTableB.levelTable, player.matchState.getScore())
					+ lookupTable(DropSpeedTableB.speedTable, player.timer));
			break;
		case 10: // ChainBonusTable
			grade = findLevel(lookupTable(ChainBonusTable.levelTable, player.chainCounter.getCount())
					+ lookupTable(ChainBonusTable.speedTable, player.timer));
			break;
		case 11: // GradeTableA
			int score = player.matchState.getScore();
			if (player.attackPower > 0) {
				score /= player.attackPower;
			}
			grade = findLevel(lookupTable(GradeTableA.thresholds, score)
					+ lookupTable(GradeTableA.bonuses, player.timer));
			break;
		default:
			grade = 0;
			break;
		}
		if (clamped && grade > 0) {
			grade--;
		}
		return grade;
	}

	public static int rankFromSum(int[] array) {
		int sum = 0;
		for (int i = 0, length = array.length; i < length; i++) {
			int value = array[i];
			// Each entry is clamped to 0..4 before it indexes chainDelay.
			if (value < 0) {
				value = 0;
			} else if (value > 4) {
				value = 4;
			}
			sum += ComboTables.chainDelay[value];
		}
		for (int i = 4; i >= 0; i--) {
			if (ComboTables.scoreStep[i] <= sum) {
				return i;
			}
		}
		return 0;
	}

	private static int findLevel(int time) {
		// Searches from the top, so the highest step not above the points wins; below every step
		// the result is 0.
		for (int i = 4; i >= 0; i--) {
			if (ComboTables.comboBonus[i] <= time) {
				return i;
			}
		}
		return 0;
	}

}
