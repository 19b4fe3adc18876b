/*
 * RxErrorHandlingCallAdapterFactory emits this unchecked exception in place of every failure of a
 * cloud Observable. There is one static factory per Kind. Only httpError keeps the Response; the
 * other kinds keep their cause instead. Callers branch on getKind and, for HTTP, read the body
 * through getErrorBodyAs, which caches the body text on the instance.
 */
package com.cmcm.freevpn.cloud.error;

import com.google.gson.Gson;

import java.io.IOException;

import retrofit2.Response;

/**
 * A failed cloud call, sorted by kind: an HTTP error answer (its body readable as a CloudError),
 * a network failure, an expired token (HTTP 401) or anything else.
 */
public class RetrofitException extends RuntimeException {
    public enum Kind {
        NETWORK,
        HTTP,
        TOKEN_EXPIERD,
        UNEXPECTED
    }

    private final Response response;
    private final Kind kind;
    /**
     * Body text cached by the first getErrorBodyAs call and reused by later ones.
     */
    private String errorBody;

    RetrofitException(String message, Response response, Kind kind, Throwable exception) {
        super(message, exception);
        this.response = response;
        this.kind = kind;
    }

    public static RetrofitException httpError(Response response) {
        // Joins the status code and reason phrase, for example "404 Not Found".
        String message = response.code() + " " + response.message();
        return new RetrofitException(message, response, Kind.HTTP, null);
    }

    public static RetrofitException networkError(IOException exception) {
        return new RetrofitException(exception.getMessage(), null, Kind.NETWORK, exception);
    }

    public static RetrofitException tokenExpired(Throwable exception) {
        return new RetrofitException(exception.getMessage(), null, Kind.TOKEN_EXPIERD, exception);
    }

    public static RetrofitException unexpectedError(Throwable exception) {
        return new RetrofitException(exception.getMessage(), null, Kind.UNEXPECTED, exception);
    }

    public Response getResponse() {
        return response;
    }

    public Kind getKind() {
        return kind;
    }

    /**
     * The error body read as the given type; null when there is none or it does not parse. The
     * body is read once and kept, so each caller may ask again.
     */
    public synchronized <T> T getErrorBodyAs(Class<T> type) {
        // Because && binds tighter than ||, this returns null when there is no response (every
        // kind but HTTP), or when there is neither a body nor cached text.
        if (response == null || response.errorBody() == null && errorBody == null) {
            return null;
        }
        try {
            if (errorBody == null) {
                // An OkHttp response body can be read only once, so the text is kept; synchronized
                // stops two callers from both trying to read it.
                errorBody = response.errorBody().string();
            }
            return new Gson().fromJson(errorBody, type);
        } catch (Exception e) {
            return null;
        }
    }
}
