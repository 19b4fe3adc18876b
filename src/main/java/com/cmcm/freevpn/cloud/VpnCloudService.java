/*
 * Singleton entry point for the VPN cloud API (login, token refresh, user info, gains, region
 * config and the wish wall), each call returned as an Observable. Calls that need a user start
 * from Observable.just(SyncLock.LOCK) and flatMap into the request, so the stored token is read at
 * subscription time, and wrap the result in applyErrorRetry. On an expired token applyErrorRetry
 * refreshes it through refreshToken2, saves it in PrefHelper and subscribes again, so the flatMap
 * reads the saved token. The shared dateFormat is also used by the request functions in this
 * package.
 */
package com.cmcm.freevpn.cloud;

import android.text.TextUtils;

import com.cmcm.freevpn.cloud.api.VpnBusinessApi;
import com.cmcm.freevpn.cloud.api.VpnLoginApi;
import com.cmcm.freevpn.cloud.api.VpnRegionApi;
import com.cmcm.freevpn.cloud.api.VpnWishListApi;
import com.cmcm.freevpn.cloud.error.RetrofitException;
import com.cmcm.freevpn.cloud.model.GainInfo;
import com.cmcm.freevpn.cloud.model.LoginInfo;
import com.cmcm.freevpn.cloud.model.MissionRequest;
import com.cmcm.freevpn.cloud.model.QuotaRequest;
import com.cmcm.freevpn.cloud.model.Token;
import com.cmcm.freevpn.cloud.model.UserInfo;
import com.cmcm.freevpn.cloud.model.VPNConfig;
import com.cmcm.freevpn.cloud.model.WishList;
import com.cmcm.freevpn.cloud.model.WishVote;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.util.SyncLock;
import com.taltezo.essential.util.LazyValue;

