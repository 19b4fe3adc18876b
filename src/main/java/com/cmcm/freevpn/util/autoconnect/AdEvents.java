/*
 * Declares the callback an ad card uses to report that the user dismissed or skipped it.
 */
package com.cmcm.freevpn.util.autoconnect;

public interface AdEvents {

  interface AdEventListener {

    void onAdDismissed();

    void onAdSkipped();
  }
}
