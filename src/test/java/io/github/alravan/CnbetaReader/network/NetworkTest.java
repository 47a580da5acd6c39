/*
 * Checks the network layer: the Jackson and string converters for Retrofit bodies, ApiClient's
 * vote against the JVM's site from Site, and TokenProvider's per-install token. The vote test
 * first fetches an article page to read a real TOKEN, then votes with and without cookies.
 */
package io.github.alravan.CnbetaReader.network;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;

import io.github.alravan.CnbetaReader.Site;
import io.github.alravan.CnbetaReader.models.pojo.News;
import io.github.alravan.CnbetaReader.models.pojo.NewsResult;
import io.github.alravan.CnbetaReader.utils.TokenProvider;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedOutput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /**
     * Writes the body into memory and decodes it as UTF-8.
     */
    private static String bodyOf(TypedOutput output) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        output.writeTo(out);
        return out.toString("UTF-8");
    }

    @Test
    public void jacksonReadsTheSitesNewsAndWritesJson() throws Exception {
        // sid comes as the string "5" and is read as the int 5. inputtime is parsed from
        // yyyy-MM-dd HH:mm:ss, and the unknown field extra is ignored rather than failing the
        // read.
        NewsResult result = (NewsResult) new JacksonConverter().fromBody(new TypedByteArray("application/json",
                ("{\"result\":{\"list\":[{\"sid\":\"5\",\"title\":\"t\",\"inputtime\":\"2026-12-06 14:32:05\","
                        + "\"extra\":1}]}}").getBytes(StandardCharsets.UTF_8)), NewsResult.class);
        News news = result.result.list.get(0);
        assertEquals(5, news.getSid());
        assertEquals("2026-12-06 14:32:05", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(news.getInputtime()));
        assertEquals("{\"a\":1}", bodyOf(new JacksonConverter().toBody(java.util.Collections.singletonMap("a", 1))));
    }

    @Test
    public void stringsComeInByTheirCharsetAndGoOutAsText() throws Exception {
        StringConverter converter = new StringConverter();
        // The charset named in the content type decides the decoding, GBK here. Without one, the
        // UTF-8 bytes below still read back correctly.
        assertEquals("新闻", converter.fromBody(new TypedByteArray("text/html; charset=GBK",
                "新闻".getBytes("GBK")), String.class));
        assertEquals("新闻", converter.fromBody(new TypedByteArray("text/html",
                "新闻".getBytes(StandardCharsets.UTF_8)), String.class));
        assertEquals("a=b", bodyOf(converter.toBody("a=b")));
    }

    @Test
    public void voteIsTrueOnlyWhenTheSiteSaysVotedAndCarriesTheTokenInItsCookie() throws Exception {
        // The \A delimiter makes Scanner return the whole page in one token.
        String page = new Scanner(new URL(Site.SITE.address() + "/articles/1001308.htm").openStream(), "UTF-8")
                .useDelimiter("\\A").next();
        Matcher token = java.util.regex.Pattern.compile("TOKEN: '(\\w+)'").matcher(page);
        assertTrue(token.find());
        // a client whose useCookie was never set still sends the vote, which the site refuses
        Constructor<ApiClient> newClient = ApiClient.class.getDeclaredConstructor();
        newClient.setAccessible(true);
        assertFalse(newClient.newInstance().vote(token.group(1), "support", 1001308, 5001).toBlocking().single());
        ApiClient client = ApiClient.getInstance();
        client.useCookie = true;
        // With cookies on, the first vote is accepted. The same vote again is refused, and so is a
        // vote with a token the site never gave.
        assertTrue(client.vote(token.group(1), "support", 1001308, 5001).toBlocking().single());
        assertFalse(client.vote(token.group(1), "support", 1001308, 5001).toBlocking().single());
        assertFalse(client.vote("forged", "support", 1001308, 5002).toBlocking().single());
    }

    @Test
    public void theTokenIsMadeOnceAndKept() throws Exception {
        String token = TokenProvider.getToken(RuntimeEnvironment.getApplication());
        assertEquals(36, token.length());
        // A second call returns the same token, so the first one is kept rather than made again.
        assertEquals(token, TokenProvider.getToken(RuntimeEnvironment.getApplication()));
    }
}
