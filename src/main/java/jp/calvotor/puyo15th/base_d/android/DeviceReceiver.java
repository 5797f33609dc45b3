/*
 * Broadcast receiver that keeps the activity passed to its constructor in a final field.
 */
package jp.calvotor.puyo15th.base_d.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DeviceReceiver extends BroadcastReceiver {
  final DBaseForAndroid activity;

  DeviceReceiver(DBaseForAndroid activity) {
    this.activity = activity;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
  }
}
