/*
 * Binds News items into RecyclerView rows showing the title, the comment count beside a chat icon,
 * and the posting time as HH:mm. Tapping a row or its comment button first stores that row's
 * position in selectedPosition and then calls the matching listener, so getSelectedNews can return
 * the same item later. Items are appended through addNews or by writing to the public newsList.
 */
package io.github.alravan.CnbetaReader.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.shamanland.fonticon.FontIconDrawable;

import io.github.alravan.CnbetaReader.MyApplication;
import io.github.alravan.CnbetaReader.R;
import io.github.alravan.CnbetaReader.models.pojo.News;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class NewsAdapter extends RecyclerView.Adapter {
    private static final String TAG = NewsAdapter.class.getSimpleName();
    /**
     * One drawable instance is shared by the comment button of every row.
     */
    private static final Drawable chatboxIcon = FontIconDrawable.inflate(
            MyApplication.getAppContext(), R.xml.ion_chatbox_working_20);
    /**
     * Shared by every instance; it prints only hours and minutes in 24-hour form, so an item
     * posted at 14:05 shows "14:05" whatever its date.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

    static {
        // Fixes the formatter to the zone that was the default when the class loaded; a later
        // change to the device zone does not reach it.
        dateFormat.setTimeZone(TimeZone.getDefault());
    }

    /**
     * -1 means nothing has been selected yet.
     */
    public int selectedPosition = -1;
    public List<News> newsList = new ArrayList<>(40);
    final OnNewsClickListener onNewsClickListener;
    final OnCommentClickListener commentClickListener;

    public NewsAdapter(OnNewsClickListener onNewsClickListener,
                       OnCommentClickListener commentClickListener) {
        this.onNewsClickListener = onNewsClickListener;
        this.commentClickListener = commentClickListener;
    }

    public static final class NewsViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView, dateView;
        public Button commentButton;


        public NewsViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.txtTitle);
            dateView = (TextView) itemView.findViewById(R.id.txtDatePosted);
            commentButton = (Button) itemView.findViewById(R.id.btnNumComments);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.news_item, parent, false);
        return new NewsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        NewsViewHolder newsViewHolder = (NewsViewHolder)holder;
        final News news = newsList.get(position);

        newsViewHolder.titleView.setText(news.getTitle());

        newsViewHolder.commentButton.setCompoundDrawables(chatboxIcon, null, null, null);
        newsViewHolder.commentButton.setText(Html.fromHtml("<b>" + news.getComments() + "</b>"));
        newsViewHolder.commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time, so it stays correct only while the list
                // is not changed without rebinding.
                NewsAdapter.this.selectedPosition = position;
                commentClickListener.onCommentClicked(news);
            }
        });

        // inputtime is formatted with the shared HH:mm formatter.
        newsViewHolder.dateView.setText(dateFormat.format(news.getInputtime()));

        newsViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsAdapter.this.selectedPosition = position;
                onNewsClickListener.onNewsClicked(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    /**
     * Only appends; the RecyclerView shows new rows only after the caller calls one of the
     * adapter's notify methods.
     */
    public final synchronized void addNews(News news) {
        newsList.add(news);
    }

    public final News getSelectedNews() {
        News news = null;
        // Returns null while nothing is selected (-1) or when the stored position is past the end
        // of the current list.
        if (selectedPosition >= 0 && selectedPosition < newsList.size()) {
            news = newsList.get(selectedPosition);
        }

        return news;
    }

    public interface OnNewsClickListener {
        void onNewsClicked(int position);
    }

    public interface OnCommentClickListener {
        void onCommentClicked(News news);
    }
}
