/*
 * Supplies the comment tabs for one news item, using two titles from string resources. Each page
 * is a CommentListFragment created from the page index and the stored newsId, and the page count
 * is the length of the titles array.
 */
package io.github.alravan.CnbetaReader.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import io.github.alravan.CnbetaReader.R;
import io.github.alravan.CnbetaReader.fragments.CommentListFragment;

public final class NewsPagerAdapter extends FragmentPagerAdapter {
    private String[] titles;
    private long newsId;

    public NewsPagerAdapter(FragmentManager fm, long newsId, Context context) {
        super(fm);
        Resources resources = context.getResources();
        titles = new String[] {
                resources.getString(R.string.tab_hottest),
                resources.getString(R.string.tab_newest)
        };
        this.newsId = newsId;
    }

    @Override
    public final Fragment getItem(int position) {
        // Passes the page index (0 or 1) to the fragment; FragmentPagerAdapter calls this only
        // when it has no fragment yet for that position.
        return CommentListFragment.newInstance(position, newsId);
    }

    @Override
    public final int getCount() {
        // The page count follows the titles array, so adding a tab means adding a title here.
        return titles.length;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
