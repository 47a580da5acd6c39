package io.github.alravan.CnbetaReader.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import io.github.alravan.CnbetaReader.R;
import io.github.alravan.CnbetaReader.fragments.NewsFragment;

/**
 * The launcher: hosts the news list, whose menu shows in this activity's action bar.
 */
public class MainActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, NewsFragment.newInstance())
                    .commit();
        }
    }
}
