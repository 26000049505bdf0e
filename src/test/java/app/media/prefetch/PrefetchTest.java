/*
 * Tests the prefetch path against a LocalServer and the shared DiskCache. It covers
 * CachePrefetcher downloading the segments a JSON manifest lists, and CachingDataSource choosing a
 * cached file over HTTP. It also covers UrlCheckTask choosing between the CDN and the original
 * URI, and UrlHasher building CDN URLs. seg, res and manifest nest chunk ids in segments inside
 * resources, in the JSON shape these classes read.
 */
package app.media.prefetch;

import static org.junit.Assert.*;
import static app.testing.MainLooper.waitFor;

import android.net.Uri;
import app.dash.player.AnalyticsEventLogger;
import app.media.player.engine.upstream.DataSpec;
import app.preload.task.DiskCache;
import app.testing.LocalServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PrefetchTest {
    static final Uri CDN = Uri.parse("http://cdn/m"), VIDEO = Uri.parse("http://v/a.mp4");
    LocalServer server;
    DiskCache cache;

    @Before public void setUp() throws Exception {
        server = new LocalServer();
        cache = DiskCache.getInstance(RuntimeEnvironment.getApplication());
    }

    @After public void tearDown() {
        server.close();
        cache.release();
    }

    @Test public void prefetcherDownloadsAllSegmentsOnlyForTwoResources() throws Exception {
        String s1 = server.serve("/s1", "a"), s2 = server.serve("/s2", "b"), s3 = server.serve("/s3", "c");
        AtomicInteger prefetched = new AtomicInteger();
        CachePrefetcher two = new CachePrefetcher(Uri.parse(server.serve("/two.json",
                manifest(res(seg(s1, "c1"), seg(s2, "c2")), res(seg(s3, "c3"))))), true,
                prefetched::incrementAndGet);
        // Waits for the single completion callback and for every queued download to finish.
        waitFor(() -> prefetched.get() == 1
                && two.executor.getCompletedTaskCount() == two.executor.getTaskCount());
        for (String k : new String[] {"1", "2", "3"}) {
            assertEquals(1, server.hits("/s" + k));
            // Each chunk id is stored as the file "<id>.0" in the cache directory.
            assertTrue(new File(cache.getCachePath(), "c" + k + ".0").exists());
        }
        // Idle workers end after the pool's one-second keep-alive.
        waitFor(() -> two.executor.getPoolSize() == 0);
        two.executor.shutdown();

        String s4 = server.serve("/s4", "d");
        CachePrefetcher one = new CachePrefetcher(Uri.parse(server.serve("/one.json",
                manifest(res(seg(s4, "c4"))))), true, prefetched::incrementAndGet);
        // For a one-resource manifest nothing is downloaded: the URL is only mapped to its chunk
        // id, with one task, no server hit and no further callback.
        waitFor(() -> one.executor.getCompletedTaskCount() == 1);
        assertEquals("c4", cache.lookup(s4));
        assertEquals(1, one.executor.getTaskCount());
        assertEquals(0, server.hits("/s4"));
        assertEquals(1, prefetched.get());
        one.executor.shutdown();
    }

    @Test public void dataSourceReadsCachedFileElseHttp() throws Exception {
        // CachingDataSource reports through AnalyticsEventLogger.instance, so one is set before
        // reading.
        AnalyticsEventLogger.instance = new AnalyticsEventLogger(RuntimeEnvironment.getApplication(), "id");
        String cached = server.serve("/seg2", "from-http");
        DiskCache.CacheEditor editor = cache.openEditor("seg2");
        editor.output.write("from-file".getBytes());
        editor.commit();
        // Maps the URL to the key only after the file is committed, so a lookup never points at an
        // unfinished entry.
        cache.put(cached, "seg2");
        CachingDataSource source = new CachingDataSource(RuntimeEnvironment.getApplication(), "ua", null);
        assertEquals("from-file", read(source, cached));
        // The bytes came from the file, so the server was never asked.
        assertEquals(0, server.hits("/seg2"));
        assertTrue(ShadowLog.getLogsForTag("AppLogger").stream().anyMatch(l ->
                l.msg.contains("\"action\":\"seg2\"") && l.msg.contains("\"cacheHit\":true")));
        // A URL with no cache mapping is read over HTTP.
        assertEquals("over-http", read(source, server.serve("/plain", "over-http")));
    }

    @Test public void urlCheckComparesSegmentCountsAndProbesOnError() throws Exception {
        String same = server.serve("/same.json", manifest(res(seg("x", "a"), seg("y", "b")), res(seg("z", "c"), seg("w", "d"))));
        String diff = server.serve("/diff.json", manifest(res(seg("x", "a"), seg("y", "b")), res(seg("z", "c"))));
        // Both resources list two segments, so the check passes and returns the CDN URI; in diff
        // the counts are 2 and 1, so the original URI comes back.
        assertArrayEquals(new Object[] {CDN, true}, check(same));
        assertArrayEquals(new Object[] {VIDEO, false}, check(diff));
        assertArrayEquals(new Object[] {VIDEO, false}, check(server.url("/missing.json")));
        // An error answer leads to a second request to the same URL before the check falls back.
        assertEquals(2, server.hits("/missing.json"));
    }

    @Test public void hasherCutsQueryAndBuildsCdnUrls() {
        assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", UrlHasher.sha1Hex("abc?x=1"));
        // Empty input yields null instead of a hash.
        assertNull(UrlHasher.sha1Hex(""));
        assertEquals("https://sdk.media-host.example/vidpack/cdn/0.0.1/"
                + UrlHasher.sha1Hex("http://v/a.mp4").toLowerCase() + "/dash/manifest.mpd",
                UrlHasher.manifestUrl("http://v/a.mp4?t=1"));
    }

    Object[] check(String url) throws Exception {
        Object[] got = new Object[2];
        new UrlCheckTask(new ManifestCallback() {
            @Override public void onUrlChecked(Uri result, boolean ok) {
                got[0] = result;
                got[1] = ok;
            }
        }, CDN, VIDEO).execute(new URL(url));
        // The task answers asynchronously, so the helper blocks until the callback has stored a
        // result.
        waitFor(() -> got[0] != null);
        return got;
    }

    static String read(CachingDataSource source, String url) throws Exception {
        source.open(new DataSpec(Uri.parse(url), null, -1, 0, 0));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4];
        // Reads in 4-byte pieces until -1, so multi-read bodies such as "from-file" are also
        // covered.
        for (int n; (n = source.read(buf, 0, buf.length)) != -1; ) out.write(buf, 0, n);
        source.close();
        return out.toString();
    }

    static String seg(String url, String key) {
        return "{\"id\":\"" + url + "\",\"chunks\":[{\"id\":\"" + key + "\"}]}";
    }

    static String res(String... segs) {
        return "{\"segments\":[" + String.join(",", segs) + "]}";
    }

    static String manifest(String... resources) {
        return "{\"resources\":[" + String.join(",", resources) + "]}";
    }
}
