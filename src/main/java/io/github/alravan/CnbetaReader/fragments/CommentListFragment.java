/*
 * Shows the comments of one news item in a vertical list and lets the reader vote on each comment.
 * onViewCreated reads the tab index and news id from the arguments, sets up the list and requests
 * the first page. Scrolling to the end requests the next page, but only while no load is running.
 * For each page, the comments and any parent comments they reference that the adapter's static
 * cache lacks are cached, and then the page is appended to the adapter on the UI thread. A vote
 * click sends the vote to the server and, if the server reports success, records it through
 * VoteDao$1; it then updates the button icon and the comment's counts.
 */
package io.github.alravan.CnbetaReader.fragments;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.shamanland.fonticon.FontIconDrawable;

import io.github.alravan.CnbetaReader.MyApplication;
import io.github.alravan.CnbetaReader.R;
import io.github.alravan.CnbetaReader.adapter.CommentAdapter;
import io.github.alravan.CnbetaReader.utils.TokenProvider;
import io.github.alravan.CnbetaReader.database.CommentDao;
import io.github.alravan.CnbetaReader.database.CommentDao$2;
import io.github.alravan.CnbetaReader.database.CommentDao$3;
import io.github.alravan.CnbetaReader.database.CommentDao$4;
import io.github.alravan.CnbetaReader.database.VoteDao;
import io.github.alravan.CnbetaReader.database.VoteDao$1;
import io.github.alravan.CnbetaReader.models.CommentRepository;
import io.github.alravan.CnbetaReader.models.pojo.Comment;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

/**
 * Acts as the adapter's vote listener, so score and reason clicks on any row arrive at
 * onScoreClicked and onReasonClicked.
 */
public class CommentListFragment extends BaseFragment implements CommentAdapter.OnVoteListener {

    private static final String TAG = CommentListFragment.class.getSimpleName();

    /**
     * Inflated once in the static block and shared by every instance; set on a vote button after a
     * vote is recorded.
     */
    private static final Drawable thumbsUpIcon;
    private static final Drawable thumbsDownIcon;

    /**
     * Guards against overlapping page requests: set when a request starts, cleared on completion
     * or error, and checked by the scroll listener.
     */
    private boolean loading;

    private long newsId;

    private Pager pager;

    private CommentRepository commentRepository;
    private VoteDao voteDao;

    CommentDao commentDao;

    private LinearLayoutManager layoutManager;
    /**
     * Written by the scroll listener on every scroll event and read only there.
     */
    private int childCount, itemCount, firstVisiblePosition;

    /**
     * Read once when the class loads, in the static block. If TokenProvider throws, it stays null
     * and is still passed to the comment and vote calls.
     */
    static String token;

    static {
        thumbsUpIcon = FontIconDrawable.inflate(MyApplication.getAppContext(), R.xml.ion_thumbsup_done);
        thumbsDownIcon = FontIconDrawable.inflate(MyApplication.getAppContext(), R.xml.ion_thumbsdown_done);

        try {
            token = TokenProvider.getToken(MyApplication.getAppContext());
        } catch (TokenProvider.TokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * The tab index later selects the page source in createPageSource: 0 and 1 build different
     * queries, and any other value gets no source.
     */
    public static CommentListFragment newInstance(int tabIndex, long newsId) {

        CommentListFragment fragment = new CommentListFragment();

        Bundle args = new Bundle();

        args.putInt("tabIndex", tabIndex);
        args.putLong("newsId", newsId);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.comment_list_fragment, container, false);
    }

    CommentAdapter adapter;

    private RecyclerView recyclerView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = this.getArguments();

        final int tabIndex = args.getInt("tabIndex");

        newsId = args.getLong("newsId");

        commentDao = CommentDao.getInstance();

        // Creates the shared VoteDao on first use; later fragments reuse the same object.
        if (VoteDao.instance == null) {
            VoteDao.instance = new VoteDao();
        }
        voteDao = VoteDao.instance;

        commentRepository = CommentRepository.getInstance();

        // Pages hold 20 comments. pager.pageNumber and pager.perPage are read again for every
        // request.
        pager = new Pager(20);

        recyclerView = (RecyclerView) getView().findViewById(R.id.cardList);

        adapter = new CommentAdapter(this.getActivity().getApplicationContext(), this);

        recyclerView.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(getActivity());

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);

