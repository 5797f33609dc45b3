/*
 * Handler that swaps the screen's layout to gsub2_loading when a message whose what is 0 or 10
 * arrives; any other message code is ignored.
 */
package jp.co.calvotor.puyo15th.google.monthly;

import android.os.Handler;
import android.os.Message;

final class LoadingScreenHandler extends Handler
{
	final GoogleSubscriptions screen;

	LoadingScreenHandler(GoogleSubscriptions screen)
	{
		this.screen = screen;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case 0:
				screen.setContentView(R.layout.gsub2_loading);
				return;
			case 10:
				screen.setContentView(R.layout.gsub2_loading);
				return;
		}
	}
}
