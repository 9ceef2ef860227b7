package com.quick.gamebooster.activity;

class PowerBoostActivity$4
  implements Runnable
{

  public void run()
  {
    // The finally block finishes the activity whether the removal returns or throws; an exception
    // is ignored.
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

  PowerBoostActivity$4(PowerBoostActivity boostActivity)
  {
    super();
    activity = boostActivity;
  }

  final PowerBoostActivity activity;
}
