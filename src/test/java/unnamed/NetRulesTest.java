package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

/** The rules page loads rest on: redirects, fetches side by side, lengths, cookies, links, gzip, the probe. */
public class NetRulesTest {
    static final String SITE = "http://www.portal.example";

    static HttpFetcher get(String url) {
        HttpFetcher f = HttpFetcher.createInstance();
        f.setRequest(url, 100, null, false);
        f.fetch();
        return f;
    }

    @Test
    public void redirectsAreFollowedFiveTimesAtMost() throws Exception {
        Phone.start();
        HttpFetcher f = get(SITE + "/redirect.wml?code=307");
        assertEquals(100, f.resultCode);
        assertEquals(SITE + "/redirected.wml", f.url);
        f.closeStreams();
        f = get(SITE + "/redirect.wml?hops=5&code=301");
        assertEquals(100, f.resultCode);
        f.closeStreams();
        assertEquals(300, get(SITE + "/redirect.wml?hops=6").resultCode);
    }

    @Test
    public void aNewFetchLeavesOneInFlight() throws Exception {
        Phone.start();
        final HttpFetcher slow = HttpFetcher.createInstance();
        slow.setRequest(SITE + "/slow.wml?ms=800", 100, null, false);
        Thread t = new Thread() {
            public void run() {
                slow.fetch();
            }
        };
        t.start();
        Thread.sleep(200);
        get(SITE + "/news.wml").closeStreams();
        t.join();
        assertEquals(100, slow.resultCode);
        slow.closeStreams();
    }

    @Test
    public void contentLengthOfWholeAndPartialAnswers() throws Exception {
        Phone.start();
        HttpFetcher f = get(SITE + "/news.wml");
        assertEquals(new java.io.File("stubs/data/sites/www.portal.example/news.wml").length(), f.getContentLength());
        f.closeStreams();
        f = HttpFetcher.createInstance();
        f.setRequest("http://music.example/melody.mp3", 100, null, false);
        f.setRange(100, 50);
        f.fetch();
        assertEquals("206", f.getHeader("response-code"));
        assertEquals(new java.io.File("stubs/data/music/melody.mp3").length(), f.getContentLength());
        f.closeStreams();
    }

    @Test
    public void cookiesByDomainPathExpiryAndName() {
        CookieStore c = CookieStore.getInstance();
        c.saveCookies("www.shop.example:80", "/cart/list.wml?x=1", new String[] {"a=1", "b=2; path=/; domain=.shop.example",
                "c=3; expires=Thu, 01-Jan-1970 00:00:01 GMT", null});
        String sent = c.getCookies("www.shop.example", "/cart/item.wml");
        assertTrue(sent, sent.indexOf("a=1") >= 0 && sent.indexOf("b=2") >= 0 && sent.indexOf("c=") < 0);
        assertEquals("b=2", c.getCookies("img.shop.example", "/cart/x"));
        assertEquals("b=2", c.getCookies("www.shop.example", "/index.wml"));
        assertNull(c.getCookies("other.example", "/"));
        c.saveCookies("www.shop.example", "/cart/x", new String[] {"a=9"});
        sent = c.getCookies("www.shop.example", "/cart/");
        assertTrue(sent, sent.indexOf("a=9") >= 0 && sent.indexOf("a=1") < 0);
        c.saveCookies("www.shop.example", "/cart/x", new String[] {"a=; expires=Wed, 09 Jun 1999 10:18:14 GMT"});
        assertEquals("b=2", c.getCookies("www.shop.example", "/cart/"));
    }

    @Test
    public void linksResolveAgainstThePage() {
        assertEquals("http://h/a/b.wml", UrlUtil.resolveUrl("b.wml", "h", "/a/c.wml?x=1"));
        assertEquals("http://h/b.wml", UrlUtil.resolveUrl("../../b.wml", "h", "/a/c/d.wml"));
        assertEquals("http://h/a/c.wml?q=1", UrlUtil.resolveUrl("?q=1", "h", "/a/c.wml?x=1"));
        assertEquals("http://h:8/x", UrlUtil.resolveUrl("/x", "h:8", "/a/"));
        assertEquals("http://o/x", UrlUtil.resolveUrl("//o/x", "h", "/"));
        String[] kept = {"tel:123", "wtai://wp/mc;1", "#top", "$(v)", "datou://prev", "HTTP://H/X"};
        for (int i = 0; i < kept.length; i++) {
            assertEquals(kept[i], UrlUtil.resolveUrl(kept[i], "h", "/a/"));
        }
        assertEquals("http://h/r", UrlUtil.resolve("http://h/a/b.wml", "/r"));
        assertEquals("http://www.x.example/a%20b", UrlUtil.normalize(" www.x.example/a b#f "));
        assertNull(UrlUtil.normalize("tel:123"));
        assertEquals("a%20b%24%26%C3%A9", ContentTypeChecker.encode("a b$&\u00e9"));
    }

    @Test
    public void gzipWithOptionalHeaderFields() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream z = new GZIPOutputStream(out);
        z.write("<wml/>".getBytes("UTF-8"));
        z.close();
        byte[] plain = out.toByteArray();
        // The same member with FEXTRA (2 bytes) and FNAME ("p.wml") set, as gzip tools write it
        byte[] extra = {(byte) 0xCA, (byte) 0xFE};
        out = new ByteArrayOutputStream();
        out.write(plain, 0, 10);
        out.write(new byte[] {2, 0});
        out.write(extra);
        out.write("p.wml\0".getBytes("UTF-8"));
        out.write(plain, 10, plain.length - 10);
        byte[] named = out.toByteArray();
        named[3] = 4 | 8;
        assertEquals("<wml/>", new String(ByteCodec.decompress(named), "UTF-8"));
        try {
            ByteCodec.decompress(java.util.Arrays.copyOf(plain, plain.length - 12));
            fail("a cut stream");
        } catch (IOException e) {
        }
    }

    @Test
    public void probeTurnsToDirectWhenTheGatewayIsDown() throws Exception {
        Phone.start();
        assertEquals("the gateway answered the start's probe", 0, HttpFetcher.hostMode);
        standin.Server.stop();
        try {
            assertFalse(HttpFetcher.probeAndCreate());
            assertEquals(1, HttpFetcher.hostMode);
        } finally {
            HttpFetcher.hostMode = 0;
            standin.Server.start(Phone.port);
        }
    }
}
