/*
 * Unwraps a decoded news page into its News list; ApiClient.newsListMapper returns it for use with
 * Observable.map.
 */
package io.github.alravan.CnbetaReader.network;

import io.github.alravan.CnbetaReader.models.pojo.NewsResult;

import rx.functions.Func1;

public final class ApiClient$3 implements Func1 {
    final ApiClient apiClient;

    public ApiClient$3(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    @Override
    public final Object call(Object object) {
        NewsResult newsResult = (NewsResult) object;
        return newsResult.result.list;
    }
}
