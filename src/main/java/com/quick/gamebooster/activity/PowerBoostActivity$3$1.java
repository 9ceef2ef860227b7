package com.quick.gamebooster.activity;

class PowerBoostActivity$3$1
  implements Runnable
{

  public void run()
  {
    // Runs on the UI thread 100 ms after the rocket animation ends.
    listener.activity.finishBoost();
  }

  PowerBoostActivity$3$1(PowerBoostActivity$3 animationListener)
  {
    super();
    listener = animationListener;
  }

  final PowerBoostActivity$3 listener;
}
