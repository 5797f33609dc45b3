/*
 * Sign-in step of the state sequence, run as a small state machine from setVisible. init goes to
 * STATUS_DONE if gameStateA is already checked, otherwise to STATUS_XLOADING. STATUS_LOADING,
 * STATUS_LITTLE_ENCOUNT and STATUS_GETTING_RICENSE_RESPONSE form a chain: it waits for font
 * loading, then one extra call, then polls the activity's response code. Code 0 saves achievement
 * state, sends all scores and moves to STATUS_XLOADING. Any other code except -1 shows a failure
 * dialog, and its RetryListener later moves the state on. STATUS_XLOADING and STATUS_DONE trigger
 * scene 1 or scene 3 on each call.
 */
package jp.calvotor.puyo15th.signin2;

import android.graphics.Color;
import jp.co.calvotor.puyo15th.google.billing.ResponseCodeProvider;
import jp.calvotor.puyo15th.sequence.State;
import jp.calvotor.puyo15th.callback.DialogManager;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.achievement.sync.AchievementSync;
import jp.calvotor.puyo15th.ranking.ScoreSender;
import jp.calvotor.puyo15th.api.GameScreen;

/**
 * (サインイン)状態<br>
 */
public final class SignInState implements State {
	static final int STATUS_LOADING = 0;
	static final int STATUS_LITTLE_ENCOUNT = 1;
	static final int STATUS_GETTING_RICENSE_RESPONSE = 2;
	static final int STATUS_NEXT = 3;
	static final int STATUS_XLOADING = 4;
	static final int STATUS_DONE = 5;

	/**
	 * waitCount counts setVisible calls made in STATUS_LITTLE_ENCOUNT.
	 */
	private int state, waitCount;

	/**
	 * 状態を変更
	 * 
	 * @param state
	 */
	void setState(int state) {
		// Every transition resets waitCount, so each state starts its own count from 0.
		this.state = state;
		this.waitCount = 0;
	}

	@Override
	public void init() {
		if (GameContext.gameStateA.getChecked() == true) {
			setState(STATUS_DONE);
		} else {
			if (GameContext.gameStateA.getActive()) {
				setState(STATUS_XLOADING);

			} else {
				setState(STATUS_XLOADING);
			}
		}
	}

	@Override
	public void advance() {
	}

	@Override
	public void draw() {
		// Only STATUS_LOADING clears the screen to black; every other state draws the HUD.
		if (state != STATUS_LOADING) {
			GameContext.hudRenderer.draw(GameContext.timerTask);
		} else {
			GameContext.timerTask.clearScreen(Color.BLACK);
		}
	}

	@Override
	public boolean isDone() {
		// Reports done while the font manager is still running; otherwise replays HUD slots 0 and
		// 1 and returns false.
		if (GameContext.fontManager.isRunning()) {
			return true;
		}
		GameContext.hudRenderer.playSlot(0);
		GameContext.hudRenderer.playSlot(1);

		return false;
	}

	@Override
	public void setVisible(boolean v) {
		switch (state) {
		case STATUS_LOADING:
			// Stays in STATUS_LOADING until font loading has stopped.
			if (GameContext.fontManager.isRunning()) {
				return;
			}

			GameContext.hudRenderer.onSlotChange(0);
			GameContext.hudRenderer.onSlotChange(1);
			GameContext.hudRenderer.applyStage(5);

			setState(STATUS_LITTLE_ENCOUNT);
			break;
		case STATUS_LITTLE_ENCOUNT:
			// Post-increment: the first call sees 0 and waits, the second moves on, giving a
			// one-call delay.
			if (waitCount++ <= 0) {
				break;
			}

			// The next state casts the activity to ResponseCodeProvider, so this is checked before
			// moving on.
			if ((GameContext.baseActivity instanceof ResponseCodeProvider) == false) {
				throw new RuntimeException(
						"Game Activity is not implemented IPuyo15thGoogleGameServiceListener! But call puyoSignIn()");
			}
			GameScreen activity = GameContext.baseActivity;
			setState(STATUS_GETTING_RICENSE_RESPONSE);
			break;
		case STATUS_GETTING_RICENSE_RESPONSE:
			int code = ((ResponseCodeProvider) GameContext.baseActivity)
					.getResponseCode();

			// -1 means no response yet; the state is unchanged, so the code is polled again on the
			// next call.
			switch (code) {
			case -1:
				break;
			case 0:
				// 認証に成功
				((AchievementSync) GameContext.tableRenderer).saveState();
				{
					// スコア値を送信
					((ScoreSender) GameContext.eventRanking).sendAllScores();
				}
				setState(STATUS_XLOADING);

				break;
			default:
				DialogManager mm = DialogManager.getInstance();
				mm.showDialogWithText(
						12,
						new RetryListener(SignInState.this),
						"エラー",
						"ログインに失敗しました。\n"
								+ "ログインを行うまでの間は「ランキング」「じっせき」の機能が利用できません。\n"
								+ "再度ログインを行うには、アプリを再起動するか、アプリの「せいせき」画面で「じっせき」か「ランキング」を選択してください。",
						"OK", "", "");
				// STATUS_NEXT does nothing until RetryListener changes the state.
				setState(STATUS_NEXT);
				break;
			}

			break;
		case STATUS_NEXT:
			break;
		case STATUS_XLOADING:
			// Triggered again on every setVisible call while the state remains STATUS_XLOADING.
			GameContext.sceneLoader.trigger(1);
			break;
		case STATUS_DONE:
			GameContext.sceneLoader.trigger(3);
			break;
		default:
			break;
		}
	}

	@Override
	public void reset() {
		GameContext.hudRenderer.setSlotFlag(-1, false);

		// メモリ解放
		GameContext.dataStore.clearEntries();
		System.gc();
	}

	@Override
	public void finish() {
	}

	@Override
	public void resume() {
		GameContext.hudRenderer.applyEffect(GameContext.fontManager, 0);
		GameContext.hudRenderer.applyEffect(GameContext.fontManager, 1);
		// Both HUD slots get their effects from the font manager before loading restarts, and
		// STATUS_LOADING waits for that loading.
		GameContext.fontManager.startLoading();
	}

	@Override
	public void pause() {
		GameContext.hudRenderer.setSlotFlag(1, true);
		GameContext.hudRenderer.setSlotFlag(0, true);
	}
}
