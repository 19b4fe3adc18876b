/*
 * Holds one cached WishList together with count, the points per vote, and sets both whenever a
 * cloud fetch arrives. load and fetchWishes share wishList(), which serves the cache unless
 * forced, and they deliver only while active is true. fetchWishes sets active itself, and
 * setActive(false) mutes results that arrive later. vote changes the item and AccountPlanManager
 * before its request and reconciles them when the answer comes.
 */
package com.cmcm.freevpn.wishwall;

import com.cmcm.freevpn.cloud.VpnCloudService;
import com.cmcm.freevpn.cloud.model.UserInfo;
import com.cmcm.freevpn.cloud.model.Wish;
import com.cmcm.freevpn.cloud.model.WishList;
import com.cmcm.freevpn.cloud.model.WishVote;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.vpnstate.AccountPlanManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The wish wall's data: the wishes of the cloud's wish list and count, the points one vote gives
 * (the list's minimum donation). A vote spends the points here at once and is sent to the cloud,
 * whose answer sets the user's points; a refused vote is taken back. Results reach the screen only
 * while it is active.
 */
public final class WishDataManager {
    private static final WishDataManager instance = new WishDataManager();

    /**
     * Set from the list's minDonateQuota; it stays 0 until a list is loaded, and is 0 when the
     * list has no minimum.
     */
    public final AtomicInteger count = new AtomicInteger();
    /**
     * Checked when each result arrives, not at subscribe time, so results arriving after
     * setActive(false) are dropped, errors included.
     */
    private volatile boolean active;
    /**
     * Volatile because wishList's doOnNext writes it on an io thread, and the next caller may read
     * it from another.
     */
    private volatile WishList lastList;

    public static WishDataManager getInstance() {
        return instance;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** Hands the count of the last list to a subscriber, once the list is loaded. */
    public final class CountCallback {
        private final Observer<Integer> subscriber;

        public CountCallback(Observer<Integer> subscriber) {
            this.subscriber = subscriber;
        }

        void onLoaded() {
            // Only the count is passed on, read at delivery time; the list itself is not handed
            // over.
            subscriber.onNext(count.get());
            subscriber.onComplete();
        }
    }

    /** Loads the list, from the cloud when forced or never loaded, and then calls back. */
    public void load(final CountCallback callback, boolean force) {
        // subscribeOn(io) makes both consumers run on an io thread, not the main thread.
        wishList(force).subscribeOn(Schedulers.io()).subscribe(new Consumer<WishList>() {
            @Override
            public void accept(WishList list) {
                if (active) {
                    callback.onLoaded();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                if (active) {
                    callback.subscriber.onError(e);
                }
            }
        });
    }

    /** Loads the list and hands its wishes, as rows, to the subscriber. */
    public void fetchWishes(final Observer<List> subscriber, boolean force) {
        // Setting active here means opening the wall re-enables delivery without a separate
        // setActive(true).
        active = true;
        wishList(force).subscribeOn(Schedulers.io()).subscribe(new Consumer<WishList>() {
            @Override
            public void accept(WishList list) {
                List<WishItem> items = new ArrayList<>();
                // A null wishlist yields an empty list, which is still delivered with onComplete.
                if (list.getWishlist() != null) {
                    for (Wish wish : list.getWishlist()) {
                        // Every row gets the same point value. For a fresh fetch, doOnNext has
                        // already set count, so minDonateQuota 50 makes each row's point 50.
                        items.add(new WishItem(wish, count.get()));
                    }
                }
                if (active) {
                    subscriber.onNext(items);
                    subscriber.onComplete();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                if (active) {
                    subscriber.onError(e);
                }
            }
        });
    }

    private Observable<WishList> wishList(boolean force) {
        WishList cached = lastList;
        // A cached list is replayed at once with no network call; force, or an empty cache, goes
        // to the cloud.
        if (!force && cached != null) {
            return Observable.just(cached);
        }
        // doOnNext runs before the subscriber's consumer, so lastList and count are set by the
        // time load and fetchWishes read count.
        return VpnCloudService.getInstance().getWishList().doOnNext(new Consumer<WishList>() {
            @Override
            public void accept(WishList list) {
                lastList = list;
                // A null minDonateQuota stores 0.
                count.set(list.getMinDonateQuota() == null ? 0 : list.getMinDonateQuota());
            }
        });
    }

    /** Spends the item's points on it: shown at once, then sent; the cloud's answer sets the points. */
    public void vote(final WishItem item) {
        // Applied before the request, so the row and the quota change at once. Example: progress
        // 200, point 50 and quota 300 become progress 250 and quota 250.
        item.progress += item.point;
        final AccountPlanManager plan = AccountPlanManager.getInstance();
        plan.setTotalQuota(plan.getTotalQuota() - item.point);
        VpnCloudService.getInstance().voteForWish(String.valueOf(item.id), item.point)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<WishVote>() {
                    @Override
                    public void accept(WishVote vote) {
                        UserInfo user = PrefHelper.getInstance().getUserInfo();
                        if (user != null) {
                            // The stored user is updated only if one exists, but the account quota
                            // below is set either way.
                            user.setGainedQuota(vote.getGainedQuota());
                            user.setTrialQuota(vote.getTrialQuota());
                            PrefHelper.getInstance().setUserInfo(user);
                        }
                        // The answer replaces the local estimate with gained plus trial quota, for
                        // example 180 + 70 = 250. Progress keeps the value set before the request.
                        plan.setTotalQuota(vote.getGainedQuota() + vote.getTrialQuota());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // Undoes both steps of the example: progress goes back to 200, and the 50
                        // points are added to the current quota, so quota changes made in between
                        // are kept.
                        item.progress -= item.point;
                        plan.setTotalQuota(plan.getTotalQuota() + item.point);
                    }
                });
    }
}
