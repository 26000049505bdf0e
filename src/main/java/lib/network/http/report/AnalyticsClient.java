/*
 * Sends one JSON body by HTTP POST and reports a non-2xx status or any exception only to the
 * Android log.
 */
package lib.network.http.report;

import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a JSON job. Runs on the caller's (background) thread; failures are logged, never thrown.
 */
public class AnalyticsClient {

    public static void postJson(String url, String json) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Waits up to 15 seconds to connect and 10 seconds for the response.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream out = conn.getOutputStream();
            try {
                out.write(json.getBytes("UTF-8"));
            } finally {
                // Closed in finally, so the stream is released even when the write throws.
                out.close();
            }
            int code = conn.getResponseCode();
            // Integer division groups statuses by hundreds: 204 / 100 = 2 passes, 404 / 100 = 4 is
            // logged.
            if (code / 100 != 2) {
                Log.e("AnalyticsClient", "postJson " + url + " answered " + code);
            }
        } catch (Exception e) {
            Log.e("AnalyticsClient", "postJson " + url + " failed", e);
        } finally {
            // conn stays null if building the URL or opening the connection failed.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
