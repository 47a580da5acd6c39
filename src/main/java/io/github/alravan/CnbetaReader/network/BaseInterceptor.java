package io.github.alravan.CnbetaReader.network;

import retrofit.RequestInterceptor;

/**
 * Adds the headers that every request to the site carries. CookieInterceptor extends it.
 */
public class BaseInterceptor implements RequestInterceptor {

    @Override
    public void intercept(RequestInterceptor.RequestFacade request) {
        request.addHeader("User-Agent", "Mozilla/5.0 (Linux; Android) CnbetaReader");
        request.addHeader("Referer", ApiClient.ENDPOINT + "/");
    }
}
