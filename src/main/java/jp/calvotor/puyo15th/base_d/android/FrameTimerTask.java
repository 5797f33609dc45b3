/*
 * Timer task that clears the waiting flag on its activity each time it runs.
 */
package jp.calvotor.puyo15th.base_d.android;

import java.util.TimerTask;

final class FrameTimerTask extends TimerTask {
  final DBaseForAndroid activity;

  FrameTimerTask(DBaseForAndroid activity) {
    super();
    this.activity = activity;
  }

  @Override
  public final void run() {
    this.activity.setWaiting(false);
  }
}
