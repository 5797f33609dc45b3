/*
 * Works out which of twelve leaderboard slots the current game belongs to, then logs its score and
 * leaderboard id. getValue maps the mode and the rule or handicap slot to a position 0–2 and
 * passes both to sendScore2 once. It then latches submitted so later calls do nothing until
 * setValue(1) clears it, and it returns 3 either way. sendAllScores walks every mode 1–4 and
 * position 0–2. Scores of zero or less are skipped.
 */
package jp.calvotor.puyo15th.ranking;

import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.achievement.ids.AchievementIdTable;
import jp.calvotor.puyo15th.net.counter.IntValueHolder;

/**
 * Google Play Game Service版スコア送信器<br>
 * 
 * スコア値が0の際は送信しない
 * <br>
 */
public final class ScoreSender implements IntValueHolder {
	// ----------------------------
	// Fields
	/**
	 * 送信済み
	 */
	private int submitted;

	// ----------------------------
	// Methods
	/**
	 * コンストラクタ<br>
	 */
	public ScoreSender() {
	}

	// ----------------------------
	// Private Methods

	/**
	 * スコア値の送信内容をログ出力
	 * 
	 * @param mode
	 * @param position
	 */
	private void sendScore2(int mode, int position) {
		int score = scoreFor(mode, position);
		// Zero and negative scores stop here, before any leaderboard lookup.
		if (score <= 0) {
			if (DebugLog.enabled) {
				DebugLog.logTagged(getClass().getSimpleName()
						+ "#sendScore(int, int)", "Google Play Game Service版スコア送信(mode="
						+ mode + ",position=" + position + ",スコア=0は送信しない)");
			}
			return;
		}
		// Three slots per mode, so the index runs 0–11. For example, mode 3 with position 2 gives
		// 2*3+2 = 8.
		int rankingIdx = (mode - 1) * 3 + position;
		String leaderboardId = AchievementIdTable.secondaryIds[rankingIdx];

		if (DebugLog.enabled) {
			DebugLog.logTagged(getClass().getSimpleName()
					+ "#sendScore(int, int)", "Google Play Game Service版スコア送信(mode="
					+ mode + ", position=" + position + ", score=" + score
					+ ", leaderboardId=" + leaderboardId);
		}
	}

	/**
	 * スコアを取得
	 * 
	 * @param mode
	 * @param position
	 * 
	 * @return スコア
	 */
	private static int scoreFor(int mode, int position) {
		// Modes 1 and 2 read getScore, modes 3 and 4 read getDisplayScore; any other mode throws.
		if (mode == 1) {
			return GameContext.ruleB.getScore(0 + position);
		} else if (mode == 2) {
			return GameContext.ruleC.getScore(position);
		} else if (mode == 3) {
			return GameContext.ruleD.getDisplayScore(position);
		} else if (mode == 4) {
			return GameContext.ruleE.getDisplayScore(position);
		} else {
			throw new IllegalArgumentException("Invalid mode!");
		}
	}

	// ----------------------------
	// IntValueHolder Implements

	@Override
	public int getValue() {
		// The position is worked out only while nothing has been submitted since the last
		// setValue(1).
		if (this.submitted == 0) {
			int mode = GameContext.slotStore.getMode();
			int position = 0;
			// A mode outside 1–4 leaves position 0 and then throws inside scoreFor.
			switch (mode) {
			case 1:
				int gameId = GameContext.slotStore.getRule();
				LblGame: {
					switch (gameId) {
					case 0: {
						position = 0;
						break LblGame;
					}
					case 1: {
						position = 1;
						break LblGame;
					}
					case 2: {
						position = 2;
						break LblGame;
					}
					default: {
						throw new IllegalArgumentException("Invalid rule(="
								+ gameId + ")!");
					}
					}
				}
				break;
			case 2:
			case 3:
			case 4: {
				// Only handicap values 0, 2 and 4 are valid and map to positions 0, 1 and 2; any
				// other value throws.
				int handi = GameContext.slotStore.getSlotValue(0);
				LblHandi: {
					switch (handi) {
					case 0: {
						position = 0;
						break LblHandi;
					}
					case 2: {
						position = 1;
						break LblHandi;
					}
					case 4: {
						position = 2;
						break LblHandi;
					}
					default:
						throw new IllegalArgumentException("Invalid handi(="
								+ handi + ")!");
					}
				}
				break;
			}
			}

			// Google Play Game Service版スコア送信
			sendScore2(mode, position);

			// Set after sendScore2 returns, so if it throws, submitted stays 0 and the next
			// getValue tries again.
			this.submitted = 1;
		}
		return 3;
	}

	@Override
	public void setValue(int target) {
		// Only target 1 is accepted; it re-arms the one-time submission in getValue.
		if (target != 1) {
			throw new IllegalArgumentException("Invalid target(=" + target
					+ ") on GPGS");
		}

		// 送信済みを無条件クリア
		this.submitted = 0;
	}

	/**
	 * 全モードのスコア値を送信
	 */
	public void sendAllScores() {
		// Twelve calls in all, one per mode and position pair, each skipped if its score is 0.
		for (int mode = 1; mode <= 4; mode++) {
			for (int position = 0; position <= 2; position++) {
				// Google Play Game Service版スコア送信
				sendScore2(mode, position);
			}
		}
	}
}
