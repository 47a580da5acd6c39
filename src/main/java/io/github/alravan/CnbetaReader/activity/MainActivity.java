package io.github.alravan.CnbetaReader.activity;

import android.support.v4.app.Fragment;

import io.github.alravan.CnbetaReader.fragments.NewsFragment;

/**
 * The launcher: hosts the news list, whose menu shows in this activity's action bar.
 */
public class MainActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return NewsFragment.newInstance();
    }
}
