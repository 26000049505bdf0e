/*
 * Tests the preload layer on the shared DiskCache. PreloadDownloader stores a response under its
 * key and skips an entry that is already complete. A cut-off download leaves no mapping, so a
 * later run retries. Further cases cover the cache's key rules and PriorityExecutor's run order.
 * openFiles checks /proc/self/fd for cache files left open, and task builds PreloadTasks that
 * record their name when run.
 */
package app.preload;

import static org.junit.Assert.*;

import app.dash.manifest.Manifest;
import app.preload.task.DiskCache;
import app.preload.task.PreloadDownloader;
import app.preload.task.PreloadTask;
import app.preload.task.Priority;
import app.preload.task.PriorityExecutor;
import app.testing.LocalServer;
import com.google.gson.Gson;
import com.jakewharton.disklrucache.DiskLruCache;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Stream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreloadTest {
    DiskCache cache;

    @Before public void setUp() { cache = DiskCache.getInstance(RuntimeEnvironment.getApplication()); }

    @After public void tearDown() { cache.release(); }

    @Test public void downloaderFillsEntryMapsUrlAndSkipsCompleteOne() throws Exception {
        try (LocalServer server = new LocalServer()) {
            String url = server.serve("/seg1", "segment-bytes");
            new PreloadDownloader(url, false, "seg1").run();
            assertEquals("seg1", cache.lookup(url));
            // One completed download leaves readCount at 1, the value the second run must not
            // change.
            assertEquals(1, cache.readCount());
            DiskLruCache.Snapshot entry = DiskCache.diskCache.get("seg1");
            // Value 1 of the entry holds the completion marker; the downloaded bytes are in value
            // 0, the "seg1.0" file.
            assertEquals("RDY", entry.getString(1));
            entry.close();
            File file = new File(cache.getCachePath(), "seg1.0");
            assertEquals("segment-bytes", new String(Files.readAllBytes(file.toPath())));

            // Same URL and key again: the server gets no second hit and readCount stays 1.
            new PreloadDownloader(url, false, "seg1").run();
            assertEquals(1, server.hits("/seg1"));
            assertEquals(1, cache.readCount());
            // After both runs, no descriptor may still point at a "seg1." file.
            assertEquals(0, openFiles(new File(cache.getCachePath(), "seg1.").getCanonicalPath()));
        }
    }

    @Test public void downloadCutOffMidwayIsRetried() throws Exception {
        try (LocalServer server = new LocalServer()) {
            String url = server.url("/seg3");
            server.server.createContext("/seg3", exchange -> {
                // A length of 0 means a chunked body of open length; throwing after one chunk ends
                // the response before its last chunk.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write("part".getBytes());
                exchange.getResponseBody().flush();
                throw new IOException("connection cut before the last chunk");
            });
            new PreloadDownloader(url, false, "seg3").run();
            // The cut-off download must leave no URL mapping, so the next run fetches again.
            assertNull(cache.lookup(url));
            server.server.removeContext("/seg3");
            server.serve("/seg3", "whole");
            new PreloadDownloader(url, false, "seg3").run();
            assertEquals("seg3", cache.lookup(url));
            // The retry replaces the partial bytes with the whole body.
            assertEquals("whole", new String(Files.readAllBytes(new File(cache.getCachePath(), "seg3.0").toPath())));
        }
    }

    @Test public void keysIgnoreSchemeFirstWinsAndIndexKeepsMappings() {
        assertTrue(cache.put("http://cdn/a", "k1"));
        // The same host and path under another scheme is the same key, so put returns false and k1
        // is kept.
        assertFalse(cache.put("https://cdn/a", "k2"));
        assertEquals("k1", cache.lookup("https://cdn/a"));
        Manifest m = new Gson().fromJson("{\"resources\":[{\"segments\":["
                + "{\"id\":\"https://cdn/a\",\"chunks\":[{\"id\":\"k3\"}]},"
                + "{\"id\":\"https://cdn/b\",\"chunks\":[{\"id\":\"k4\"},{\"id\":\"k5\"}]}]}]}",
                Manifest.class);
        // loadIndex keeps the existing mapping for a and adds only the first chunk id, k4, for b;
        // readCount stays 1.
        cache.loadIndex(m);
        assertEquals("k1", cache.lookup("http://cdn/a"));
        assertEquals("k4", cache.lookup("http://cdn/b"));
        assertEquals(1, cache.readCount());
    }

    @Test public void executorRunsHigherPriorityFirstThenCreationOrder() throws Exception {
        List<String> order = new CopyOnWriteArrayList<>();
        CountDownLatch go = new CountDownLatch(1), hold = new CountDownLatch(1);
        PriorityExecutor executor = new PriorityExecutor();
        try {
            // three workers: one drains the queue after go, two stay held, so order is serial
            executor.submit(task("block", Priority.NORMAL, go, order));
            executor.submit(task("hold1", Priority.NORMAL, hold, order));
            executor.submit(task("hold2", Priority.NORMAL, hold, order));
            PreloadTask n1 = task("n1", Priority.NORMAL, null, order);
            PreloadTask n2 = task("n2", Priority.NORMAL, null, order);
            executor.submit(task("low", Priority.LOW, null, order));
            executor.submit(n2);
            executor.submit(task("high", Priority.HIGH, null, order));
            // Submission order is low, n2, high, n1, but n1 was created before n2. The expected
            // order high, n1, n2, low shows that equal priorities run in creation order, not
            // submission order.
            executor.submit(n1);
            go.countDown();
            long deadline = System.currentTimeMillis() + 10000;
            while (order.size() < 5 && System.currentTimeMillis() < deadline) Thread.sleep(20);
            assertEquals(List.of("block", "high", "n1", "n2", "low"), order);
        } finally {
            // Releases the two held tasks, so shutdown can finish their workers.
            hold.countDown();
            executor.shutdown();
        }
    }

    /** How many files starting with prefix this process holds open, read from /proc/self/fd. */
    static long openFiles(String prefix) throws IOException {
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    // Resolves the descriptor to its path; one closed between listing and reading
                    // throws IOException and is not counted.
                    return Files.readSymbolicLink(fd).toString().startsWith(prefix);
                } catch (IOException closed) {
                    return false;
                }
            }).count();
        }
    }

    static PreloadTask task(String name, Priority p, CountDownLatch wait, List<String> order) {
        PreloadTask t = new PreloadTask(name) {
            @Override public void run() {
                try {
                    if (wait != null) wait.await();
                } catch (InterruptedException e) {
                    // An interrupted wait ends the task without recording its name.
                    return;
                }
                // videoUrl holds the name given to the constructor, which is what the order list
                // records.
                order.add(videoUrl);
            }
        };
        t.priority = p;
        return t;
    }
}
