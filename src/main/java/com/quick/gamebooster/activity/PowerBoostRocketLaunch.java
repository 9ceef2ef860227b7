/*
 * Runnable that starts rocketAnim on the overlay's rocket view; message 2 posts it 500 ms after
 * the last app is stopped.
 */
package com.quick.gamebooster.activity;

import com.quick.gamebooster.R;

class PowerBoostRocketLaunch
  implements Runnable
{

  public void run()
  {
    handlerCallback.activity.overlayView.findViewById(R.id.gameboost_rocket).startAnimation(handlerCallback.activity.rocketAnim);
  }

  PowerBoostRocketLaunch(PowerBoostUiCallback callback)
  {
    super();
    handlerCallback = callback;
  }

  final PowerBoostUiCallback handlerCallback;
}
