/*
 * A base fragment that puts a loading overlay, made of a progress bar and a failure panel with a
 * refresh button, beside the other views of its container and switches between them. A subclass
 * calls showLoading before a load and showContent or showLoadFailed when it ends. showLoading and
 * showContent also hide or reveal the container's other children. The refresh button returns to
 * the loading state and calls onReload on the fragment itself, which onAttach requires to
 * implement OnReloadListener. A subclass can keep its running load in subscription so that it is
 * cancelled with the view.
 */
package io.github.alravan.CnbetaReader.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.github.alravan.CnbetaReader.R;

import rx.Subscription;

/**
 * 负责控制fragment的加载和重新加载
 */
public class LoadingFragment extends BaseFragment {

    private FrameLayout rootLayout;

    private ProgressBar progressBar;

    private RelativeLayout loadFailedLayout;

    private TextView loadFailedText;

    private boolean loaded = false;

    private OnReloadListener reloadListener;

    /** The running load, cancelled with the view so that no answer reaches a screen that is gone. */
    protected Subscription subscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The overlay is inflated without a parent and added to the container by hand, and null is
        // returned, so it becomes one more child of the container rather than the fragment's own
        // view.
        rootLayout = (FrameLayout) inflater.inflate(R.layout.loading_fragment, null);

        container.addView(rootLayout);

        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = (ProgressBar) rootLayout.findViewById(R.id.progressBar);
        loadFailedLayout = (RelativeLayout) rootLayout.findViewById(R.id.loadFailedLayout);

        loadFailedText = (TextView) rootLayout.findViewById(R.id.txtLoadFailed);
        Button refreshBtn = (Button) rootLayout.findViewById(R.id.btnRefresh);

        // Shows the progress bar again before reloading, so a new attempt is visible at once.
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showLoading();

                reloadListener.onReload();
            }
        });
    }

    /**
     * Only View.VISIBLE shows; any other value hides. Children switch only between VISIBLE and
     * INVISIBLE, so GONE children stay GONE and hidden ones keep their layout space, even when
     * View.GONE is passed. rootLayout itself is skipped. Does nothing while getView() is null.
     */
    private void setSiblingsVisibility(int visible) {

        if (getView() != null) {

            ViewGroup parent = (ViewGroup) getView().getParent();

            int childCount = parent.getChildCount();

            for (int i = 0; i < childCount; i++) {

                View child = parent.getChildAt(i);

                if (child != rootLayout) {

                    if (visible == View.VISIBLE) {

                        if (child.getVisibility() == View.INVISIBLE) {

                            child.setVisibility(View.VISIBLE);

                        }
                    } else {

                        if (child.getVisibility() == View.VISIBLE) {

                            child.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Passing GONE still only makes siblings INVISIBLE, so the content keeps its layout space
     * while the progress bar shows.
     */
    protected final void showLoading() {

        setSiblingsVisibility(View.GONE);

        progressBar.setVisibility(View.VISIBLE);
        loadFailedLayout.setVisibility(View.GONE);
    }

    protected final void showContent() {

        progressBar.setVisibility(View.GONE);
        loadFailedLayout.setVisibility(View.GONE);

        setSiblingsVisibility(View.VISIBLE);
    }

    /**
     * Siblings are left as they are, so after showLoading the content stays hidden behind the
     * failure panel until showContent runs.
     */
    protected final void showLoadFailed() {

        progressBar.setVisibility(View.GONE);
        loadFailedLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        try {

            // The fragment itself must implement OnReloadListener; otherwise attaching throws
            // ClassCastException with the activity's name in the message.
            reloadListener = (OnReloadListener) this;

        } catch (ClassCastException ex) {

            throw new ClassCastException(activity.toString() + " must implement OnReloadListener");
        }

    }

    @Override
    public void onDestroyView() {
        // Null when no load was stored. Unsubscribing before super stops the load while the
        // fragment still has its view.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public interface OnReloadListener {

        void onReload();
    }
}
