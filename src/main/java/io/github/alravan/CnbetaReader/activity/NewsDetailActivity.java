package io.github.alravan.CnbetaReader.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import io.github.alravan.CnbetaReader.R;
import io.github.alravan.CnbetaReader.fragments.NewsDetailFragment;
import io.github.alravan.CnbetaReader.models.pojo.News;

/**
 * Hosts one article; its fragment sets its own Toolbar as the action bar.
 */
public class NewsDetailActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, NewsDetailFragment.newInstance(
                            (News) getIntent().getParcelableExtra("news"),
                            getIntent().getBooleanExtra("isGoToComment", false)))
                    .commit();
        }
    }
}
