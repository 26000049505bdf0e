// Stand-in for the media engine: runs a UriLoadable on a background thread, calls back on a looper.
package app.media.player.engine.upstream;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

public final class Loader {
    public interface Callback {
        void onLoadCompleted(UriLoadable<?> loadable);

        void onLoadError(UriLoadable<?> loadable, IOException e);
    }

    public void startLoading(Looper looper, UriLoadable<?> loadable, Callback callback) {
        Handler handler = new Handler(looper);
        new Thread(() -> {
            try {
                loadable.load();
                handler.post(() -> callback.onLoadCompleted(loadable));
            } catch (IOException e) {
                handler.post(() -> callback.onLoadError(loadable, e));
            }
        }, "Loader:" + loadable.url).start();
    }
}
