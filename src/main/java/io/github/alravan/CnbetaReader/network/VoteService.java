package io.github.alravan.CnbetaReader.network;

import io.github.alravan.CnbetaReader.models.pojo.CommentVoteResult;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Headers;
import retrofit.http.POST;

import rx.Observable;

/**
 * Sent like CommentService. newsId is posted as "sid", and ApiClient.vote may also put the token in
 * a cookie.
 */
public interface VoteService {
    @FormUrlEncoded
    @Headers("X-Requested-With: XMLHttpRequest")
    @POST("/comment")
    Observable<CommentVoteResult> vote(@Field("csrf_token") String csrfToken,
            @Field("op") String op,
            @Field("sid") long newsId,
            @Field("tid") long tid);
}
