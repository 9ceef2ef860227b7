/*
 * Receiver run for each stop callback. It interrupts the activity's work thread, then sends
 * message 2 with the intent so that the main thread either stops the next app or ends the queue.
 */
package com.quick.gamebooster.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quick.gamebooster.util.Logger;
import com.quick.gamebooster.util.TraceUtils;

class PowerBoostStopReceiver extends BroadcastReceiver
{

  public void onReceive(Context context, Intent intent)
  {
    activity.workThread.interrupt();
    Logger.d("PowerBoostActivity", TraceUtils.getFileLineMethod());
    activity.uiHandler.obtainMessage(2, intent).sendToTarget();
  }

  PowerBoostStopReceiver(PowerBoostActivity boostActivity)
  {
    super();
    activity = boostActivity;
  }

  final PowerBoostActivity activity;
}
