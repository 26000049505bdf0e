/*
 * Checks in the background whether a CDN copy of a video is usable, then reports on the UI thread
 * which URI to play. doInBackground sends a HEAD request to the URL given as its first parameter.
 * On a 200 it validates the manifest; otherwise it probes again with a timestamp query.
 * onPostExecute gives the callback the CDN URI with true when the outcome is 1, and the video URI
 * with false in every other case. A probe that does not return 200 also posts a job request.
 */
package app.media.prefetch;

import lib.network.http.report.AnalyticsClient;

import android.net.Uri;
import android.os.AsyncTask;

import app.dash.manifest.Manifest;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlCheckTask extends AsyncTask {

    public ManifestCallback callback;
    public Uri cdnUri;
    public Uri videoUri;

    public UrlCheckTask(ManifestCallback cb, Uri cdnUri, Uri videoUri) {
        this.callback = cb;
        this.cdnUri = cdnUri;
        this.videoUri = videoUri;
    }

    @Override
    public Object doInBackground(Object[] params) {
        int result = 0;
        try {
            HttpURLConnection cdnConn = (HttpURLConnection) ((URL)params[0]).openConnection();
            cdnConn.setRequestMethod("HEAD");
            cdnConn.setRequestProperty("Accept-Encoding", "");
            final int cdnResponseCode = cdnConn.getResponseCode();
            // A non-null error stream marks an error response, so the URL is probed again instead
            // of being accepted.
            if (cdnConn.getErrorStream() == null) {
                if (cdnResponseCode == HttpURLConnection.HTTP_OK) {
                    Manifest manifest = fetchManifest(params[0].toString());
                    if (manifest != null) {
                        boolean manifestOk = true;

                        //make sure all resources have same amount of segments
                        int resourceCount = manifest.getResourceCount();
                        // Every resource must match resource 0's count. Example: counts 12, 12, 11
                        // stop the loop at index 2 with result 0. A single resource skips the loop
                        // and gives 1.
                        int segments = manifest.getSegmentCount(0);
                        for (int resIdx = 1; resIdx < resourceCount && manifestOk; resIdx++) {
                            manifestOk &= manifest.getSegmentCount(resIdx) == segments;
                        }

                        result = manifestOk ? 1 : 0;
                    }
                } else {
                    result = probeUrl(0, (URL) params[0]);
                }
            } else {
                result = probeUrl(0, (URL) params[0]);
            }
            cdnConn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onPostExecute(Object o) {
        // Any outcome other than 1, including the 0 from a failure, falls back to the original
        // video URI.
        if ((int)o != 1) {
            if (callback != null) {
                callback.onUrlChecked(videoUri, false);
            }
        } else {
            if (callback != null) {
                callback.onUrlChecked(cdnUri, true);
            }
        }
    }

    /**
     * Returns result unchanged (both callers pass 0) unless the probe answers 200 without an error
     * stream. A success here yields 1 without validating the manifest. The millisecond timestamp
     * gives each probe a distinct URL.
     */
    public final int probeUrl(int result, URL param) throws IOException {
        long curTime = System.currentTimeMillis();
        URL url = new URL(param + "?" + curTime);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("HEAD");
        conn.setRequestProperty("Accept-Encoding", "");
        int code = conn.getResponseCode();
        if (conn.getErrorStream() == null) {
            if (code == HttpURLConnection.HTTP_OK) {
                result = 1;
            } else {
                submitJob();
            }
        } else {
            submitJob();
        }
        conn.disconnect();

        return result;
    }

    /**
     * Posts a JSON job naming the video URL. Its pageId is the lowercase SHA-1 of the CDN URI with
     * its query removed.
     */
    public final void submitJob() {
        AnalyticsClient.postJson("https://vidpack.media-host.example/job", "{ " +
                "\"cdnBaseUrl\":\"sdk.media-host.example/vidpack/cdn/0.0.1\", " +
                "\"videoUrl\":\"" + videoUri.toString() + "\", " +
                "\"ops\":\"dash\", " +
                "\"pageId\":\"" + UrlHasher.sha1Hex(cdnUri.toString()).toLowerCase() + "\"}");
    }

    /**
     * Uses the same download and parse steps as CachePrefetcher.fetchManifest, including parsing a
     * partial body after a read error.
     */
    public final Manifest fetchManifest(String url) throws IOException {
        InputStream stm = null;
        try {
            URL mUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
            conn.setUseCaches(true);
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();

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
            Manifest manifest = gson.fromJson(builder.toString(), Manifest.class);
            return manifest;
        } finally {
            if (stm != null) {
                stm.close();
            }
        }
    }
}
