/*
 * Prefetches media named by a manifest URI. The constructor hands one task to the pool. That task
 * downloads and parses the JSON manifest and loads the disk cache index for it. When the manifest
 * has at least two resources, the task queues one download job per segment on the same pool and
 * then notifies the listener. The manifest field is written by that background task, so
 * queueSegments and release only see it after the task has set it.
 */
package app.media.prefetch;

import android.net.Uri;

import app.dash.manifest.Manifest;
import app.preload.task.DiskCache;
import app.preload.task.PreloadDownloader;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Fetches a manifest, then queues every segment of every resource for preloading on a fixed pool
 * of 8 threads, which end after a second idle. The queue is unbounded.
 */
public class CachePrefetcher {

    public Manifest manifest;
    public Uri manifestUri;

    public final ThreadPoolExecutor executor;
    public final BlockingQueue<Runnable> workQueue;
    public static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;
    public PrefetchListener listener;


    public interface PrefetchListener {
        void onPrefetched();
    }

    static {
        Runtime.getRuntime().availableProcessors();
    }

    /**
     * enabled only decides whether segment jobs are queued. The listener is still notified when it
     * is false, provided the manifest has two or more resources; lsnr may be null.
     */
    public CachePrefetcher(Uri manifestUri, final boolean enabled, PrefetchListener lsnr) {
        this.listener = lsnr;
        this.manifestUri = manifestUri;
        // Instantiates the queue of Runnables as a LinkedBlockingQueue
        workQueue = new LinkedBlockingQueue<Runnable>();

        // Creates a thread pool manager
        executor = new ThreadPoolExecutor(
                8,     // Initial pool size
                8,       // Max pool size
                1,
                keepAliveUnit,
                workQueue);
        // Lets even the eight core threads end when idle, so the pool holds no threads once the
        // queue drains.
        executor.allowCoreThreadTimeOut(true);


        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Any exception, such as a failed fetch or parse, ends the task silently without
                // notifying the listener.
                try {
                    manifest = fetchManifest(CachePrefetcher.this.manifestUri.toString());

                    if (manifest != null) {
                        DiskCache.instance.loadIndex(manifest);

                        int resourceCount = manifest.getResourceCount();

                        // A manifest with zero or one resource has its index loaded but is never
                        // prefetched or reported.
                        if (resourceCount >= 2) {
                            queueSegments(resourceCount, enabled);

                            if (listener != null) {
                                listener.onPrefetched();
                            }
                        }
                    }
                } catch (Exception ex) {}
            }
        });
    }

    public void release() {
        // The URI and listener are cleared before the manifest is touched. If no manifest has been
        // fetched yet, the resulting exception is caught after they are already cleared.
        try {
            this.manifestUri = null;
            this.listener = null;

            manifest.resources.clear();
            manifest.resources = null;
        } catch (Exception ex) {}
    }

    /**
     * Performs a GET with a 15 s connect and 10 s read timeout, joins the body lines without
     * separators, and parses the result as a Manifest with Gson. The stream is closed in the
     * finally block even when parsing throws.
     */
    public final Manifest fetchManifest(String url) throws IOException {
        InputStream stm = null;
        try {
            URL mUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
            conn.setUseCaches (true);
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();

            // The status is not inspected here. For 400 and higher,
            // HttpURLConnection.getInputStream throws, and that exception propagates.
            conn.getResponseCode();
            stm = conn.getInputStream();
            Gson gson = new Gson();
            StringBuilder builder = new StringBuilder();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stm));
            String inputStr;

            try {
                while ((inputStr = bufferedReader.readLine()) != null)
                    builder.append(inputStr);
                bufferedReader.close();
            } catch (IOException ex) {
                // parse whatever was read so far
            }
            // Gson returns null for an empty body, which the caller's null check handles.
            Manifest manifest = gson.fromJson(builder.toString(), Manifest.class);
            return manifest;
        } finally {
            if (stm != null) {
                stm.close();
            }
        }
    }

    /**
     * Submits one PreloadDownloader per segment of every resource. Each gets the segment id,
     * whether the segment has more than one chunk, and the id of its chunk 0. Example: 3 resources
     * with 20 segments each queue 60 jobs at once, which run eight at a time. A failure on one
     * segment is printed and the loop continues. Returns true in every path.
     */
    public boolean queueSegments(int resourceCount, boolean enabled) {
        if (!enabled) {
            return true;
        }
        for (int resIdx = 0; resIdx < resourceCount; resIdx++) {
            final int thisResourceSegmentCount = manifest.getSegmentCount(resIdx);
            for (int segIdx = 0; segIdx < thisResourceSegmentCount; segIdx++) {
                final String chunkUri = manifest.resources.get(resIdx).segments.get(segIdx).id;
                try {
                    final String chunkId = manifest.getChunkId(resIdx, segIdx, 0);
                    executor.execute(new PreloadDownloader(
                            chunkUri,
                            (manifest.resources.get(resIdx).segments.get(segIdx).chunks.size() > 1),
                            chunkId));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return true;
    }
}
