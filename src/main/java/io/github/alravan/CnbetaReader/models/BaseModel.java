/*
 * Exposes an article's page HTML as an Observable built on the shared ApiClient; getNewsDetailHtml
 * returns a cold Observable driven by ApiClient$2, and getInstance creates one shared BaseModel on
 * first use.
 */
package io.github.alravan.CnbetaReader.models;

import io.github.alravan.CnbetaReader.network.ApiClient;
import io.github.alravan.CnbetaReader.network.ApiClient$2;

import rx.Observable;

public class BaseModel {

    private static final String tag = BaseModel.class.getSimpleName();
    private static BaseModel instance;
    public ApiClient client;

    public BaseModel() {
        this.client = ApiClient.getInstance();
    }

    public Observable<String> getNewsDetailHtml(long newsId) {
        // Nothing is fetched until subscription, and each subscriber sends its own request for
        // this newsId.
        return Observable.create(new ApiClient$2(client, newsId));
    }

    public static BaseModel getInstance() {
        if (instance == null) {
            instance = new BaseModel();
        }
        return instance;
    }
}
