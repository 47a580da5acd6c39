/*
 * Runs the base interceptor and then adds a Cookie header when cookie is set; while cookie is null
 * it acts like BaseInterceptor.
 */
package io.github.alravan.CnbetaReader.network;

import retrofit.RequestInterceptor;

public final class CookieInterceptor extends BaseInterceptor implements RequestInterceptor {

    String cookie;

    @Override
    public final void intercept(RequestInterceptor.RequestFacade request) {
        super.intercept(request);
        if (cookie != null)
            request.addHeader("Cookie", cookie);
    }
}
