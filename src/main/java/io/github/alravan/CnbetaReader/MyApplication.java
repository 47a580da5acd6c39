/*
 * Application subclass that, when the process starts, loads an icon font into a shared typeface
 * holder, keeps the application context in a static field for code that has no Context of its own,
 * and starts ACRA crash reporting with the settings in the annotation.
 */
package io.github.alravan.CnbetaReader;

import android.app.Application;
import android.content.Context;

import com.shamanland.fonticon.FontIconTypefaceHolder;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

@ReportsCrashes(formUri = "http://crash-reports.example/acra-cnbeta-reader/_design/acra-storage/_update/report",
        reportType = HttpSender.Type.JSON,
        httpMethod = HttpSender.Method.PUT,
        formKey = "",
        formUriBasicAuthLogin="reporter",
        formUriBasicAuthPassword="YOUR_PASSWORD"
)
public class MyApplication extends Application {

    /**
     * Set only in onCreate, so getAppContext returns null if it is called before the Application
     * has been created.
     */
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        FontIconTypefaceHolder.init(getAssets(), "fonts/ionicons.ttf");
        appContext = getApplicationContext();
        ACRA.init(this);
    }
    public static Context getAppContext() {
        return appContext;
    }

}
