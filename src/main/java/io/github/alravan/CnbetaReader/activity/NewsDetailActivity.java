package io.github.alravan.CnbetaReader.activity;

import android.support.v4.app.Fragment;

import io.github.alravan.CnbetaReader.fragments.NewsDetailFragment;
import io.github.alravan.CnbetaReader.models.pojo.News;

/**
 * Hosts one article; its fragment sets its own Toolbar as the action bar.
 */
public class NewsDetailActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return NewsDetailFragment.newInstance((News) getIntent().getParcelableExtra("news"),
                getIntent().getBooleanExtra("isGoToComment", false));
    }
}
