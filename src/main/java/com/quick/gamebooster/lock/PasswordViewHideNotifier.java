/*
 * Runnable that tells the controller's hideListener the password view has been hidden.
 */
package com.quick.gamebooster.lock;

class PasswordViewHideNotifier
  implements Runnable
{
  final PasswordLockController controller;

  PasswordViewHideNotifier(PasswordLockController passwordLockController)
  {
    controller = passwordLockController;
  }

  public void run()
  {
    controller.hideListener.onPasswordViewHide();
  }
}
