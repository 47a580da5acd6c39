package io.github.alravan.CnbetaReader.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import io.github.alravan.CnbetaReader.R;
import io.github.alravan.CnbetaReader.fragments.CommentFragment;
import io.github.alravan.CnbetaReader.models.pojo.News;

/**
 * Hosts the two comment tabs of one article.
 */
public class CommentActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, CommentFragment.newInstance(
                            (News) getIntent().getParcelableExtra("news")))
                    .commit();
        }
    }
}
