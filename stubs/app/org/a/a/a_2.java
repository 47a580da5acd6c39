/*
 * Stand-in for the rate-this-app library that the list menu's rate item calls; no registry
 * serves it. It opens this app's page in the app store.
 */
package org.a.a;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class a_2 {

    public static void b(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
