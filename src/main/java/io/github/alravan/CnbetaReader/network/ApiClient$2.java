/*
 * Starts the article page request when an Observable built on it is subscribed, and hands each
 * subscriber to a callback that emits the trimmed HTML.
 */
package io.github.alravan.CnbetaReader.network;

import rx.Observable;
import rx.Subscriber;

public final class ApiClient$2 implements Observable.OnSubscribe {
    final ApiClient apiClient;
    final long newsId;

    public ApiClient$2(ApiClient apiClient, long newsId) {
        this.apiClient = apiClient;
        this.newsId = newsId;
    }

    @Override
    public final void call(Object object) {
        Subscriber subscriber = (Subscriber) object;
        // The asynchronous Retrofit call runs once per subscription, so resubscribing fetches the
        // page again.
        apiClient.newsDetailService.getNewsDetailById(newsId, new ApiClient$2$1(this, subscriber));
    }
}
