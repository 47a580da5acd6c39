/*
 * Retrofit binding that posts a form with csrf_token and op to /cmt, marked as an XMLHttpRequest,
 * and decodes the JSON reply into CommentResult.
 */
package io.github.alravan.CnbetaReader.network;

import io.github.alravan.CnbetaReader.models.pojo.CommentResult;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Headers;
import retrofit.http.POST;

import rx.Observable;

public interface CommentService {
    @FormUrlEncoded
    @Headers("X-Requested-With: XMLHttpRequest")
    @POST("/cmt")
    Observable<CommentResult> list(@Field("csrf_token") String csrfToken, @Field("op") String op);
}
