package io.github.alravan.CnbetaReader;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.github.alravan.CnbetaReader.activity.MainActivity;

/**
 * The start: the host's part and no more. Starts the stand-in site, launches the list and prints
 * the rows that the screen shows. Run by README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("News site: " + Site.SITE.address());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.cardList);
        Site.waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println(((TextView) row.findViewById(R.id.txtDatePosted)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.txtTitle)).getText() + "  ["
                    + ((TextView) row.findViewById(R.id.btnNumComments)).getText() + " comments]");
        }
    }
}
