package io.github.alravan.CnbetaReader.network;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Subscriber;

/**
 * Emits exactly one terminal signal per request; a page that arrives after the subscriber has
 * unsubscribed is dropped. Failure forwards the RetrofitError unchanged.
 */
final class ApiClient$2$1 implements Callback {
    final ApiClient$2 outer;
    final Subscriber subscriber;

    ApiClient$2$1(ApiClient$2 outer, Subscriber subscriber) {
        this.outer = outer;
        this.subscriber = subscriber;
    }

    @Override
    public final void failure(RetrofitError error) {
        subscriber.onError(error);
    }

    @Override
    public final void success(Object body, Response response) {
        if (subscriber.isUnsubscribed()) {
            return;
        }
        String html = (String) body;
        // Trimmed HTML is emitted once, followed by completion.
        subscriber.onNext(html.trim());
        subscriber.onCompleted();
    }
}
