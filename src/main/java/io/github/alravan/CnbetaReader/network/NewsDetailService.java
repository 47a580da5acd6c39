/*
 * GETs /articles/{id}.htm (for example, 123 gives /articles/123.htm) and delivers the body to the
 * callback asynchronously.
 */
package io.github.alravan.CnbetaReader.network;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

public interface NewsDetailService {
    @GET("/articles/{newsId}.htm")
    void getNewsDetailById(@Path("newsId") long newsId, Callback<String> htmlCallback);
}