import io.reactivex.Observable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import okhttp3.MediaType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class VpnCloudService extends BaseCloudApi {
    /**
     * getInstance returns the value this holder produces through create.
     */
    private static LazyValue<VpnCloudService> instanceHolder = new LazyValue<VpnCloudService>() {
        @Override
        protected final VpnCloudService create() {
            return new VpnCloudService();
        }
    };
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Formats request dates as zero-padded year-month-day; the English locale keeps the digits
     * ASCII, and the device's default time zone decides which day it is. Package-private so the
     * request functions in this package can reuse it.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    public static VpnCloudService getInstance() {
        return instanceHolder.get();
    }

    /**
     * Logs in without a token, so no Authorization header is sent; a null or empty uuid fails at
     * once with a RuntimeException and no request, and the call is not wrapped in applyErrorRetry.
     */
    public final Observable<LoginInfo> loginByUuid(final String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return Observable.error(new RuntimeException());
        }
        return this.createService(VpnLoginApi.class).loginUUId(uuid);
    }

    /**
     * Sends the current token both as the bearer header and as the request body, and emits the new
     * token; storing it is left to the caller, as applyErrorRetry does. A null token fails at
     * once.
     */
    public final Observable<Token> refreshToken2(final Token token) {
        if (token == null) {
            return Observable.error(new RuntimeException());
        }
        return this.createService(VpnLoginApi.class, token.getToken()).refreshToken(token);
    }

    public final Observable<UserInfo> getUserInfo() {
        // Going through just and flatMap puts off reading the token and cached user until
        // subscription, so each retry builds the request again with whatever token the refresh
        // saved.
        return applyErrorRetry(Observable.just(SyncLock.LOCK)
                .flatMap(new Function() {
                    @Override
                    public final Object apply(final Object lock) {
                        final Token token = PrefHelper.getInstance().getToken();
                        final UserInfo userInfo = PrefHelper.getInstance().getUserInfo();
                        // Both a token and a cached user id are needed; if either is missing the
                        // RuntimeException is passed on by applyErrorRetry without a retry,
                        // because it is not a RetrofitException.
                        if (userInfo == null || token == null) {
                            return Observable.error(new RuntimeException());
                        }
                        return createService(VpnLoginApi.class, token.getToken())
                                .getUser(userInfo.getUid());
                    }
                }));
    }

    public final Observable<GainInfo> registerGain(final String code) {
        return applyErrorRetry(Observable.just(SyncLock.LOCK)
                .flatMap(new Function() {
                    @Override
                    public final Object apply(final Object lock) {
                        final Token token = PrefHelper.getInstance().getToken();
                        final String dateStr = dateFormat.format(new Date());
                        Observable<GainInfo> info;
                        // An empty code is refused locally, like a missing token; the date goes in
                        // the request body and the code as a separate argument.
                        if (token == null || TextUtils.isEmpty(code)) {
                            info = Observable.error(new RuntimeException());
                        } else {
                            MissionRequest request = new MissionRequest();
                            request.setRequestDate(dateStr);
                            info = createService(VpnBusinessApi.class, token.getToken())
                                    .registration(request, code);
                        }
                        return info;
                    }
                }));
    }

    public final Observable<GainInfo> gainByMultiple(final int multiple) {
        return applyErrorRetry(Observable.just(SyncLock.LOCK)
                .flatMap(new Function() {
                    @Override
                    public final Object apply(final Object lock) {
                        final Token token = PrefHelper.getInstance().getToken();
                        final String dateStr = dateFormat.format(new Date());
                        Observable<GainInfo> info;
                        if (token == null) {
                            info = Observable.error(new RuntimeException());
                        } else {
                            MissionRequest request = new MissionRequest();
                            request.setRequestDate(dateStr);
                            // The multiple is sent as given, with no range check here.
                            request.setMultiple(multiple);
                            info = createService(VpnBusinessApi.class, token.getToken())
                                    .ad(request);
                        }
                        return info;
                    }
                }));
    }

    public final Observable<VPNConfig> getVpnConfig(final String region, final Integer speedTestServerId) {
        return applyErrorRetry(Observable.just(SyncLock.LOCK)
                .flatMap(new Function() {
                    @Override
                    public final Object apply(final Object lock) {
                        final Token token = PrefHelper.getInstance().getToken();
                        // region and speedTestServerId go unchanged to getRegionConfig, and as a
                        // VpnRegionApi call the request also carries X-ServerType for legacy
                        // users.
                        return token == null ? Observable.error(new RuntimeException()) :
                                createService(VpnRegionApi.class, token.getToken())
                                        .getRegionConfig(region, speedTestServerId);
                    }
                }));
    }

    /** The wish wall's list (wishes and the minimum donation), for the wish wall's WishDataManager. */
    public final Observable<WishList> getWishList() {
        return applyErrorRetry(Observable.just(SyncLock.LOCK)
                .flatMap(new Function<Object, Observable<WishList>>() {
                    @Override
                    public final Observable<WishList> apply(final Object lock) {
                        final Token token = PrefHelper.getInstance().getToken();
                        return token == null ? Observable.<WishList>error(new RuntimeException()) :
                                createService(VpnWishListApi.class, token.getToken()).getWishList();
                    }
                }));
    }

    /** Donates quota points to a wish; the answer holds the user's points after it. */
    public final Observable<WishVote> voteForWish(final String wishId, final int quota) {
        return applyErrorRetry(Observable.just(SyncLock.LOCK)
                .flatMap(new Function<Object, Observable<WishVote>>() {
                    @Override
                    public final Observable<WishVote> apply(final Object lock) {
                        final Token token = PrefHelper.getInstance().getToken();
                        final QuotaRequest request = new QuotaRequest();
                        request.setQuota(quota);
                        return token == null ? Observable.<WishVote>error(new RuntimeException()) :
                                createService(VpnWishListApi.class, token.getToken()).voteForWish(wishId, request);
                    }
                }));
    }

    // On an expired token the token is refreshed and stored before retrying; other errors are passed on
    public final <T> Observable<T> applyErrorRetry(final Observable<T> upstream) {
        // retryWhen passes every upstream error to this function as one Observable; each item the
        // returned Observable emits starts a new subscription to upstream, and an error from it
        // ends the chain with that error.
        return upstream.retryWhen(new Function() {
            @Override
            public final Object apply(final Object errors) {
                // Each error is paired with an attempt number from 1 to 3, so the first two move
                // on to the handler below and the third is thrown. Error and Exception are each
                // rethrown as their own type.
                return ((Observable) errors).zipWith(Observable.range(1, 3), new BiFunction() {
                    @Override
                    public final Object apply(final Object throwable, final Object attempt) throws Exception {
                        // After two retries the error is passed on to the caller.
                        if ((Integer) attempt > 2) {
                            if (throwable instanceof Error) {
                                throw (Error) throwable;
                            }
                            throw (Exception) throwable;
                        }
                        return throwable;
                    }
                }).flatMap(new Function() {
                    @Override
                    public final Object apply(final Object error) {
                        final Throwable throwable = (Throwable) error;
                        Observable source;
                        // Only an expired-token RetrofitException leads to a retry; any other
                        // error ends the chain the first time it occurs.
                        if (throwable instanceof RetrofitException
                                && ((RetrofitException) throwable).getKind() == RetrofitException.Kind.TOKEN_EXPIERD) {
                            // Refreshes whatever token is stored now; if none is stored,
                            // refreshToken2 fails and the retry ends.
                            final Observable refresh = VpnCloudService.getInstance().refreshToken2(PrefHelper.getInstance().getToken());
                            final Function rethrow = new Function() {
                                @Override
                                public final Object apply(final Object cause) {
                                    throw RetrofitException.unexpectedError((Throwable) cause);
                                }
                            };
                            // A failed refresh is thrown from inside onErrorReturn as
                            // RetrofitException.unexpectedError, so the notifier fails and the
                            // whole call fails instead of retrying with the stale token.
                            source = refresh.onErrorReturn(rethrow)
                                    .doOnNext(new Consumer() {
                                        @Override
                                        public final void accept(final Object value) {
                                            final Token token = (Token) value;
                                            if (null != token) {
                                                PrefHelper.getInstance().setToken(token);
                                            }
                                        }
                                    });
                        } else {
                            source = Observable.error(throwable);
                        }
                        return source;
                    }
                });
            }
        });
    }
}
