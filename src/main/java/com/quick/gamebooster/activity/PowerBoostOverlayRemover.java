/*
 * Runnable used when the overlay cannot be added. Unless the activity is already finishing, it
 * tries to remove the overlay, and the finally block then finishes the activity either way.
 */
package com.quick.gamebooster.activity;

class PowerBoostOverlayRemover
  implements Runnable
{

  public void run()
  {
    if (!activity.isFinishing()) {
      try
      {
        activity.getWindowManager().removeViewImmediate(activity.overlayView);
        return;
      }
      catch (Exception exception) { }
      finally
      {
        activity.finish();
      }
    }
  }

  PowerBoostOverlayRemover(PowerBoostActivity boostActivity)
  {
    super();
    activity = boostActivity;
  }

  final PowerBoostActivity activity;
}
