/*
 * Debug build of the au activity: its pre-act hook shows an error dialog once DebugCore has
 * recorded an assertion error, and its post-render hook does nothing.
 */
package jp.co.calvotor.puyopuyo15th.ausp;

import jp.calvotor.puyo15th.debug.DebugCore;

public class DPuyoPuyo_AuSmartPass_Debug extends DPuyoPuyo_AuSmartPass{

	@Override
	public void preActHook() {
		if(DebugCore.getHasAssertionErrorBeenOccured()){
			// アサーションエラー発生
			Throwable tErr = DebugCore.getAssertionError();
			// The dialog text is the error's toString, a colon, then getMessage().
			DPuyoPuyo_AuSmartPass_Debug.this.displayErrorDialog(
					"error has occured.",
					new StringBuilder(tErr.toString()).append(":").append(tErr.getMessage()).toString()
					);
		}
	}

	@Override
	public void postRenderHook() {
	}
}
