/*
 * Shows the about screen: onCreate only inflates about_activity, so the app's name and its line of
 * text come from that layout.
 */
package io.github.alravan.CnbetaReader.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import io.github.alravan.CnbetaReader.R;

/**
 * The app's name and one line about it.
 */
public class AboutActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
    }
}
