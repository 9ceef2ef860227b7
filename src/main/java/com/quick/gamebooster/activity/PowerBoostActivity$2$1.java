package com.quick.gamebooster.activity;

import com.quick.gamebooster.R;

class PowerBoostActivity$2$1
  implements Runnable
{

  public void run()
  {
    // Runs 500 ms after the last app is stopped, so the icon-disappear animation can show before
    // the rocket flies.
    handlerCallback.activity.overlayView.findViewById(R.id.gameboost_rocket).startAnimation(handlerCallback.activity.rocketAnim);
  }

  PowerBoostActivity$2$1(PowerBoostActivity$2 callback)
  {
    super();
    handlerCallback = callback;
  }

  final PowerBoostActivity$2 handlerCallback;
}
