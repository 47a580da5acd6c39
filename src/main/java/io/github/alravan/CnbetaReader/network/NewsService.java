/*
 * Retrofit bindings for /more: list fetches one page of a news type, and listById sends an article
 * id as sid and decodes a bare news array.
 */
package io.github.alravan.CnbetaReader.network;

import io.github.alravan.CnbetaReader.models.pojo.NewsResult;
import io.github.alravan.CnbetaReader.models.pojo.UpdateNewsResult;

import retrofit.http.GET;
import retrofit.http.Query;

import rx.Observable;

public interface NewsService {

    //获取新闻列表
    //page 分页
    @GET("/more")
    Observable<NewsResult> list(@Query("type") String type, @Query("page") int page);

    //获取最新新闻的数据接口
    @GET("/more")
    Observable<UpdateNewsResult> listById(@Query("type") String type, @Query("sid") long newsId);
}
