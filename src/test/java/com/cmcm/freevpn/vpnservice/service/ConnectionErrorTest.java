/*
 * Pins the codes that ConnectionService.toErrorResult gives for a failed config fetch, and whether
 * the result asks for login. The cases are two HTTP errors whose JSON bodies carry a detail_error
 * code, an HTTP 503 with a plain-text body, a network failure and an unrelated exception. Each
 * case builds its exception directly, so no server or service runs.
 */
package com.cmcm.freevpn.vpnservice.service;

import com.cmcm.freevpn.cloud.error.RetrofitException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** How a failed config fetch becomes the code of the connection's error report. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionErrorTest {

    /**
     * Builds the RetrofitException that a Retrofit call raises for an error reply, with the body
     * typed as JSON so the mapping can read it. Response.error throws on a status below 400, so
     * only error statuses can be passed.
     */
    private static RetrofitException http(int status, String body) {
        return RetrofitException.httpError(
                Response.error(status, ResponseBody.create(MediaType.parse("application/json"), body)));
    }

    @Test
    public void configErrorsMapToReportCodes() {
        ConnectionService.ErrorResult timeWrong = ConnectionService.toErrorResult(http(400, "{\"detail_error\":{\"code\":3}}"));
        assertEquals(703, timeWrong.errorCode);
        // Only the 400 case with detail code 3 expects needsLogin; the 404 case below expects the
        // opposite.
        assertTrue(timeWrong.needsLogin);

        ConnectionService.ErrorResult notFound = ConnectionService.toErrorResult(http(404, "{\"detail_error\":{\"code\":40}}"));
        assertEquals(904, notFound.errorCode);
        assertFalse(notFound.needsLogin);

        // A body that is not JSON still maps to a code, 1003 for status 503.
        assertEquals(1003, ConnectionService.toErrorResult(http(503, "busy")).errorCode);
        // Failures with no HTTP response still get fixed codes: an IOException wrapped as a
        // network error, and any other exception.
        assertEquals(710, ConnectionService.toErrorResult(RetrofitException.networkError(new IOException("down"))).errorCode);
        assertEquals(745, ConnectionService.toErrorResult(new IllegalStateException()).errorCode);
    }
}
