package com.cmcm.freevpn.cloud;

import android.text.TextUtils;

import c.b.d.e_2;
import c.b.d.f_2;
import c.b.e.e.c.p;
import c.b.k;

import com.cmcm.freevpn.cloud.api.VpnBusinessApi;
import com.cmcm.freevpn.cloud.api.VpnLoginApi;
import com.cmcm.freevpn.cloud.api.VpnRegionApi;
import com.cmcm.freevpn.cloud.error.RetrofitException;
import com.cmcm.freevpn.cloud.model.GainInfo;
import com.cmcm.freevpn.cloud.model.LoginInfo;
import com.cmcm.freevpn.cloud.model.MissionRequest;
import com.cmcm.freevpn.cloud.model.Token;
import com.cmcm.freevpn.cloud.model.UserInfo;
import com.cmcm.freevpn.cloud.model.VPNConfig;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.util.SyncLock;
import com.taltezo.essential.util.LazyValue;

import e.v;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Every authenticated call reads the stored token when it runs, not when the call is set up.
 */
public final class VpnCloudService extends BaseCloudApi {
    private static LazyValue<VpnCloudService> instanceHolder = new LazyValue<VpnCloudService>() {
        @Override
        protected final VpnCloudService create() {
            return new VpnCloudService();
        }
    };
    private static final v JSON_MEDIA_TYPE = v.a("application/json; charset=utf-8");
    /**
     * Shared with the Func classes, and SimpleDateFormat is not thread-safe. Locale.ENGLISH keeps
     * the yyyy-MM-dd output independent of the device locale. Dates are the device's current local
     * date.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    public static VpnCloudService getInstance() {
        return instanceHolder.get();
    }

    public final k<LoginInfo> loginByUuid(final String uuid) {
        // A null or empty UUID gives a RuntimeException result and sends nothing.
        if (TextUtils.isEmpty(uuid)) {
            return k.b(new RuntimeException());
        }
        return this.createService(VpnLoginApi.class).loginUUId(uuid);
    }

    /**
     * The old token is sent as the bearer. This call is not wrapped in applyErrorRetry, so a
     * failed refresh does not trigger another refresh. A null token gives a RuntimeException
     * result.
     */
    public final k<Token> refreshToken2(final Token token) {
        if (token == null) {
            return k.b(new RuntimeException());
        }
        return this.createService(VpnLoginApi.class, token.getToken()).refreshToken(token);
    }

    public final k<UserInfo> getUserInfo() {
        return applyErrorRetry(k.b(SyncLock.LOCK)
                .a(new f_2() {
                    @Override
                    public final Object apply(final Object lock) {
                        // Token and user are read inside the function, so each run uses what is
                        // stored at that moment, including a token stored by a refresh.
                        final Token token = PrefHelper.getInstance().getToken();
                        final UserInfo userInfo = PrefHelper.getInstance().getUserInfo();
                        // A missing token or missing user info gives a RuntimeException result.
                        if (userInfo == null || token == null) {
                            return k.b(new RuntimeException());
                        }
                        return createService(VpnLoginApi.class, token.getToken())
                                .getUser(userInfo.getUid());
                    }
                }));
    }

    public final k<GainInfo> registerGain(final String code) {
        return applyErrorRetry(k.b(SyncLock.LOCK)
                .a(new f_2() {
                    @Override
                    public final Object apply(final Object lock) {
                        final Token token = PrefHelper.getInstance().getToken();
                        final String dateStr = dateFormat.format(new Date());
                        k<GainInfo> info;
                        // A missing token or an empty code gives a RuntimeException and no
                        // request.
                        if (token == null || TextUtils.isEmpty(code)) {
                            info = k.b(new RuntimeException());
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

    public final k<GainInfo> gainByMultiple(final int multiple) {
        return applyErrorRetry(k.b(SyncLock.LOCK)
                .a(new f_2() {
                    @Override
                    public final Object apply(final Object lock) {
                        final Token token = PrefHelper.getInstance().getToken();
                        final String dateStr = dateFormat.format(new Date());
                        k<GainInfo> info;
                        if (token == null) {
                            info = k.b(new RuntimeException());
                        } else {
                            MissionRequest request = new MissionRequest();
                            request.setRequestDate(dateStr);
                            // multiple is sent as given, with no range check.
                            request.setMultiple(multiple);
                            info = createService(VpnBusinessApi.class, token.getToken())
                                    .ad(request);
                        }
                        return info;
                    }
                }));
    }

    public final k<VPNConfig> getVpnConfig(final String region, final Integer speedTestServerId) {
        return applyErrorRetry(k.b(SyncLock.LOCK)
                .a(new f_2() {
                    @Override
                    public final Object apply(final Object lock) {
                        final Token token = PrefHelper.getInstance().getToken();
                        // region and speedTestServerId are passed through unchanged, null
                        // included.
                        return token == null ? k.b(new RuntimeException()) :
                                createService(VpnRegionApi.class, token.getToken())
                                        .getRegionConfig(region, speedTestServerId);
                    }
                }));
    }

    // On an expired token the token is refreshed and stored before retrying; other errors are passed on
    public final k applyErrorRetry(final k upstream) {
        return upstream.d(new f_2() {
            @Override
            public final Object apply(final Object errors) {
                return ((k) errors).a(k.a(2), new c.b.d.b_2() {
                    @Override
                    public final Object a(final Object throwable, final Object attempt) {
                        return throwable;
                    }
                }).a(new f_2() {
                    @Override
                    public final Object apply(final Object error) {
                        final Throwable throwable = (Throwable) error;
                        k source;
                        if (throwable instanceof RetrofitException
                                && ((RetrofitException) throwable).getKind() == RetrofitException.Kind.TOKEN_EXPIERD) {
                            // Refreshes with the currently stored token. With none stored,
                            // refreshToken2 fails with a RuntimeException.
                            final k refresh = VpnCloudService.getInstance().refreshToken2(PrefHelper.getInstance().getToken());
                            // A failed refresh surfaces as an unexpected RetrofitException
                            // wrapping the cause.
                            final f_2 rethrow = new f_2() {
                                @Override
                                public final Object apply(final Object cause) {
                                    throw RetrofitException.unexpectedError((Throwable) cause);
                                }
                            };
                            c.b.e.b.b_2.a(rethrow, "valueSupplier is null");
                            source = c.b.g.a_2.a(new p(refresh, rethrow))
                                    .b(new e_2() {
                                        @Override
                                        public final void a(final Object value) {
                                            final Token token = (Token) value;
                                            // Only a non-null refreshed token replaces the stored
                                            // one.
                                            if (null != token) {
                                                PrefHelper.getInstance().setToken(token);
                                            }
                                        }
                                    });
                        } else {
                            source = k.b(throwable);
                        }
                        return source;
                    }
                });
            }
        });
    }
}
