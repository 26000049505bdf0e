/*
 * Plays a video URL by building media renderers and running them on a PlayerImpl engine. setSource
 * submits a preload of the URL and checks the CDN info JSON; the result picks a DASH or
 * progressive builder, which prepare starts with a fresh InternalBuilderCallback. onRenderers
 * stores the video and audio renderer, pushes the surface and prepares the engine;
 * onRenderersError resets the build and reports the failure. Engine, bandwidth, chunk-load and
 * format callbacks land on this object and are forwarded to listeners. The constructor makes one
 * AnalyticsEventLogger the state listener, the info listener and the internal-error listener.
 */
package app.dash.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import app.dash.MediaCodecAudioTrackRenderer;
import app.dash.MediaCodecVideoTrackRenderer;
import app.dash.PlayerImpl;
import app.dash.TimeRange;
import app.dash.TrackRenderer;
import app.dash.Util;
import app.dash.chunk.ChunkSampleSource;
import app.dash.chunk.Format;
import app.dash.chunk.MultiTrackChunkSource;
import app.dash.drm.StreamingDrmSessionManager;
import app.dash.mpd.DashChunkSource;
import app.media.player.engine.upstream.DefaultBandwidthMeter;
import app.media.prefetch.ManifestCallback;
import app.media.prefetch.UrlCheckTask;
import app.media.prefetch.UrlHasher;
import app.preload.task.DiskCache;
import app.preload.task.PreloadTask;
import app.preload.task.Priority;
import app.preload.task.PriorityExecutor;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The player behind StreamRailVideoPlayer: picks the source (CDN DASH copy or the progressive
 * URL), builds its renderers and forwards the engine's events to its listeners.
 */
