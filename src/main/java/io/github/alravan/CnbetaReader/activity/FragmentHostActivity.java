package io.github.alravan.CnbetaReader.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;

import io.github.alravan.CnbetaReader.R;

/**
 * Adds its screen's fragment to a plain container once; LoadingFragment puts its overlay into the
 * same container.
 */
public abstract class FragmentHostActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, createFragment())
                    .commit();
        }
    }

    protected abstract Fragment createFragment();
}
