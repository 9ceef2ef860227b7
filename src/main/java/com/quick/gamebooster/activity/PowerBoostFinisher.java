/*
 * Runnable that ends the boost by calling finishBoost on the activity held by the given
 * rocket-animation listener.
 */
package com.quick.gamebooster.activity;

class PowerBoostFinisher
  implements Runnable
{

  public void run()
  {
    listener.activity.finishBoost();
  }

  PowerBoostFinisher(PowerBoostRocketListener animationListener)
  {
    super();
    listener = animationListener;
  }

  final PowerBoostRocketListener listener;
}
