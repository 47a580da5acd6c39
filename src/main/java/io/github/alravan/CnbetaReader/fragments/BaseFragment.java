/*
 * Declares an empty abstract base for the app's fragments, built on the support library Fragment.
 */
package io.github.alravan.CnbetaReader.fragments;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
}
