/*
 * Runnable that starts the stop chain: it stops the head of appsToKill, then marks killerTask
 * running and posts it to the work handler. It needs a non-empty queue.
 */
package com.quick.gamebooster.activity;

class PowerBoostKillStarter
  implements Runnable
{

  public void run()
  {
    AppItem appitem = (AppItem)activity.appsToKill.get(0);
    activity.killApp(appitem);
    try
    {
      activity.killerTask.running = true;
      activity.workHandler.post(activity.killerTask);
      return;
    }
    catch (Exception exception) { }
  }

  PowerBoostKillStarter(PowerBoostActivity boostActivity)
  {
    super();
    activity = boostActivity;
  }

  final PowerBoostActivity activity;
}