public class DemoPlayer implements PlayerImpl.Listener, DefaultBandwidthMeter.EventListener,
  ChunkSampleSource.EventListener, DashChunkSource.EventListener,
  MediaCodecVideoTrackRenderer.EventListener, MediaCodecAudioTrackRenderer.EventListener,
  StreamingDrmSessionManager.EventListener {

  /**
   * Receives the engine's state, error and video-size events; onPlayerStateChanged, onPlayerError
   * and onVideoSizeChanged loop over every registered Listener.
   */
  public interface Listener {
    void logStateChanged(boolean playWhenReady, int playbackState);
    void logPlayerFailed(Exception e);
    void logVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);
  }

  public interface InternalErrorListener {
    void logInternalError(String type, Exception e);
  }

  /**
   * Receives bandwidth samples, completed loads, format switches and seek-range changes, each
   * forwarded one to one to the single infoListener.
   */
  public interface InfoListener {
    void logVideoFormat(Format format, int trigger, int mediaTimeMs);
    void logAudioFormat(Format format, int trigger, int mediaTimeMs);
    void logBandwidthUpdated(int elapsedMs, long bytes, long bitrateEstimate);
    void logLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format,
      int mediaStartTimeMs, int mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs);
    void logSeekRangeChanged(TimeRange seekRange);
  }

  /**
   * prepare calls build with this player and the fresh InternalBuilderCallback; the build ends in
   * that callback's onRenderers or onRenderersError.
   */
  public interface MediaSourceBuilder {
    void build(DemoPlayer player, MediaSourceBuilderCallback builderCallback);
  }

  public interface MediaSourceBuilderCallback {
  }

  /**
   * Hands what a builder made to this player; once cancelled it delivers nothing.
   */
  public final class InternalBuilderCallback implements MediaSourceBuilderCallback {
    /**
     * Checked before each delivery, so a cancelled build's late result neither replaces the
     * renderers nor reports an error.
     */
    public boolean canceled;

    /**
     * Only the track names and renderers are kept; multiTrackSources and bandwidthMeter are
     * dropped here.
     */
    public void onRenderers(String[][] trackNames, MultiTrackChunkSource[] multiTrackSources,
      TrackRenderer[] renderers, DefaultBandwidthMeter bandwidthMeter) {
      if (!canceled) {
        DemoPlayer.this.onRenderers(trackNames, renderers);
      }
    }

    public void onRenderersError(Exception e) {
      if (!canceled) {
        DemoPlayer.this.onRenderersError(e);
      }
    }

    public void cancel() {
      canceled = true;
    }
  }

  /**
   * Static, so every DemoPlayer submits to the one executor made by the first constructor call.
   */
  public static PriorityExecutor preloadExecutor;

  public final Context context;
  public final PlayerImpl player;
  public final Handler mainHandler;
  /**
   * Iterates over a snapshot, so a listener added or removed during a callback does not disturb
   * the forwarding loops.
   */
  public final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
  public Surface surface;
  public TrackRenderer videoRenderer;
  public TrackRenderer audioRenderer;
  /** Track names per renderer slot, as the builder gave them (audio in slot 1 for DASH). */
  public String[][] trackNames;
  /** 1 idle, 2 building, 3 built. */
  public int rendererBuildingState = 1;
  public InternalBuilderCallback builderCallback;
  public UrlCheckTask urlCheckTask;
  public AnalyticsEventLogger eventLogger;
  public InternalErrorListener internalErrorListener;
  public InfoListener infoListener;

  public DemoPlayer(Context context, String appId) {
    this.context = context;
    player = new PlayerImpl();
    player.addListener(this);
    mainHandler = new Handler(Looper.getMainLooper());
    // The returned instance is dropped; the call makes sure the shared disk cache exists for this
    // context.
    DiskCache.getInstance(context);
    if (preloadExecutor == null) {
      preloadExecutor = new PriorityExecutor();
    }
    // Each new player replaces the static AnalyticsEventLogger.instance with its own logger.
    AnalyticsEventLogger.instance = eventLogger = new AnalyticsEventLogger(context, appId);
    listeners.add(eventLogger);
    infoListener = eventLogger;
    internalErrorListener = eventLogger;
  }

  /**
   * Starts the session timer, preloads the URL's CDN copy and checks it: a passing check plays the
   * CDN's DASH manifest, otherwise the URL itself is played progressively.
   */
  public void setSource(final Uri uri) {
    eventLogger.startTimer();
    String url = uri.toString();
    PreloadTask preloadTask = new PreloadTask(url);
    // HIGH makes this preload run ahead of NORMAL and LOW tasks already waiting in the executor.
    preloadTask.priority = Priority.HIGH;
    preloadExecutor.submit(preloadTask);

    // UrlHasher drops the query before hashing, so URLs that differ only in their query map to the
    // same CDN manifest.
    String cdnUrl = UrlHasher.manifestUrl(url);
    ManifestCallback callback = new ManifestCallback() {
      @Override
      public void onUrlChecked(Uri result, boolean cdnCheckPassed) {
        String userAgent = Util.getUserAgent(context, context.getPackageName());
        if (cdnCheckPassed) {
          prepare(new DashSourcePreparer(context, userAgent, result.toString()));
        } else {
          prepare(new ProgressiveSourceFactory(context, userAgent, result, null));
        }
      }
    };
    callback.cdnUri = Uri.parse(cdnUrl);
    callback.videoUri = uri;
    // The task gets the CDN URI and the original URI, and hands one of them to onUrlChecked as
    // result.
    urlCheckTask = new UrlCheckTask(callback, callback.cdnUri, uri);
    callback.listener = urlCheckTask;
    try {
      // The check fetches the info JSON next to the CDN manifest; on any failure the callback
      // receives the original URI with cdnCheckPassed false.
      urlCheckTask.execute(new URL(UrlHasher.infoJsonUrl(cdnUrl)));
    } catch (MalformedURLException e) {
      // Rethrown unchecked, so callers of setSource do not have to handle MalformedURLException.
      throw new IllegalArgumentException(e);
    }
  }

  public void prepare(MediaSourceBuilder builder) {
    // While the state is 2, getPlaybackState reports 2 whatever the engine says.
    rendererBuildingState = 2;
    builderCallback = new InternalBuilderCallback();
    builder.build(this, builderCallback);
  }

  void onRenderers(String[][] trackNames, TrackRenderer[] renderers) {
    this.trackNames = trackNames;
    // The builder's array must hold video in slot 0 and audio in slot 1; fewer than two elements
    // throws ArrayIndexOutOfBoundsException.
    videoRenderer = renderers[0];
    audioRenderer = renderers[1];
    rendererBuildingState = 3;
    // Runs once videoRenderer is set, because pushSurface does nothing while it is null.
    pushSurface(false);
    player.prepare(renderers);
  }

  void onRenderersError(Exception e) {
    // Back to 1, so a later prepare can start over.
    rendererBuildingState = 1;
    internalErrorListener.logInternalError("rendererInitialization", e);
    for (Listener listener : listeners) {
      listener.logPlayerFailed(e);
    }
  }

  /**
   * Sends the surface to the video renderer, if there is one yet. The engine only sends messages
   * without waiting, so the blocking flag changes nothing.
   */
  public void pushSurface(boolean blockForSurfacePush) {
    if (videoRenderer != null) {
      // Message type 1 carries the surface to the video renderer; a null surface is sent as it is.
      player.sendMessage(videoRenderer, 1, surface);
    }
  }

  public void play() {
    player.setPlayWhenReady(true);
  }

  public void pause() {
    player.setPlayWhenReady(false);
  }

  public void replay() {
    // Seeks to the start and sets play-when-ready, so playback resumes even after a pause or the
    // end.
    player.seekTo(0);
    play();
  }

  public int getPlaybackState() {
    return rendererBuildingState == 2 ? 2 : player.getPlaybackState();
  }

  // Engine events, forwarded.

  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    for (Listener listener : listeners) {
      listener.logStateChanged(playWhenReady, playbackState);
    }
  }

  @Override
  public void onPlayerError(Exception e) {
    for (Listener listener : listeners) {
      listener.logPlayerFailed(e);
    }
  }

  @Override
  public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
    for (Listener listener : listeners) {
      listener.logVideoSizeChanged(width, height, pixelWidthHeightRatio);
    }
  }

  @Override
  public void onBandwidthSample(int elapsedMs, long bytes, long bitrate) {
    infoListener.logBandwidthUpdated(elapsedMs, bytes, bitrate);
  }

  @Override
  public void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format,
    int mediaStartTimeMs, int mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs) {
    infoListener.logLoadCompleted(sourceId, bytesLoaded, type, trigger, format, mediaStartTimeMs,
      mediaEndTimeMs, elapsedRealtimeMs, loadDurationMs);
  }

  @Override
  public void onLoadError(int sourceId, IOException e) {
    internalErrorListener.logInternalError("loadError", e);
  }

  @Override
  public void onDownstreamFormatChanged(int sourceId, Format format, int trigger, int mediaTimeMs) {
    // Source 0 is video, 1 audio.
    if (sourceId == 0) {
      infoListener.logVideoFormat(format, trigger, mediaTimeMs);
    } else if (sourceId == 1) {
      // Ids other than 0 and 1 match neither branch and are not reported.
      infoListener.logAudioFormat(format, trigger, mediaTimeMs);
    }
  }

  @Override
  public void onSeekRangeChanged(TimeRange seekRange) {
    infoListener.logSeekRangeChanged(seekRange);
  }
}
