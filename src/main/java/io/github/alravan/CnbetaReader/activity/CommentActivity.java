/*
 * Builds the comment fragment from the News that the starting intent carries under "news";
 * FragmentHostActivity adds it only when there is no saved state.
 */
package io.github.alravan.CnbetaReader.activity;

import android.support.v4.app.Fragment;

import io.github.alravan.CnbetaReader.fragments.CommentFragment;
import io.github.alravan.CnbetaReader.models.pojo.News;

/**
 * Hosts the two comment tabs of one article.
 */
public class CommentActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return CommentFragment.newInstance((News) getIntent().getParcelableExtra("news"));
    }
}
