/*
 * Shows the comments for one news item: it reads the News from its arguments, loads that item's
 * NewsAttr, and uses the attribute's token and sn to request the comment list. The response, once
 * mapped through CommentRepository$1 into a Map, is saved through CommentDao, the resulting count
 * is written to table_news through NewsDao, and only then is a ViewPager with SlidingTabLayout
 * tabs built. The loading, failed and content states come from LoadingFragment, and onReload
 * repeats the request with the NewsAttr already held.
 */
package io.github.alravan.CnbetaReader.fragments;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.samples.apps.iosched.ui.widget.SlidingTabLayout;

import io.github.alravan.CnbetaReader.R;
import io.github.alravan.CnbetaReader.adapter.NewsPagerAdapter;
import io.github.alravan.CnbetaReader.database.CommentDao;
import io.github.alravan.CnbetaReader.database.CommentDao$1;
import io.github.alravan.CnbetaReader.database.CommentDao$5;
import io.github.alravan.CnbetaReader.database.CommentDao$6;
import io.github.alravan.CnbetaReader.database.NewsAttrDao;
import io.github.alravan.CnbetaReader.database.NewsAttrDao$2;
import io.github.alravan.CnbetaReader.database.NewsDao;
import io.github.alravan.CnbetaReader.database.NewsDao$3;
import io.github.alravan.CnbetaReader.models.CommentRepository;
import io.github.alravan.CnbetaReader.models.CommentRepository$1;
import io.github.alravan.CnbetaReader.models.pojo.News;
import io.github.alravan.CnbetaReader.models.pojo.NewsAttr;
import io.github.alravan.CnbetaReader.network.ApiClient;

import java.util.Map;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 评论的详情
 */
public class CommentFragment extends LoadingFragment implements ViewPager.OnPageChangeListener, LoadingFragment.OnReloadListener {
    static final String TAG = CommentFragment.class.getSimpleName();

    /**
     * Set in onViewCreated from the "news" argument that newInstance stores; later steps take the
     * sid from it.
     */
    News news;
    CommentDao commentDao;
    NewsDao newsDao;
    private CommentRepository commentRepository;

    ViewPager pager;
    NewsPagerAdapter adapter;
    SlidingTabLayout tabs;

    private NewsAttrDao newsAttrDao;
    /**
     * Stays null until the NewsAttr lookup emits; loadComments reads its token, and both the
     * completion callback and onReload check it before calling loadComments.
     */
    private NewsAttr newsAttr;

    public CommentFragment() {
    }

