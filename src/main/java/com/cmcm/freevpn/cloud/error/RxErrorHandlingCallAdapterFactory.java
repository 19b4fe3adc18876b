/*
 * Retrofit call adapter factory that delegates to the stock RxJava 2 factory and rewrites the
 * error of each Observable it produces. get wraps whatever adapter the stock factory returns.
 * adapt lets that adapter build the stream, then attaches onErrorResumeNext so that every
 * Throwable passes through asRetrofitException. Subscribers therefore only ever see
 * RetrofitException. Obtain an instance through create(), because the constructor is private.
 */
package com.cmcm.freevpn.cloud.error;

import com.cmcm.freevpn.cloud.CloudError2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * The RxJava 2 call adapter, with every failure turned into a RetrofitException: 401 (the
 * interceptor's UnauthorizedException) is TOKEN_EXPIERD, another error answer HTTP, an I/O failure
 * NETWORK, the rest UNEXPECTED.
 */
public final class RxErrorHandlingCallAdapterFactory extends CallAdapter.Factory {
    /**
     * The stock factory does the real adaptation; this class only decorates the adapters it
     * returns.
     */
    private final RxJava2CallAdapterFactory original = RxJava2CallAdapterFactory.create();

    private RxErrorHandlingCallAdapterFactory() {
    }

    public static CallAdapter.Factory create() {
        return new RxErrorHandlingCallAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        return new RxCallAdapterWrapper(original.get(returnType, annotations, retrofit));
    }

    private static final class RxCallAdapterWrapper implements CallAdapter<Object, Object> {
        private final CallAdapter<Object, ?> wrapped;

        @SuppressWarnings("unchecked")
        RxCallAdapterWrapper(CallAdapter<?, ?> wrapped) {
            this.wrapped = (CallAdapter<Object, ?>) wrapped;
        }

        @Override
        public Type responseType() {
            return wrapped.responseType();
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object adapt(Call<Object> call) {
            Object adapted = wrapped.adapt(call);
            // Other stream types the stock adapter builds, such as Single or Flowable, are
            // returned unchanged, so their errors are not converted.
            if (!(adapted instanceof Observable)) {
                return adapted;
            }
            return ((Observable<Object>) adapted).onErrorResumeNext(new Function<Throwable, ObservableSource<Object>>() {
                @Override
                public ObservableSource<Object> apply(Throwable throwable) {
                    // The stream still ends in an error, but with the converted exception in place
                    // of the raw one; no retry happens here.
                    return Observable.error(asRetrofitException(throwable));
                }
            });
        }

        /**
         * The checks run in this order so that a RetrofitException is never wrapped twice and the
         * unauthorized case is recognized before the generic HTTP and I/O cases. For example, a
         * 500 answer arrives as HttpException and becomes kind HTTP with a message starting with
         * "500".
         */
        private static RetrofitException asRetrofitException(Throwable throwable) {
            if (throwable instanceof RetrofitException) {
                return (RetrofitException) throwable;
            }
            if (throwable instanceof CloudError2.UnauthorizedException) {
                return RetrofitException.tokenExpired(throwable);
            }
            if (throwable instanceof HttpException) {
                retrofit2.Response response = ((HttpException) throwable).response();
                return RetrofitException.httpError(response);
            }
            if (throwable instanceof IOException) {
                return RetrofitException.networkError((IOException) throwable);
            }
            return RetrofitException.unexpectedError(throwable);
        }
    }
}
