package io.github.alravan.CnbetaReader;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import site.NewsSite;

import static org.robolectric.Shadows.shadowOf;

/**
 * The one stand-in news site of this JVM; the endpoint setting points the app at it before the
 * first ApiClient is made.
 */
public final class Site {
    public static final NewsSite SITE;

    static {
        try {
            SITE = NewsSite.start(new File("stubs/site-data.json"));
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("cnbeta.endpoint", SITE.address());
    }

    /** Runs the main looper until the condition holds; the app's requests answer on other threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