    /**
     * The News travels as a Parcelable argument, so it is restored along with the fragment instead
     * of living only in a field.
     */
    public static CommentFragment newInstance(News news) {
        CommentFragment fragment = new CommentFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("news", news);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Only inflates the layout; all setup waits for onViewCreated, where getView is available
        // to find the pager and tabs later.
        return inflater.inflate(R.layout.comment_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments must hold a "news" Parcelable as newInstance provides; a fragment made with
        // the empty constructor alone has no arguments, and this call would throw.
        news = getArguments().getParcelable("news");
        commentDao = CommentDao.getInstance();
        newsDao = NewsDao.getInstance();
        newsAttrDao = NewsAttrDao.getInstance();
        commentRepository = CommentRepository.getInstance();

        // The comment request starts only from this lookup's completion callback, so it never runs
        // before newsAttr has had a chance to be set.
        Observable
                .create(new NewsAttrDao$2(newsAttrDao, news.getSid()))
                .subscribe(new Action1<NewsAttr>() {
                    @Override
                    public void call(NewsAttr attr) {
                        newsAttr = attr;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.d(TAG, Log.getStackTraceString(throwable));
                        showLoadFailed();
                    }
                }, new Action0(){
                    @Override
                    public void call() {
                        // This runs on completion instead of in onNext, so newsAttr is already
                        // assigned. It stays null when the article never loaded, and then there
                        // is nothing to ask the site with.
                        if (newsAttr == null) {
                            showLoadFailed();
                        } else {
                            loadComments(news.getSid(), newsAttr.getSn());
                        }
                    }
                });
    }

    private void loadComments(final long newsId, String sn) {
        // Switches to the loading state before the request; only the completion callback at the
        // end switches to content.
        showLoading();

        // Needs newsAttr to be non-null, which both callers check before calling.
        String token = newsAttr.getToken();
        ApiClient apiClient = commentRepository.client;
        // op joins a fixed 1, the news id and sn with commas: newsId 123 and sn "x" give
        // "1,123,x".
        String op = "1," + newsId + "," + sn;
        // The flag is set on the client shared through CommentRepository before the request is
        // built and is not reset afterwards, so it also applies to later requests on that client.
        apiClient.useCookie = true;
        // Each flatMap waits for the step before it: the request, the mapping through
        // CommentRepository$1, then saving, counting, storing the count on the news row, and
        // finally the value the subscriber receives.
        subscription = apiClient.commentService
                .list(token, op)
                .flatMap(new CommentRepository$1(commentRepository))
                .flatMap(new Func1() {
                    @Override
                    public Object call(Object o) {
                        Map data = (Map) o;
                        Observable observable;
                        // A null Map skips every database step and emits 0, which the subscriber
                        // treats as having no comments.
                        if (data != null) {
                            // The writable database opened here is handed to CommentDao$1, which
                            // runs once the inner Observable is subscribed by flatMap.
                            SQLiteDatabase database = CommentDao.dbHelper.getWritableDatabase();
                            observable = Observable
                                    .create(new CommentDao$1(commentDao, database, data))
                                    .flatMap(new Func1() {
                                        @Override
                                        public Object call(Object rowId) {
                                            // The value from the save step is not used; the count
                                            // for this newsId is asked for only after the save has
                                            // emitted.
                                            return Observable.create(new CommentDao$5(commentDao, newsId));
                                        }
                                    })
                                    .flatMap(new Func1() {
                                        @Override
                                        public Object call(Object count) {
                                            // The count must arrive as a Long; any other type
                                            // makes the cast throw, and flatMap routes that
                                            // exception to the error callback.
                                            long commentsCount = (Long) count;
                                            // Writes that count into table_news.comments so the
                                            // news row matches the count just read.
                                            return Observable.create(new NewsDao$3(newsDao, commentsCount, newsId));
                                        }
                                    })
                                    .flatMap(new Func1() {
                                        @Override
                                        public Object call(Object updateCount) {
                                            // The update count from NewsDao$3 is dropped; what
                                            // CommentDao$6 emits for this newsId is what the
                                            // subscriber gets as count.
                                            return Observable.create(new CommentDao$6(commentDao, newsId));
                                        }
                                    });
                        } else {
                            observable = Observable.just(0L);
                        }
                        return observable;
                    }
                }).subscribe(new Action1<Long>() {
                    @Override
                    public void call(final Long count) {
                        // UI work is posted with runOnUiThread because the chain sets no
                        // observeOn, so this callback may arrive off the main thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pager = (ViewPager) getView().findViewById(R.id.pager);
                                // The adapter is keyed by this news sid and uses the activity's
                                // fragment manager, so its pages belong to the activity rather
                                // than to this fragment.
                                adapter = new NewsPagerAdapter(getActivity().getSupportFragmentManager(), news.getSid(), getActivity().getApplicationContext());
                                pager.setAdapter(adapter);
                                // 添加分页指示器
                                tabs = (SlidingTabLayout) getView().findViewById(R.id.slidingTabs);
                                tabs.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
                                tabs.setSelectedIndicatorColors(getResources().getColor(R.color.tabIndicator));
                                // 选项卡占满整行
                                tabs.setDistributeEvenly(true);
                                tabs.setViewPager(pager);
                                // Page-change callbacks arrive at this fragment's
                                // OnPageChangeListener methods below.
                                tabs.setOnPageChangeListener(CommentFragment.this);
                                // 若没有评论, 切换到第二页
                                if (0 >= count) {
                                    // The 0 that a null Map yields lands here, as would any
                                    // negative value, since the test is 0 >= count.
                                    pager.setCurrentItem(1);
                                }
                            }
                        });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failure at any step, from the request through the last
                                // database call, shows the failed state, from which onReload can
                                // retry.
                                showLoadFailed();
                            }
                        });
                        Log.d(TAG, Log.getStackTraceString(throwable));
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Content is shown in the completion callback, after onNext has
                                // already built the pager, so the pager and tabs are in place when
                                // the view appears.
                                showContent();
                            }
                        });
                    }
                });
    }

    /**
     * The three page callbacks are required by OnPageChangeListener and do nothing, so changing
     * pages has no effect on this fragment.
     */
    @Override
    public final void onPageSelected(int position) {

    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    @Override
    public final void onReload() {
        // A retry reuses the newsAttr from the first load; without one the failure stays.
        if (newsAttr == null) {
            showLoadFailed();
            return;
        }
        // A retry repeats the whole request and database chain for the same sid.
        loadComments(news.getSid(), newsAttr.getSn());
    }
}
