package io.github.alravan.CnbetaReader;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the host's part and no more. Starts the stand-in site, launches the list and prints
 * the rows that the screen shows. Run by README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("News site: " + Site.SITE.address());
        RecyclerView list = (RecyclerView) Site.newsList().findViewById(R.id.cardList);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println(((TextView) row.findViewById(R.id.txtDatePosted)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.txtTitle)).getText() + "  ["
                    + ((TextView) row.findViewById(R.id.btnNumComments)).getText() + " comments]");
        }
    }
}
