/*
 * Preloads one video on an executor thread: it names the thread after the video URL, resolves a
 * manifest URL and checks it with a HEAD request. A failed check gets one retry through probeUrl,
 * which posts an analytics report if it still fails. A reachable stream starts a CachePrefetcher
 * on the info JSON URI with this task as listener; otherwise onPrefetched resets the thread name
 * at once.
 */
package app.preload.task;

import android.net.Uri;

import lib.network.http.report.AnalyticsClient;
import app.media.prefetch.CachePrefetcher;
import app.media.prefetch.UrlHasher;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class PreloadTask implements CachePrefetcher.PrefetchListener, Runnable {
	public PreloadTask(final String videoUrl) {
		this.videoUrl = videoUrl;
	}
	public String videoUrl;
	public String resolvedUrl;
	public Uri mediaUri;
	public Priority priority;
	/**
	 * Shared by all tasks, so each serial reflects creation order, which PriorityFutureTask uses
	 * to break ties between equal priorities.
	 */
	public static final AtomicInteger serialCounter  = new AtomicInteger();
	public static final ThreadLocal<StringBuilder> nameBuilder = new ThreadLocal<StringBuilder>(){
		@Override public StringBuilder initialValue() {
			return new StringBuilder("Blockbuster-");
		}
	};	
	public final int serial = serialCounter.incrementAndGet();
	public Priority getPriority(){
		return priority;
	}
	@Override
	public void onPrefetched(){
		Thread.currentThread().setName(PreloadDownloader.IDLE_WORKER_NAME);
	}
	public int getSerial(){
		return serial;
	}
	
	public final void reportPreload()
	{
		String cdnBaseUrl = "sdk.service.example/client/cdn/0.0.1";
		String ops = "dash";
		String pageId = UrlHasher.sha1Hex(resolvedUrl).toLowerCase();
		// escape backslashes and quotes so the URL cannot break out of its JSON string
		String safeVideoUrl = videoUrl == null ? null
				: videoUrl.replace("\\", "\\\\").replace("\"", "\\\"");
		// Only videoUrl is escaped, so a quote in it becomes \" inside the JSON string; a null
		// videoUrl is written as "null".
		String json =  "{ \"cdnBaseUrl\":\""+cdnBaseUrl + "\", "
				+ "\"videoUrl\":\"" + safeVideoUrl  + "\", "
				+ "\"ops\":\"" + ops + "\", "
				+ "\"pageId\":\"" + pageId + "\"}";
		AnalyticsClient.postJson("https://client.service.example/job", json);
	}
	@Override
    public void finalize() throws Throwable {
    	super.finalize();
    	try {
			videoUrl = null;
			resolvedUrl = null;
			mediaUri = null;
		} catch (Exception e) {}
    }
	@Override
	public void run() {
		try{
    	final String info = videoUrl;
        final StringBuilder builder = nameBuilder.get();
        // 12 is the length of the "Blockbuster-" prefix
        builder.ensureCapacity(12 + info.length());
        // Only the text after the 12-character prefix changes: a thread named "Blockbuster-a"
        // running videoUrl "b" becomes "Blockbuster-b".
        builder.replace(12, builder.length(), info);
        Thread.currentThread().setName(builder.toString());
        
	    // 0: stream not reachable, 1: start prefetching
	    int action = 0;
	    try{
		    resolvedUrl =  UrlHasher.manifestUrl(videoUrl);
	    	final URL url = new URL(resolvedUrl);
	    	mediaUri = Uri.parse(UrlHasher.infoJsonUrl(resolvedUrl));
		    final HttpURLConnection headConnection = (HttpURLConnection)url.openConnection();
		    headConnection.setRequestMethod("HEAD");
		    headConnection.setRequestProperty("Accept-Encoding", "");
		    int responseCode = headConnection.getResponseCode();
		    
		    // An error body or any non-200 code both lead to the single retry.
		    if (headConnection.getErrorStream() != null){
		    	action =  probeUrl(action, url);
		    	
		    } else if (responseCode != HttpURLConnection.HTTP_OK){
		    	action =  probeUrl(action, url);
		    } else {
		    	action = 1;
		    }
		    headConnection.disconnect();
	    }catch(Exception any){
	    }
		// Any exception above leaves action at 0, so the thread is marked idle and no prefetch
		// starts.
		if (action == 0) {
			onPrefetched();
		} else if (action == 1)
			new CachePrefetcher(mediaUri, true, this);

	}
    catch (Exception e) {}
	}
	// retries the HEAD request with a cache-busting query; reports the stream if it still fails
	public final int probeUrl(int action, final URL url)
			throws IOException {
		// The millisecond suffix makes the retry URL differ from the first request.
		final String probeUrl = url + "?" + System.currentTimeMillis();
		final HttpURLConnection secondaryConnection = (HttpURLConnection) new URL(
				probeUrl).openConnection();
		secondaryConnection.setRequestMethod("HEAD");
		secondaryConnection.setRequestProperty("Accept-Encoding", "");
		int responseCode = secondaryConnection.getResponseCode();
		if (secondaryConnection.getErrorStream() != null) {
			reportPreload();
		} else if (responseCode == HttpURLConnection.HTTP_OK)
			action = 1;
		else
			reportPreload();
		secondaryConnection.disconnect();
		return action;
	}
	
}
