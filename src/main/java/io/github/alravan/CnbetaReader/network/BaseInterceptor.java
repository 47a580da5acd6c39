package io.github.alravan.CnbetaReader.network;

import retrofit.RequestInterceptor;

/**
 * Adds the headers that every request to the site carries. CookieInterceptor extends it.
 */
public class BaseInterceptor implements RequestInterceptor {

    @Override
    public void intercept(RequestInterceptor.RequestFacade requestfacade) {
        requestfacade.addHeader("User-Agent", "Mozilla/5.0 (Linux; Android) CnbetaReader");
        requestfacade.addHeader("Referer", ApiClient.ENDPOINT + "/");
    }
}
