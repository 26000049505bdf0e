// Stand-in for the media engine's manifest fetcher: loads a manifest once and keeps it.
package app.dash;

import android.os.Looper;
import android.util.Log;

import app.media.player.engine.upstream.Loader;
import app.media.player.engine.upstream.UriDataSource;
import app.media.player.engine.upstream.UriLoadable;

import java.io.IOException;

public class ManifestFetcher<T> {
  public interface ManifestCallback<T> {
    void onSingleManifest(Object response);
  }

  public final String manifestUri;
  public final UriDataSource uriDataSource;
  public final UriLoadable.Parser<T> parser;
  private volatile T manifest;
  private volatile long manifestLoadCompleteTimestamp;

  public ManifestFetcher(String manifestUri, UriDataSource uriDataSource, UriLoadable.Parser<T> parser) {
    this.manifestUri = manifestUri;
    this.uriDataSource = uriDataSource;
    this.parser = parser;
  }

  public T getManifest() {
    return manifest;
  }

  /** Wall-clock ms when the manifest finished loading. */
  public long getManifestLoadCompleteTimestamp() {
    return manifestLoadCompleteTimestamp;
  }

  public class SingleFetchHelper implements Loader.Callback {
    public final Loader loader = new Loader();
    public final UriLoadable<T> loadable;
    public final Looper callbackLooper;
    private final ManifestCallback<T> callback;

    public SingleFetchHelper(UriLoadable<T> loadable, Looper callbackLooper, ManifestCallback<T> callback) {
      this.loadable = loadable;
      this.callbackLooper = callbackLooper;
      this.callback = callback;
    }

    @Override
    public void onLoadCompleted(UriLoadable<?> loaded) {
      manifest = loadable.getResult();
      // Wall-clock time here; the fetcher this imitates stamps with SystemClock.elapsedRealtime.
      manifestLoadCompleteTimestamp = System.currentTimeMillis();
      callback.onSingleManifest(manifest);
    }

    @Override
    public void onLoadError(UriLoadable<?> loaded, IOException e) {
      // Errors are only logged in this stub; the imitated fetcher passes them to its callback.
      Log.w("ManifestFetcher", "Manifest load failed: " + manifestUri, e);
    }
  }
}
