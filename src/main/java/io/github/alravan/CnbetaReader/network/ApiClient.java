/*
 * Builds the Retrofit services for news lists, article pages, comments and votes, and shares them
 * through one instance created on first use. Both adapters share the endpoint, the static
 * interceptor, the timeouts and a silent logger, and differ only in the converter: JSON goes
 * through JacksonConverter and article pages through StringConverter. vote rebuilds its service
 * with a token cookie when useCookie is set, then maps the reply to a Boolean.
 */
package io.github.alravan.CnbetaReader.network;

import com.squareup.okhttp.OkHttpClient;

import io.github.alravan.CnbetaReader.models.pojo.CommentVoteResult;
import io.github.alravan.CnbetaReader.models.pojo.News;
import io.github.alravan.CnbetaReader.models.pojo.NewsResult;

import java.util.List;

import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.Converter;

import rx.Observable;
import rx.functions.Func1;

public class ApiClient {
    private static final String tag = ApiClient.class.getSimpleName();
    private static ApiClient instance;
    /**
     * The site's address; the system property cnbeta.endpoint points it elsewhere.
     */
    static final String ENDPOINT = System.getProperty("cnbeta.endpoint", "http://www.cnbeta.com");
    /**
     * Shared by every adapter built here; only the vote adapter rebuilt with a cookie replaces it.
     */
    private static BaseInterceptor interceptor = new BaseInterceptor();
    public NewsService newsService;
    public CommentService commentService;
    /**
     * Read on each vote call, so it must be set before voting to take effect.
     */
    public boolean useCookie;
    NewsDetailService newsDetailService;
    private VoteService voteService;

    //私有的构造方法
    private ApiClient() {
        RestAdapter jsonAdapter = createAdapterBuilder(new JacksonConverter()).build();

        // Article pages come back as raw HTML rather than JSON, hence the separate adapter with
        // StringConverter.
        RestAdapter htmlAdapter = createAdapterBuilder(new StringConverter()).build();
        newsService = jsonAdapter.create(NewsService.class);
        newsDetailService = htmlAdapter.create(NewsDetailService.class);
        commentService = jsonAdapter.create(CommentService.class);
        // Used until useCookie is set; without the cookie the site refuses the vote.
        voteService = jsonAdapter.create(VoteService.class);
    }

    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    private RestAdapter.Builder createAdapterBuilder(Converter converter) {
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(ENDPOINT)
                .setRequestInterceptor(interceptor)
                .setConverter(converter);
        OkHttpClient client = new OkHttpClient();
        // A connection gets 6000 ms and each read 10000 ms; exceeding either fails the call with a
        // RetrofitError.
        client.setConnectTimeout(6000L, TimeUnit.MILLISECONDS);
        client.setReadTimeout(10000L, TimeUnit.MILLISECONDS);
        builder.setClient(new OkClient(client));
        // FULL logging formats every request and response, but this Log drops each message, so
        // nothing is printed.
        builder.setLogLevel(RestAdapter.LogLevel.FULL)
                .setLog(new RestAdapter.Log() {

                    @Override
                    public final void log(String message) {
                    }
                });

        return builder;
    }

    /**
     * Returns a new mapper on each call; apply it with map to a NewsService.list Observable.
     */
    public final Func1<NewsResult, List<News>> newsListMapper() {
        return new ApiClient$3(this);
    }

    public final Observable<Boolean> vote(String token, String op, long newsId, long tid) {
        // When set, every call builds a new adapter and replaces the field, so the cookie service
        // stays in use even after useCookie is cleared.
        if (useCookie) {
            //这里重新创建retrofit并设置拦截
            //每次访问都在Cookie中添加csrf_token
            RestAdapter.Builder builder = createAdapterBuilder(new JacksonConverter());
            CookieInterceptor cookieInterceptor = new CookieInterceptor();
            // For example, token abc gives the header Cookie: csrf_token=abc, sent alongside the
            // token form field.
            cookieInterceptor.cookie = "csrf_token=" + token;
            // CookieInterceptor calls the base interceptor first, so its headers are still added.
            builder.setRequestInterceptor(cookieInterceptor);
            voteService = builder.build().create(VoteService.class);
        }
        return voteService.vote(token, op, newsId, tid).map(new Func1() {
            @Override
            public final Object call(Object object) {
                CommentVoteResult commentVoteResult = (CommentVoteResult) object;

                // Both fields must match exactly; state "success" with any other message yields
                // false.
                return Boolean.valueOf(commentVoteResult.state.equals("success") && commentVoteResult.message.equals("voted"));
            }
        });
    }
}
