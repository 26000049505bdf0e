package app.preload.task;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class PreloadDownloader implements Runnable {
	public String url;
	public String key;
	public static final ThreadLocal<StringBuilder> nameBuilder = new ThreadLocal<StringBuilder>(){
		@Override public StringBuilder initialValue() {
			return new StringBuilder("Blockbuster-");
		}
	};	
	/**
	 * Counts constructions only; it is never decremented.
	 */
	public static final AtomicInteger instanceCount  = new AtomicInteger();
	public static final String IDLE_WORKER_NAME = "Blockbuster-Idle";
	public PreloadDownloader(String url, boolean hasMultipleChunks, String key) {
		instanceCount.incrementAndGet();
		this.url = url;
		this.key = key;
	}
	public static void setThreadName(String info){
        final StringBuilder builder = nameBuilder.get();
        // 12 is the length of the "Blockbuster-" prefix
        builder.ensureCapacity(12 + info.length());
        builder.replace(12, builder.length(), info);
        Thread.currentThread().setName(builder.toString());
	}
	@Override
	public void run() {
		try {
			setThreadName(url);
	        DiskCache.CacheEditor cacheEditor = null;
	        InputStream input = null;
			try {
				  cacheEditor = DiskCache.instance.openEditor(key);
				  // The entry is already complete, so nothing is fetched; the finally block still
				  // renames the worker idle.
				  if (cacheEditor.ready)  return;
				  final URL urlx = new URL(url);
			      final HttpURLConnection connection = (HttpURLConnection)urlx.openConnection();
				  connection.setUseCaches(true);
				  connection.setReadTimeout(10000);
				  connection.setConnectTimeout(15000);
				  connection.setRequestMethod("GET");
				  connection.setDoInput(true);
				  connection.connect();
				  // The code is not checked here; for error responses getInputStream throws, and
				  // the catch below logs it.
				  connection.getResponseCode();
				  input = connection.getInputStream();
				  if (!cacheEditor.ready){
				       final byte[] buffer = new byte[256];
				       int read = -1;
				       // Copies 256 bytes at a time. If the copy fails partway, commit is skipped
				       // and the edit is aborted below.
				       while((read = input.read(buffer)) != -1){
				    	   cacheEditor.output.write(buffer, 0, read);
				       }
				       cacheEditor.commit();
				       // The URL is mapped to the key only after the data is committed.
				       if (cacheEditor.ready)
				    	   DiskCache.instance.put(url, key);
				 }
			} finally{
				if (input != null)
					input.close();
				// An edit that did not commit is closed and aborted, so the key can be edited again.
				if (cacheEditor != null && cacheEditor.diskEditor != null) {
					cacheEditor.output.close();
					cacheEditor.diskEditor.abortUnlessCommitted();
				}
			}
		} catch(Exception e){
			e.printStackTrace();
    }
	finally
	  {
	    // mark this worker as idle again
	    Thread.currentThread().setName(IDLE_WORKER_NAME);
	  }
	}

}