        // Requests another page once the last item is on screen. Example: 5 visible rows starting
        // at position 15 of 20 items gives 5 + 15 >= 20, so a load begins; starting at position 14
        // it does not.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                childCount = layoutManager.getChildCount();

                itemCount = layoutManager.getItemCount();

                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                if(!loading && (childCount + firstVisiblePosition >= itemCount)) {

                    // A new page source is built on each call, but the page number comes from the
                    // shared pager, so each request continues after the last completed page.
                    loadComments(newsId, createPageSource(tabIndex));
                }
            }
        });

        loadComments(newsId, createPageSource(tabIndex));
    }

    /**
     * Tab 0 wraps CommentDao$3 and tab 1 wraps CommentDao$2. Each is given the DAO, the static
     * token and the paging values at call time.
     */
    private CommentPageSource createPageSource(int tabIndex) {

        CommentPageSource pageSource = null;

        switch (tabIndex) {
            case 0:

                pageSource = new CommentPageSource() {
                    @Override
                    public Observable<List<Comment>> loadPage(long newsId, int page, int perPage) {
                        return Observable.create(new CommentDao$3(commentDao, token, newsId, page, perPage));
                    }
                };

                break;

            case 1:

                pageSource = new CommentPageSource() {
                    @Override
                    public Observable<List<Comment>> loadPage(long newsId, int page, int perPage) {
                        return Observable.create(new CommentDao$2(commentDao, token, newsId, page, perPage));
                    }
                };

                break;
        }

        return pageSource;
    }

    /**
     * Fetches a page, finds parent ids that are not cached, fetches those, caches them, then
     * appends the page. The pager advances only in the completion callback, so after a failed page
     * the next scroll asks for the same page again.
     */
    private void loadComments(long newsId, CommentPageSource pageSource) {

        loading = true;

        pageSource.loadPage(newsId, pager.pageNumber, pager.perPage)
                .flatMap(new Func1<List<Comment>, Observable<List<Comment>>>() {

                    @Override
                    public Observable<List<Comment>> call(final List<Comment> comments) {

                        final int size = comments.size();

                        List<Integer> references = new ArrayList<>();

                        for (int i = 0; i < size; i++) {

                            Comment comment = comments.get(i);

                            // Every comment of the page is cached first, so a parent that appears
                            // in the same page is not counted as missing.
                            CommentAdapter.cacheComment(comment);

                            if (comment.getParentIdList() != null)
                                references.addAll(comment.getParentIdList());
                        }

                        final int refSize = references.size();

                        List<Integer> orphans = null;

                        // Duplicate parent ids are kept, so an uncached id referenced twice is
                        // requested twice.
                        if(refSize > 0) {

                            orphans = new ArrayList<>();

                            for(int i = 0; i < refSize; i++) {

                                final int ref = references.get(i);

                                if(CommentAdapter.getCachedComment(ref) == null)
                                    orphans.add(ref);
                            }
                        }

                        Observable<List<Comment>> parentsComments;

                        if (orphans != null && orphans.size() > 0) {

                            // fetch the referenced comments that are not cached yet
                            parentsComments = Observable.create(new CommentDao$4(commentDao, orphans));

                        } else {

                            // With nothing to fetch, the page itself is passed on as the parent
                            // list. The combiner then caches those comments again, which changes
                            // nothing, and still returns the page.
                            parentsComments = Observable.just(comments);
                        }

                        return parentsComments;
                    }
                }, new Func2<List<Comment>, List<Comment>, List<Comment>>() {
                    // Runs for each emitted parent list: it caches the parents and passes the
                    // original page on, so the subscriber receives the page's comments rather than
                    // the parents.
                    @Override
                    public List<Comment> call(List<Comment> comments, List<Comment> parents) {

                        for (Comment p : parents)
                            CommentAdapter.cacheComment(p);

                        return comments;
                    }
                }).subscribe(new Action1<List<Comment>>() {
            @Override
            public void call(final List<Comment> comments) {

                // Adapter changes are posted to the UI thread whatever thread the load finished
                // on.
                CommentListFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        int size = comments.size();

                        for (int i = 0; i < size; i++)
                            adapter.comments.add(comments.get(i));

                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

                // The error is only logged and the list stays as it was. Clearing loading lets the
                // next scroll retry the same page.
                Log.d(TAG, Log.getStackTraceString(throwable));

                loading = false;
            }
        }, new Action0() {
            @Override
            public void call() {
                // Reached only after the page and its parents loaded without error; advances the
                // pager for the next request.
                loading = false;
                pager.nextPage();
            }
        });
    }

    /**
     * One comment query; page and perPage are taken from the pager each time it is called.
     */
    interface CommentPageSource {
        Observable<List<Comment>> loadPage(long newsId, int page, int perPage);
    }

    @Override
    public void onScoreClicked(View btn, Comment comment) {

        Button btnGood = (Button) btn;

        // The server vote uses the repository's token, while the local record made in
        // createVoteFunction uses the static token. Vote value 1 marks support.
        commentRepository.client.vote(commentRepository.result.token, "support", comment.getSid(), comment.getTid())
                .flatMap(createVoteFunction(comment.getTid(), 1)).subscribe(new Action1<Long>() {
            @Override
            public void call(Long result) {

                // A result of -1 from the local record leaves the icon, vote and score untouched.
                // A failed server vote never arrives here; it goes to the error action instead.
                if (result != -1) {

                    CommentListFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The relative-drawable setter exists only from API 17. Older devices
                            // keep their old icon but still get the vote and score update.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

                                btnGood.setCompoundDrawablesRelativeWithIntrinsicBounds(thumbsUpIcon, null, null, null);
                            }

                            comment.setVote(1);

                            comment.increaseScore();

                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

                Log.d(TAG, Log.getStackTraceString(throwable));
            }
        });
    }

    /**
     * Turns the server's Boolean answer into the local record step. True creates VoteDao$1 with
     * the static token, the comment's tid and the vote value (1 support, 2 against). False yields
     * an error, so the click's error action logs it and nothing in the row changes.
     */
    private Func1<Boolean, Observable<Long>> createVoteFunction(final int tid, final int vote) {

        return new Func1<Boolean, Observable<Long>>() {
            @Override
            public Observable<Long> call(Boolean isVoteSuccess) {

                Observable<Long> rowId;

                if (isVoteSuccess) {

                    rowId = Observable.create(new VoteDao$1(voteDao, token, tid, vote));

                } else {

                    rowId = Observable.error(new Exception("服务器响应的投票结果有错误"));
                }

                return rowId;
            }
        };
    }

    @Override
    public void onReasonClicked(View btn, Comment comment) {

        Button btnBad = (Button) btn;

        // Same flow as onScoreClicked but with vote value 2; on success it sets the thumbs-down
        // icon and raises the reason count instead of the score.
        commentRepository.client.vote(commentRepository.result.token, "against", comment.getSid(), comment.getTid())
                .flatMap(createVoteFunction(comment.getTid(), 2)).subscribe(new Action1<Long>() {
            @Override
            public void call(Long result) {

                if (result != -1) {

                    CommentListFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

                                btnBad.setCompoundDrawablesRelativeWithIntrinsicBounds(thumbsDownIcon, null, null, null);
                            }

                            comment.setVote(2);

                            comment.increaseReason();

                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

                Log.d(TAG, Log.getStackTraceString(throwable));
            }
        });
    }
}
