/*
 * Shows a paged, pull-to-refresh list of news cards and opens detail screens from it. Each load
 * fetches one page from the API and stores it through NewsDao. It then reads that page back from
 * the database and adds it to the adapter, so the list shows what the database holds. A Pager
 * holds the next page number and advances only when a load completes. The isLoading flag keeps
 * scroll-triggered and refresh loads from overlapping, and onResume updates the comment count of
 * the item last selected in the adapter.
 */
package io.github.alravan.CnbetaReader.fragments;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.shamanland.fonticon.FontIconDrawable;

import io.github.alravan.CnbetaReader.R;
import io.github.alravan.CnbetaReader.activity.AboutActivity;
import io.github.alravan.CnbetaReader.activity.NewsDetailActivity;
import io.github.alravan.CnbetaReader.database.NewsDao;
import io.github.alravan.CnbetaReader.models.BaseModel;
import io.github.alravan.CnbetaReader.models.pojo.News;
import io.github.alravan.CnbetaReader.network.ApiClient;
import io.github.alravan.CnbetaReader.adapter.NewsAdapter;

import java.util.List;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

public class NewsFragment extends LoadingFragment implements SwipeRefreshLayout.OnRefreshListener,
        LoadingFragment.OnReloadListener, NewsAdapter.OnCommentClickListener,
        NewsAdapter.OnNewsClickListener {

    static final String TAG = NewsFragment.class.getSimpleName();
    private LinearLayoutManager layoutManager;
    private int totalCount;
    private int visibleCount;
    private int firstVisiblePosition;
    private BaseModel baseModel;
    private NewsDao newsDao;

    /**
     * Created in onCreate with 40 items per page; its pageNumber is the page the next loadNews
     * requests.
     */
    private Pager pager;
    private RecyclerView recyclerView;
    NewsAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set when a load starts and cleared in both the error and completion callbacks; the scroll
     * listener and onRefresh check it before starting another load.
     */
    boolean isLoading;

    public static NewsFragment newInstance() {
        return new NewsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        baseModel = BaseModel.getInstance();
        newsDao = NewsDao.getInstance();
        // The page size limits only the database read; the API request passes just the page
        // number.
        pager = new Pager(40);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.news_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) getView().findViewById(R.id.cardList);
        adapter = new NewsAdapter(this, this);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                visibleCount = layoutManager.getChildCount();
                totalCount = layoutManager.getItemCount();
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                // Loads the next page once the last item is on screen: e.g. with 40 items, the
                // first visible at position 33 and 7 children shown, 33 + 7 = 40 reaches the
                // total.
                if (!isLoading && (visibleCount + firstVisiblePosition >= totalCount)) {
                    loadNews();
                }
            }
        });

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.red,
                R.color.purple, R.color.green, R.color.orange);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The loading view stays until the first load completes or fails.
        showLoading();
        loadNews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // update comment count
        News selectedNews = adapter.getSelectedNews();
        if (selectedNews != null) {
            Observable.create(newsDao.getCommentCount(selectedNews.getSid())).subscribe(new Action1<Long>() {
                @Override
                public void call(Long commentCount) {
                    // The stored count arrives as a Long and is narrowed to int so it can be
                    // compared with the News field.
                    int comments = (int) commentCount.longValue();
                    News news = adapter.getSelectedNews();
                    // Only a changed count triggers a redraw, and the selection is cleared only in
                    // that case, so an unchanged count keeps the selection for the next resume.
                    if (news != null && news.getComments() != comments) {
                        news.setComments(comments);
                        adapter.notifyDataSetChanged();
                        adapter.selectedPosition = -1;
                    }
                }
            });
        }
    }

    private void loadNews() {
        isLoading = true;
        ApiClient apiClient = baseModel.client;
        // Requests page pageNumber from the API, maps the response to News objects and writes them
        // all to one writable database. It then reads perPage rows for the same page from NewsDao;
        // the putAll result is ignored and only orders the read after the write.
        subscription = apiClient.newsService.list("all", pager.pageNumber).map(apiClient.newsListMapper()).flatMap(new Func1<List<News>, Observable<?>>() {
            @Override
            public Observable<?> call(List<News> newsList) {
                SQLiteDatabase database = NewsDao.helper.getWritableDatabase();
                return Observable.create(newsDao.putAll(database, newsList));
            }
        }).flatMap(new Func1<Object, Observable<List<News>>>() {
            @Override
            public Observable<List<News>> call(Object o) {
                return Observable.create(newsDao.list(pager.perPage, pager.pageNumber));
            }
        }).subscribe(new Action1<List<News>>() {
            @Override
            public void call(final List<News> result) {
                // Page 1 means a first load or a refresh, so the list is replaced rather than
                // appended to. It is read here, as the page advances before the UI thread runs.
                final boolean firstPage = pager.pageNumber == 1;
                // Adapter changes go through runOnUiThread so they run on the main thread whatever
                // thread emits the result.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (firstPage) {
                            adapter.newsList.clear();
                        }
                        for (int i = 0, length = result.size(); i < length; i++) {
                            adapter.addNews(result.get(i));
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.d(TAG, Log.getStackTraceString(throwable));
                // The page is not advanced on error, so onReload or a later scroll asks for the
                // same page number again.
                isLoading = false;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoadFailed();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        }, new Action0() {
            @Override
            public void call() {
                isLoading = false;
                // Advances only after a full success; nextPage returns the old number and then
                // increments it, e.g. 1 becomes 2 for the next scroll load.
                pager.nextPage();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showContent();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }

    @Override
    public void onReload() {
        // Asks again for the current page number, which a failed load left unchanged.
        loadNews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.menu_news_fragment, menu);
        MenuItem item = menu.findItem(R.id.action_go_to_top);
        item.setIcon(FontIconDrawable.inflate(getActivity().getApplicationContext(),
                R.xml.ion_arrow_up_a));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_rate:
                org.a.a.a_2.b(getActivity());
                break;
            case R.id.action_about:
                Intent i = new Intent(getActivity(), AboutActivity.class);
                startActivity(i);
                break;
            case R.id.action_go_to_top:
                recyclerView.smoothScrollToPosition(0);
                break;
        }
        // Returns true for every item, including ids not handled by this switch.
        return true;
    }

    @Override
    public void onRefresh() {
        if (!isLoading) {
            // Resetting to page 1 makes the result callback clear the list before adding, so a
            // refresh replaces the content instead of appending to it.
            pager.pageNumber = 1;
            loadNews();
        }
    }


    @Override
    public void onNewsClicked(int position) {
        // The position indexes the adapter's newsList directly, so it must be valid for the list
        // as currently held.
        News news = adapter.newsList.get(position);
        Intent intent = new Intent();
        intent.setClass(getActivity(), NewsDetailActivity.class);
        intent.putExtra("news", news);
        startActivity(intent);
    }


    @Override
    public void onCommentClicked(News news) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), NewsDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("news", news);
        // This flag is what sets this path apart from a plain card click, which sends only the
        // "news" extra.
        bundle.putBoolean("isGoToComment", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
