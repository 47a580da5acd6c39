/*
 * Shows one news article in a WebView and keeps a rebuilt HTML page per article id in the app's
 * files directory. onViewCreated reads the News and a go-to-comments flag from the arguments and
 * calls loadNews, which uses a readable cached file or else fetches the page, stores its SN and
 * TOKEN script values through the DAO, copies its title into the News and writes a new page with
 * HtmlFileWriter. The file is then opened in the WebView, with loading, failed and content states
 * driven by the subscription; onReload repeats this. Scrolling up hides the header and comment
 * button, and scrolling down shows them again.
 */
package io.github.alravan.CnbetaReader.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.LinearLayout;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ObservableWebView;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.melnykov.fab.FloatingActionButton;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.shamanland.fonticon.FontIconDrawable;

import io.github.alravan.CnbetaReader.MyApplication;
import io.github.alravan.CnbetaReader.R;
import io.github.alravan.CnbetaReader.activity.AboutActivity;
import io.github.alravan.CnbetaReader.activity.CommentActivity;
import io.github.alravan.CnbetaReader.database.NewsAttrDao;
import io.github.alravan.CnbetaReader.models.BaseModel;
import io.github.alravan.CnbetaReader.models.pojo.News;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;
import org.jsoup.select.Elements;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

public class NewsDetailFragment extends LoadingFragment
        implements View.OnClickListener, ObservableScrollViewCallbacks,
        LoadingFragment.OnReloadListener {

    static final String TAG = NewsDetailFragment.class.getSimpleName();

    /**
     * Captures the word characters after "SN:", allowing spaces around the colon and an optional
     * opening quote; for SN: 'abc123' group 1 is abc123, and the closing quote is left out.
     */
    static final Pattern SN_PATTERN = Pattern.compile("SN\\s*:\\s*['\"]?(\\w+)");
    /**
     * Same shape as SN_PATTERN, for the TOKEN value.
     */
    static final Pattern TOKEN_PATTERN = Pattern.compile("TOKEN\\s*:\\s*['\"]?(\\w+)");

    private ObservableWebView webView;
    /**
     * Read from the arguments; when true, the comments screen is opened as soon as a page path
     * arrives.
     */
    private boolean goToComment;
    private LinearLayout header;
    private FloatingActionButton fab;

    private Toolbar toolbar;

    /**
     * These shared helpers are set in onCreate, while news is set in onViewCreated and gets its
     * title replaced when the page comes from the network.
     */
    BaseModel baseModel;
    NewsAttrDao newsAttrDao;
    HtmlBuilder htmlBuilder;
    News news;

    /**
     * The values go under the keys "news" and "isGoToComment", which onViewCreated reads back, so
     * they are kept when the system recreates the fragment from its arguments.
     */
    public static NewsDetailFragment newInstance(News news, boolean isGoToComment) {
        NewsDetailFragment newsDetailFragment = new NewsDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("news", news);
        args.putBoolean("isGoToComment", isGoToComment);
        newsDetailFragment.setArguments(args);
        return newsDetailFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);

        baseModel = BaseModel.getInstance();
        // The builder is created once and reused by every later fragment.
        if (HtmlBuilder.instance == null) {
            HtmlBuilder.instance = new HtmlBuilder();
        }
        htmlBuilder = HtmlBuilder.instance;
        newsAttrDao = NewsAttrDao.getInstance();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.news_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        webView = (ObservableWebView) getView().findViewById(R.id.webview);

        webView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE);

        WebSettings settings = webView.getSettings();

        settings.setDefaultTextEncodingName("UTF-8");
        // The built page carries no scripts of its own, since buildHtml removes them from the
        // article.
        settings.setJavaScriptEnabled(false);
        // Cached resources are used before the network, with the app cache kept in the app's cache
        // directory.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setAppCachePath(getActivity().getApplicationContext().getCacheDir().getAbsolutePath());
        settings.setAppCacheEnabled(true);

        webView.setScrollViewCallbacks(this);

        Bundle args = getArguments();
        news = args.getParcelable("news");
        goToComment = args.getBoolean("isGoToComment");

        // A cached page is delivered during this call, because the file check and Observable.just
        // run on subscription; of this fragment's views the callbacks use only webView, which is
        // already set above.
        loadNews(news.getSid());

        toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
        ActionBarActivity activity = (ActionBarActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        header = (LinearLayout) getView().findViewById(R.id.header);

        fab = (FloatingActionButton) getView().findViewById(R.id.fab);
        fab.setImageDrawable(
                FontIconDrawable.inflate(
                        getActivity().getApplicationContext(), R.xml.ion_chatbox_working_24)
        );
        fab.setOnClickListener(this);
        // The comment button starts hidden when the article has no comments; a downward scroll in
        // onUpOrCancelMotionEvent shows it again.
        if (news.getComments() == 0) {
            fab.hide();
        }

    }

    /**
     * Stores the chain in the inherited subscription field and shows the loading state until
     * onCompleted switches to the content or onError to the failure screen.
     */
    private void loadNews(final long newsId) {

        showLoading();

        // Emits the cached file's absolute path when it exists and is readable, otherwise a single
        // null that the flatMap below reads as not cached.
        subscription = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String fileName = htmlBuilder.fileName(newsId);
                File file = new File(MyApplication.getAppContext().getFilesDir() + File.separator + fileName);
                subscriber.onNext(file.exists() && file.canRead() ? file.getAbsolutePath() : null);
                subscriber.onCompleted();
            }
        })
                .flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(final String filePath) {

                        // Cached page: the network is skipped and the path passes straight
                        // through.
                        if (filePath != null) {
                            return Observable.just(filePath);
                        }

                        return baseModel.getNewsDetailHtml(newsId)
                                .flatMap(new Func1<String, Observable<? extends String>>() {
                                    @Override
                                    public Observable<? extends String> call(String html) {

                                        Document doc = Jsoup.parse(html);

                                        // SN is taken from the last script that matches and TOKEN
                                        // from the first, as set by the inverseLoop flags.
                                        final String sn = findScriptVariable(doc, SN_PATTERN, true);

                                        final String token = findScriptVariable(doc, TOKEN_PATTERN, false);


                                        // fire and forget
                                        newsAttrDao.insert(newsId, sn, token)
                                                .subscribe(new Action1<Long>() {
                                                    public void call(Long articleId) {
                                                        Log.d(TAG, "insert sn  == " + sn);
                                                        Log.d(TAG, "insert Token  == " + token);
                                                    }
                                                });

                                        // The share action later reads this title from news.
                                        news.setTitle(htmlBuilder.getTitle(doc));


                                        // The writer runs when this inner Observable is subscribed
                                        // and emits the saved path, so both branches deliver a
                                        // path string to the subscriber.
                                        return Observable.create(new HtmlFileWriter(htmlBuilder, newsId, doc));
                                    }
                                });
                    }
                })
                .subscribe(
                        new Action1<String>() {
                            @Override
                            public void call(String filePath) {

                                // news detail loaded without errors
                                if (goToComment) {
                                    openComments();
                                }

                                webView.loadUrl("file://" + filePath);
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Log.d(TAG, Log.getStackTraceString(throwable));
                                showLoadFailed();
                            }
                        },
                        new Action0() {
                            @Override
                            public void call() {
                                showContent();
                            }
                        }
                );
    }

    /**
     * Scans the page's script elements in document order, or from last to first when inverseLoop
     * is true, and returns group 1 of the first match, trimmed; returns null when no script
     * matches or the page has no scripts.
     */
    static String findScriptVariable(Document doc,
                                     Pattern re,
                                     boolean inverseLoop) {
        Elements scripts = doc.select("script");
        int limit = scripts.size();
        String variableString = null;
        // y is the index read: the update sets it to i for a forward scan, and the inverse branch
        // replaces it with limit - i - 1, so three scripts are read in the order 2, 1, 0.
        for (int i = 0, y = 0; i < limit; i++, y = i) {
            if (inverseLoop) {
                y = limit - i - 1;
            }

            Element script = scripts.get(y);

            Matcher matcher = re.matcher(script.html());

            if (matcher.find()) {
                variableString = matcher.group(1).trim();
                break;
            }
        }
        return variableString;
    }




    /**
     * Turns a parsed article page into the self-contained page the WebView shows and names its
     * cache file; each method works only on the Document or id passed in.
     */
    static final class HtmlBuilder {

        static HtmlBuilder instance;

        /**
         * Modifies the given Document in place, reclassing the introduction and removing embeds,
         * scripts and inline styles from the article before copying its HTML. Throws
         * ParseException when the date text does not match the pattern; the selects expect an
         * article element, an introduction with a child and a date element.
         */
        static String buildHtml(Document doc) throws ParseException {


            final String title = getTitle(doc);

            // This format and the one below both use the default time zone, so the shown time is
            // the page's time with seconds dropped and the weekday name added.
            final Date pubDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .parse(doc.select(".title_bar .date").text());
            Element article = doc.select(".article_content").first();

            // give the introduction's first child its own container class
            article.select(".introduction").first().children().first().attr("class", "introduction-container");
            // remove embeds, iframes, objects and scripts
            article.select("embed, iframe, object, script").remove();

            // The selection starts at the article's children, so the article element keeps its own
            // style attribute while every style below it is removed.
            for (Element element : article.children().select("*[style]")) {
                element.removeAttr("style");
            }

            // make images responsive so they don't horizontally scroll
            article.select("img")
                    .removeAttr("class")
                    .addClass("img-responsive");

            // date format in the default time zone
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm EEEE");
            sdf.setTimeZone(TimeZone.getDefault());

            // The base href makes relative links and image sources in the article resolve against
            // the news site, while the stylesheets come from the app's assets; the title is
            // escaped as plain text, whereas the article HTML is inserted as is.
            return "<!DOCTYPE html>" +

                    "<html lang=\"en\">" +

                    "<head>" +
                    "<meta name=\"viewport\" content=\"initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">" +
                    "<link href=\"file:///android_asset/css/normalize.css\" rel=\"stylesheet\">" +
                    "<link href=\"file:///android_asset/css/skeleton.css\" rel=\"stylesheet\">" +
                    "<link href=\"file:///android_asset/css/readable.css\" rel=\"stylesheet\">" +
                    "<base href=\"http://www.cnbeta.com/\">" +
                    "</head>" +

                    "<body>" +
                    "<div class='news'>" +
                    "<header class='news-header'>" +
                    "<h1 class='news-title'>" + Entities.escape(title) + "</h1>" +
                    "<div class=\"news-date\">" + sdf.format(pubDate) + "</div>" +
                    "</header>" +
                    article.html() +
                    "</div>" +
                    "</body>" +
                    "</html>";
        }

        /**
         * For id 12345 this gives "12345.html"; loadNews and HtmlFileWriter both use this name, so
         * a written page is found as cached on the next load.
         */
        static String fileName(long newsId) {
            return newsId+".html";
        }

        /**
         * Returns an empty string when the page has no #news_title element, since text() of an
         * empty selection is empty.
         */
        static String getTitle(Document doc) {
            return doc.select("#news_title").text();
        }

    }




    /**
     * Hands the same News to the comments screen under the key "news".
     */
    private void openComments() {
        Intent comment = new Intent();
        comment.setClass(getActivity(), CommentActivity.class);
        comment.putExtra("news", news);
        startActivity(comment);
    }

    @Override
    public final void onReload() {
        loadNews(news.getSid());
    }

    @Override
    public void onClick(View v) {
        openComments();
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // UP moves the header up by its full height, so a 120 pixel header goes to -120, and hides
        // the button; a running animation is cancelled first so the new one starts from the
        // present position, and nothing restarts when the header is already fully hidden.
        if (scrollState == ScrollState.UP) {
            float currentHeaderTranslationY = ViewHelper.getTranslationY(header);
            int headerHeight = header.getHeight();
            if (currentHeaderTranslationY != -headerHeight) {
                ViewPropertyAnimator.animate(header).cancel();
                ViewPropertyAnimator.animate(header).translationY(-headerHeight).start();
            }
            if (fab.isVisible()) {
                fab.hide();
            }
        } else if (scrollState == ScrollState.DOWN) {
            float currentHeaderTranslationY = ViewHelper.getTranslationY(header);
            if (currentHeaderTranslationY != 0) {
                ViewPropertyAnimator.animate(header).cancel();
                ViewPropertyAnimator.animate(header).translationY(0).start();
            }
            if (!fab.isVisible()) {
                fab.show();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);


        // The menu is inflated through the activity's inflater instead of the one passed in.
        getActivity().getMenuInflater().inflate(R.menu.menu_news_detail_fragment, menu);

        Context context = getActivity().getApplicationContext();

        MenuItem shareMenu = menu.findItem(R.id.action_share);
        shareMenu.setIcon(FontIconDrawable.inflate(context,
                R.xml.ion_android_share));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Share leaves through break and about returns directly; both, and any other item, end
        // with true, so every item is reported as handled.
        switch (item.getItemId()) {
            case R.id.action_share:
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                String title = news.getTitle();
                String webUrl = "http://www.cnbeta.com/articles/" + news.getSid() + ".htm";
                String downloadUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=io.github.example.CnbetaReader";
                // The format gets the title, the article's web address, the app name and the
                // download address, in that order.
                String msg = String.format(getString(R.string.msg_share_content), title, webUrl, getString(R.string.app_name), downloadUrl);
                shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
                startActivity(Intent.createChooser(shareIntent, "分享"));
                break;
            case R.id.action_about:
                Intent intent = new Intent(getActivity(),AboutActivity.class);
                startActivity(intent);
                return true;
        }

        return true;
    }


}
