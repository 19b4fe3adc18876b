/*
 * Runnable that, when run, restarts the auto-connect snooze by calling
 * AutoConnectController.resetAutoConnectTimer.
 */
package com.cmcm.freevpn.util.autoconnect;

public final class ResetTimerTask implements Runnable {
  final AutoConnectController controller;
  final String value;

  public ResetTimerTask(AutoConnectController controller, String value) {
    this.controller = controller;
    this.value = value;
  }

  @Override
  public final void run() {
    AutoConnectController.resetAutoConnectTimer();
  }
}
