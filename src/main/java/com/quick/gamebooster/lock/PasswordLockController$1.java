package com.quick.gamebooster.lock;

/**
 * Tells the controller's listener that the password view was hidden.
 */
class PasswordLockController$1
  implements Runnable
{
  final PasswordLockController controller;

  PasswordLockController$1(PasswordLockController passwordLockController)
  {
    controller = passwordLockController;
  }

  public void run()
  {
    controller.hideListener.onPasswordViewHide();
  }
}
