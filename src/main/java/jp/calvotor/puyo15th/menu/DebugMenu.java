/*
 * Provides two debug helpers: one opens every rule that ruleState reports as enabled and saves the
 * profile, the other draws fixed labels stacked against the bottom of a 640 by 480 screen.
 */
package jp.calvotor.puyo15th.menu;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.common.util.FontUtil;

/**********************************************************************//**
 * デバッグ用のテキストなどを描画、列挙したりする。
 *
 **************************************************************************/

public final class DebugMenu {

	private static final String[] labels = new String[] {
		"Debug ON", "Here tap Roulette[?] All open"
	};
	
    public static void unlockAll (){
    	for(int i=0;i<12;i++){
    		if(GameContext.ruleState.isRuleEnabled(i)){
    			GameContext.profile.activateCounter(i);
    		}
    	}
		// Saving once after the loop writes the profile a single time, even when no rule was
		// enabled.
		GameContext.profile.save();
    }


	public static void drawLabels() {
		final int h = FontUtil.getHeight();
		final int total = h * labels.length;
		// With a font height of 20, total is 40 and y is 440, so the two labels draw at 440 and
		// 460.
		final int y = 480 - total;
		
		// 画面下端にラベル分の背景を敷く
		GameContext.timerTask.fillRect(0x40, 0, y, 640, total, 0x20);
		
		int cursor = y;
		for (int i = 0; i < labels.length; i++) {
			String label = labels[i];
			FontUtil.drawString(GameContext.timerTask, label, 0, cursor);
			cursor += h;
		}
	}

}
