/*
 * Keeps splash ad cards in two collections: readyCards holds loaded cards waiting for display and
 * shownCards holds those handed out by pollCard. requestSplashAd answers from the head of
 * readyCards, or loads a new GenericAdCard that joins readyCards only after it reports ready.
 * Callers take the card with pollCard and later free both collections with the destroy methods.
 * Load timeouts and display duration come from cloud config, defaulting to 5, 5 and 15.
 */
package com.cmcm.freevpn.advertise;

import android.app.Activity;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.advertise.callback.AdItem;
import com.cmcm.freevpn.advertise.callback.AdResultListener;
import com.cmcm.freevpn.report2.AdEvent;
import com.cmcm.freevpn.card.GenericAdCard;
import com.taltezo.essential.cloud.CloudConfigReader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 管理splash 广告
 */

public class SplashAdManager {

    private static final String TAG = SplashAdManager.class.getSimpleName();

    /**
     * 获取splash界面广告加载超时时长
     */
    public static int getLoadTimeout() {
        return CloudConfigReader.getInt("cm_vpn", "cloud_splash_ad_loading_timeout", 5);
    }

    /**
     * 获取splash界面广告展示时长
     */
    public static int getShowingDuration() {
        return CloudConfigReader.getInt("cm_vpn", "cloud_splash_ad_showing_duration", 5);
    }

    /**
     * 获取gift box广告加载超时时长
     */
    public static int getGiftLoadingTimeout() {
        return CloudConfigReader.getInt("cm_vpn", "cloud_gift_ad_loading_timeout", 15);
    }

    /**
     * 预缓存广告
     */
    public ConcurrentLinkedQueue<GenericAdCard> readyCards = new ConcurrentLinkedQueue<>();

    /**
     * 已经展示过的广告卡片
     */
    private ArrayList<GenericAdCard> shownCards = new ArrayList<>();

    /**
     * Held weakly so the manager does not keep the activity alive; once it is collected,
     * requestSplashAd can no longer create cards.
     */
    private WeakReference<Activity> activityRef;

    public SplashAdManager(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Not assigned inside this class; cancelRequest acts only on a loadDisposable a caller has
     * stored here.
     */
    public SingleObserver<AdItem> loadObserver;
    public Disposable loadDisposable;

    /**
     * Stops the pending countdown load, e.g. once the user has clicked the splash ad.
     */
    public final void cancelRequest() {
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
    }

    /**
     * 从splash广告列表poll 一个广告
     */
    public final GenericAdCard pollCard() {
        // The card leaves the ready queue and is tracked in shownCards so destroyShownCards can
        // release it later.
        GenericAdCard card = readyCards.poll();
        shownCards.add(card);
        return card;
    }

    /**
     * 销毁已经展示的缓存
     */
    public final void destroyShownCards() {
        for (GenericAdCard card : shownCards) {
            // Each card is released inside its own try, so one failing card does not stop the rest
            // from being freed before the list is cleared.
            try {
                card.release();
                card.clearActivity();
            } catch (Exception e) {
                // ignore
            }
        }
        shownCards.clear();
    }

    /**
     * 销毁未展示的缓存
     */
    public final void destroyReadyCards() {
        for (GenericAdCard card : readyCards) {
            try {
                card.release();
                card.clearActivity();
            } catch (Exception e) {
                // ignore
            }
        }
        readyCards.clear();
    }

    /**
     * 先在缓存的广告卡片中查找已加载的广告，
     * 没有则新建卡片加载，加载成功后放入缓存
     */

    public final void requestSplashAd(final AdResultListener listener) {
        //先看缓存中的广告
        final GenericAdCard card = readyCards.peek();
        // The card stays queued, so repeated calls report the same cached ad until pollCard takes
        // it.
        AdItem ad = null;
        if (card != null) {
            ad = card.ad;
        }
        // If the head card has no ad, a fresh card is loaded and appended behind it.
        if (ad != null) {
            if (listener != null) {
                listener.onAdReady((byte) ad.getProvider().code, ad);
            }
            return;
        } else {
            //没有缓存，重新拉取
            Activity activity = activityRef.get();
            // With no live activity nothing is loaded and the listener is never called.
            if (activity != null) {
                final GenericAdCard cardNew = new GenericAdCard(activity, R.layout.open_app_ad_card_layout);
                cardNew.setActivity(activity);
                cardNew.setAdType((byte) 10);
                cardNew.inflateView();
                // Sends the same event as AdLoader.reportAdClose with position 10.
                new AdEvent((byte) 10, (byte) 4, (byte) 0, (byte) 0, "", 0).send();
                cardNew.loadAd(new AdResultListener() {
                    @Override
                    public void onAdReady(byte adType, AdItem itemAd) {
                        readyCards.add(cardNew);
                        if (listener != null) {
                            listener.onAdReady(adType, itemAd);
                        }
                    }

                    @Override
                    public void onError(byte errorType, int errorCode, String errorText) {
                        if (listener != null) {
                            listener.onError(errorType, errorCode, errorText);
                        }
                    }
                });
            }
        }
    }


}
