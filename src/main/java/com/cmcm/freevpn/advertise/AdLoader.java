/*
 * Static entry points that check whether a placement is disabled and, if not, build an AdScheduler
 * with the caller's context and listener and start its request; the remaining methods send AdEvent
 * reports for request, click, failure and close.
 */
package com.cmcm.freevpn.advertise;

import android.app.Activity;
import android.content.Context;

import com.cmcm.freevpn.advertise.callback.AdItem;
import com.cmcm.freevpn.advertise.callback.AdPlacement;
import com.cmcm.freevpn.advertise.callback.AdResultListener;
import com.cmcm.freevpn.advertise.callback.AdStatusListener;
import com.cmcm.freevpn.report2.AdEvent;

public final class AdLoader {

  public static void loadAdForActivity(Activity activity, AdPlacement placement,
      AdStatusListener listener) {
    if (placement.isDisabled()) {
      // error code 5 marks a disabled placement
      listener.onFailure((byte) 0, 5, null);
    } else {
      // Activity callers use the AdStatusListener constructor and request with true, while loadAd
      // below uses the AdResultListener constructor and requests with false.
      AdScheduler loader = new AdScheduler(placement, listener);
      loader.context = activity;
      loader.requestAd(true);
    }
  }

  public static void loadAd(Context context, AdPlacement placement, AdResultListener listener) {
    if (placement.isDisabled()) {
      listener.onError((byte) 0, 5, null);
    } else {
      AdScheduler loader = new AdScheduler(placement, listener, (byte) 0);
      loader.context = context;
      loader.requestAd(false);
    }
  }

  public static void preloadAd(Activity context, AdPlacement placement) {
    if (!placement.isDisabled()) {
      // The listener ignores both outcomes, so nothing is done with the result here.
      AdScheduler loader = new AdScheduler(placement, new AdResultListener() {
        @Override
        public void onAdReady(byte adType, AdItem itemAd) {
          // nothing
        }

        @Override
        public void onError(byte errorType, int errorCode, String errorText) {
          // nothing
        }
      }, (byte) 0);
      loader.context = context;
      loader.requestAd(true);
    }
  }

  public static void initialize() {
    new AdScheduler();
    AdScheduler.preloadAll();
  }

  public static void reportAdRequest(byte adType, byte position) {
    new AdEvent(position, (byte) 1, adType, "").send();
  }

  public static void reportAdClick(byte adType, byte position, int latitude) {
    new AdEvent(position, (byte) 3, adType, (byte) 0, "", latitude).send();
  }

  public static void reportAdFailure(byte adType, byte position, int reason,
      String desc) {
    // Reason 5, the disabled-placement code, is never reported.
    if (reason != 5) {
      reportAdFailureDetail(adType, position, reason, desc, 0);
    }
  }

  public static void reportAdFailureDetail(byte adType, byte position, int reason,
      String desc, int loadTime) {
    if (reason != 5) {
      int subType;
      // Reason 1000 keeps the caller's text as sub-type 1; any other reason becomes sub-type 2
      // with the reason number as its text, e.g. reason 3 with desc "timeout" is sent as sub-type
      // 2 and text "3".
      if (1000 == reason) {
        subType = 1;
      } else {
        subType = 2;
      }
      String desc1 = 2 == subType ? String.valueOf(reason) : desc;
      new AdEvent(position, (byte) 2, adType, (byte) subType, desc1, loadTime).send();
    }
  }

  public static void reportAdClose(byte position) {
    // Close events carry no ad type, sub-type, text or load time.
    new AdEvent(position, (byte) 4, (byte) 0, (byte) 0, "", 0).send();
  }
}
