/*
 * Checks the article rules of NewsDetailFragment. HtmlBuilder turns a site page into the app's own
 * HTML, findScriptVariable searches the page's scripts, and HtmlFileWriter stores the built page
 * as a file. Pager's page counter is also checked. Most cases use the one template PAGE, whose
 * date is left as a %s slot.
 */
package io.github.alravan.CnbetaReader.fragments;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import rx.Observable;
import rx.observers.TestSubscriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class FragmentRulesTest {

    /**
     * SN and TOKEN appear in two scripts, one in head and one at the end of body, with different
     * values, so a search from each end has its own answer. The article holds an introduction and
     * styled markup, plus an image, an iframe and a script that the builder must clean.
     */
    private static final String PAGE = "<html><head><script>var a = {SN: 'first', TOKEN: 'tok1'};</script></head>"
            + "<body><h1 id='news_title'>Title</h1><div class='title_bar'><span class='date'>%s</span></div>"
            + "<div class='article_content'><div class='introduction'><p>Intro</p></div>"
            + "<div style='x'><p style='y'>Body</p><img class='big' src='a.jpg'><iframe></iframe><script>x()</script></div>"
            + "</div><script>var b = {SN: 'last', TOKEN: 'tok2'};</script></body></html>";

    @Test
    public void buildHtmlCleansTheArticleAndWritesTheDate() throws Exception {
        String html = NewsDetailFragment.HtmlBuilder.buildHtml(Jsoup.parse(String.format(PAGE, "2026-12-06 14:32:05")));
        assertTrue(html.contains("<h1 class='news-title'>Title</h1>"));
        // The weekday is built with the default locale, as the page's is, so the check holds in
        // any locale. The seconds of 14:32:05 are dropped in the output.
        String weekday = new SimpleDateFormat("EEEE").format(new SimpleDateFormat("yyyy-MM-dd").parse("2026-12-06"));
        assertTrue(html.contains("<div class=\"news-date\">2026-12-06 14:32 " + weekday + "</div>"));
        assertTrue(html.contains("<p class=\"introduction-container\">Intro</p>"));
        assertTrue(html.contains("<img src=\"a.jpg\" class=\"img-responsive\">"));
        assertFalse(html.contains("style=") || html.contains("iframe") || html.contains("x()"));
        try {
            // A date in any other pattern makes buildHtml throw ParseException instead of writing
            // the date as it stands.
            NewsDetailFragment.HtmlBuilder.buildHtml(Jsoup.parse(String.format(PAGE, "06.12.2026")));
            fail();
        } catch (ParseException expected) {
        }
    }

    @Test
    public void scriptVariablesAreSearchedFromEitherEnd() {
        Document doc = Jsoup.parse(String.format(PAGE, ""));
        // true searches from the last script ("last"), false from the first ("tok1"). A page
        // without scripts gives null.
        assertEquals("last", NewsDetailFragment.findScriptVariable(doc, NewsDetailFragment.SN_PATTERN, true));
        assertEquals("tok1", NewsDetailFragment.findScriptVariable(doc, NewsDetailFragment.TOKEN_PATTERN, false));
        assertNull(NewsDetailFragment.findScriptVariable(Jsoup.parse("<p>"), NewsDetailFragment.SN_PATTERN, false));
    }

    @Test
    public void htmlFileWriterWritesTheFileOrReportsAnEmptyPage() throws Exception {
        TestSubscriber<String> written = new TestSubscriber<>();
        Observable.create(new HtmlFileWriter(new NewsDetailFragment.HtmlBuilder(), 77,
                Jsoup.parse(String.format(PAGE, "2026-12-06 14:32:05")))).subscribe(written);
        File file = new File(written.getOnNextEvents().get(0));
        // The file is named by the article id, so 77 gives 77.html.
        assertEquals("77.html", file.getName());
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).startsWith("<!DOCTYPE html>"));

        // a page that can't be built ends with its error alone, and leaves no file for the cache
        TestSubscriber<String> empty = new TestSubscriber<>();
        // unsafeSubscribe skips the safe wrapper. That way anything emitted after the error would
        // still be recorded, and the assertions below would catch it.
        Observable.create(new HtmlFileWriter(new NewsDetailFragment.HtmlBuilder(), 78, Jsoup.parse(""))).unsafeSubscribe(empty);
        assertEquals(1, empty.getOnErrorEvents().size());
        assertTrue(empty.getOnNextEvents().isEmpty());
        empty.assertNotCompleted();
        assertFalse(new File(file.getParentFile(), "78.html").exists());
    }

    @Test
    public void pagerHandsOutPagesFromOne() {
        Pager pager = new Pager(20);
        // Pages start at 1. pageNumber holds the page to hand out next, so it reads 3 after two
        // calls.
        assertEquals(1, pager.nextPage());
        assertEquals(2, pager.nextPage());
        assertEquals(3, pager.pageNumber);
    }
}
