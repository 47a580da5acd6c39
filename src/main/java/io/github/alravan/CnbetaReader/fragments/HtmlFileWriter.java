/*
 * Builds the display page for one news id, writes it as UTF-8 into the app's files directory and
 * emits the file's absolute path, running as an Observable's OnSubscribe so the work happens on
 * each subscription. The HTML comes from the builder's buildHtml over the given parsed document,
 * and the file name from fileName(newsId), which is the same name loadNews looks for as a cached
 * copy. A failure while opening, building, writing or closing ends the stream with onError and no
 * path.
 */
package io.github.alravan.CnbetaReader.fragments;

import io.github.alravan.CnbetaReader.MyApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.jsoup.nodes.Document;

import rx.Observable;
import rx.Subscriber;

final class HtmlFileWriter implements Observable.OnSubscribe<String> {

    final NewsDetailFragment.HtmlBuilder htmlBuilder;
    final Document document;
    final long newsId;


    HtmlFileWriter(NewsDetailFragment.HtmlBuilder htmlBuilder, long newsId, Document document) {
        this.htmlBuilder = htmlBuilder;
        this.newsId = newsId;
        this.document = document;
    }

    @Override
    public void call(Subscriber<? super String> subscriber) {

        File file = new File(MyApplication.getAppContext().getFilesDir(), htmlBuilder.fileName(newsId));

        Writer writer = null;
        // The first failure, reported in place of the path once the writer is closed.
        Exception error = null;

        try {
            // Opening the stream creates the file or truncates an existing one, so an earlier page
            // for the same id is overwritten.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));

                String html = htmlBuilder.buildHtml(document);

                // An empty build result counts as a failure; the thrown exception lands in the
                // catch below like any write error.
                if (html.length() > 0) {
                    writer.write(html);
                } else {
                    throw new Exception("News detail html string can not be null.");
                }


        } catch (Exception e) {
            error = e;
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                if (error == null) {
                    error = e;
                }
            }
        }

        if (error != null) {
            // An empty or partial file would pass loadNews' cache check, so it is removed.
            file.delete();
            subscriber.onError(error);
            return;
        }
        subscriber.onNext(file.getAbsolutePath());
        subscriber.onCompleted();
    }

}
