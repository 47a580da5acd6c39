/*
 * Binds a list of Comment objects into RecyclerView rows showing text, author, relative date,
 * score and reason counts, the current vote state, and any quoted parent comments stacked above
 * the comment. Parent comments are resolved through a static SparseArray filled by cacheComment,
 * keyed by tid, so every parent a comment names must be cached before its row is bound. Vote taps
 * go to the OnVoteListener only when the comment's vote is 0; otherwise a toast is shown. The
 * thumb drawables and the cache are static, so all adapter instances share them.
 */
package io.github.alravan.CnbetaReader.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.shamanland.fonticon.FontIconDrawable;

import io.github.alravan.CnbetaReader.MyApplication;
import io.github.alravan.CnbetaReader.R;
import io.github.alravan.CnbetaReader.models.pojo.Comment;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter {
    OnVoteListener voteListener;
    public List<Comment> comments = new ArrayList<>();
    private Context context;
    private static final String TAG = CommentAdapter.class.getSimpleName();
    /**
     * thumbsDownDoneIcon is inflated once at class load from the application context; the other
     * three stay null until the first constructor fills them.
     */
    private static Drawable thumbsUpIcon, thumbsDownIcon, thumbsUpDoneIcon,
        thumbsDownDoneIcon = FontIconDrawable.inflate(MyApplication.getAppContext(), R.xml.ion_thumbsdown_done);
    /**
     * Shared by every CommentAdapter and filled only through cacheComment; onBindViewHolder reads
     * parent comments from here by id.
     */
    private static final SparseArray<Comment> commentCache = new SparseArray<>();

    public CommentAdapter(Context context, OnVoteListener voteListener) {
        this.voteListener = voteListener;
        this.context = context;
        if (thumbsUpIcon == null) {
            thumbsUpIcon = FontIconDrawable.inflate(context, R.xml.ion_thumbsup);
        }
        if (thumbsDownIcon == null) {
            thumbsDownIcon = FontIconDrawable.inflate(context, R.xml.ion_thumbsdown);
        }
        if (thumbsUpDoneIcon == null) {
            thumbsUpDoneIcon = FontIconDrawable.inflate(context, R.xml.ion_thumbsup_done);
        }
        if (thumbsDownDoneIcon == null) {
            thumbsDownDoneIcon = FontIconDrawable.inflate(context, R.xml.ion_thumbsdown_done);
        }
    }

    public static void cacheComment(Comment comment) {
        // append is fast when tids arrive in increasing order and otherwise behaves like put, so
        // caching a tid that is already present replaces the stored comment.
        commentCache.append(comment.getTid(), comment);
    }

    public static Comment getCachedComment(int commentId) {
        // Returns null for an id that was never cached.
        return commentCache.get(commentId);
    }

    public static final class CommentViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout nestedCommentsWrapper;
        public TextView commentView;
        public TextView authorView;
        public TextView dateView;
        public Button scoreButton;
        public Button reasonButton;

        public CommentViewHolder(View itemView) {
            super(itemView);
            nestedCommentsWrapper = (LinearLayout) itemView.findViewById(R.id.nestedCommentsWrapper);
            commentView = (TextView) itemView.findViewById(R.id.txtComment);
            authorView = (TextView) itemView.findViewById(R.id.txtAuthor);
            scoreButton = (Button) itemView.findViewById(R.id.btnScore);
            reasonButton = (Button) itemView.findViewById(R.id.btnReason);
            dateView = (TextView) itemView.findViewById(R.id.txtCommentDate);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.comment_item, parent, false);
        return new CommentViewHolder(view);
    }

    /**
     * On API 17 and later the icon is set as the start drawable, so it moves to the right in
     * right-to-left layouts; older versions always place it on the left.
     */
    private static void setVoteIcon(Button button, Drawable icon) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            button.setCompoundDrawablesRelative(icon, null, null, null);
        } else {
            button.setCompoundDrawables(icon, null, null, null);
        }
    }

    private static String getAuthorName(Comment comment) {
        // Appends a fixed suffix to the host name, so main and quoted comments label their authors
        // the same way.
        return comment.getHost_name() + "网友";
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CommentViewHolder viewHolder = (CommentViewHolder)holder;
        final Comment comment = comments.get(position);

        LinearLayout nestedWrapper = viewHolder.nestedCommentsWrapper;
        List<Integer> parentIdList = comment.getParentIdList();
        // Nested quotes are rebuilt only for a non-empty parent list; a null list is handled
        // further down.
        if (parentIdList != null && parentIdList.size() > 0) {
            int size = parentIdList.size();

            // The holder may be recycled from another comment, so its old quoted views are dropped
            // before new ones are added.
            nestedWrapper.removeAllViews();

            for (int i = 0; i < size; i++) {
                int parentId = parentIdList.get(i);
                // Precondition: the parent must already be in the cache, because the result is
                // used directly in the next statements.
                Comment parentComment = commentCache.get(parentId);

                // Each parent gets a freshly inflated view on every bind; nested views are not
                // reused.
                View commentItemView = View.inflate(context, R.layout.nested_comment_item, null);
                ((TextView) commentItemView.findViewById(R.id.txtComment))
                        .setText(parentComment.getComment());
                ((TextView) commentItemView.findViewById(R.id.txtAuthor))
                        .setText(getAuthorName(parentComment));

                nestedWrapper.addView(commentItemView);
            }

            // This spacer has zero height and works only through its bottom margin of 10dp. At
            // density 1.5 the margin is 15px, and at 2.75 it is 27px.
            View separator = new View(context);
            LinearLayout.LayoutParams sepLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0);
            sepLayoutParams.setMargins(0, 0, 0, (int) (context.getResources().getDisplayMetrics().density * 10));
            separator.setLayoutParams(sepLayoutParams);
            nestedWrapper.addView(separator);
        }

        // A recycled holder may still show quotes from the comment it was last bound to, so a
        // comment with no parent list clears them.
        if (comment.getParentIdList() == null) {
            viewHolder.nestedCommentsWrapper.removeAllViews();
        }

        viewHolder.commentView.setText(comment.getComment());

        final long now = System.currentTimeMillis();
        // Relative time is rounded to minutes; a comment posted three minutes before now reads as
        // three minutes ago.
        viewHolder.dateView.setText(DateUtils.getRelativeTimeSpanString(comment.getDate().getTime(),
                now, DateUtils.MINUTE_IN_MILLIS));

        viewHolder.authorView.setText(getAuthorName(comment));

        // The click listeners capture this bind-time value, so a changed vote only affects clicks
        // after the row is bound again.
        final int vote = comment.getVote();
        // 1 marks the score button as voted, 2 marks the reason button, and any other value shows
        // both buttons plain.
        switch (vote) {
            case 1: // voted score
                setVoteIcon(viewHolder.scoreButton, thumbsUpDoneIcon);
                setVoteIcon(viewHolder.reasonButton, thumbsDownIcon);
                break;
            case 2:
                setVoteIcon(viewHolder.scoreButton, thumbsUpIcon);
                setVoteIcon(viewHolder.reasonButton, thumbsDownDoneIcon);
                break;
            default:
                setVoteIcon(viewHolder.scoreButton, thumbsUpIcon);
                setVoteIcon(viewHolder.reasonButton, thumbsDownIcon);
                break;
        }

        // The toast is built on every bind, even when neither button is tapped.
        final Toast alreadyVotedToast = Toast.makeText(context, "您已经投过票了!", Toast.LENGTH_SHORT);

        viewHolder.scoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A vote of 0 means the user has not voted yet; only then is the tap forwarded.
                if (vote == 0) {
                    voteListener.onScoreClicked(view, comment);
                } else {
                    alreadyVotedToast.show();
                }
            }
        });
        viewHolder.reasonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (vote == 0) {
                    voteListener.onReasonClicked(view, comment);
                } else {
                    alreadyVotedToast.show();
                }
            }
        });

        // The count is wrapped in bold markup and parsed, so the button shows it in bold.
        viewHolder.scoreButton.setText(Html.fromHtml("<b>" + comment.getScore() + "</b>"));
        viewHolder.reasonButton.setText(Html.fromHtml("<b>" + comment.getReason() + "</b>"));
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Receives taps on the score or reason button, each with the tapped view and the comment bound
     * to that row.
     */
    public interface OnVoteListener {
        void onScoreClicked(View v, Comment comment);
        void onReasonClicked(View v, Comment comment);
    }
}
