/*
 * Builds renderers for one progressive media URI with no manifest step: a single
 * ExtractorSampleSource reads the URI over HTTP and feeds both the video and the audio renderer.
 * The renderers are delivered at once through the builder callback, which must be an
 * InternalBuilderCallback, with no DRM, track names or multi-track sources.
 */
package app.dash.player;

import android.content.Context;
import android.net.Uri;

import app.dash.DataSourceFactory;
import app.dash.ExtractorSampleSource;
import app.dash.MediaCodecAudioTrackRenderer;
import app.dash.MediaCodecVideoTrackRenderer;
import app.dash.TrackRenderer;
import app.media.player.engine.upstream.DefaultAllocator;
import app.media.player.engine.upstream.DefaultBandwidthMeter;
import app.media.player.engine.upstream.HttpDataSource;

public class ProgressiveSourceFactory implements DemoPlayer.MediaSourceBuilder {

  public final Context context;
  public final String userAgent;
  public final Uri uri;
  public final DataSourceFactory dataSourceFactory;
  /**
   * 10 * 1024 * 1024 gives 10,485,760 bytes, which are handed to the ExtractorSampleSource.
   */
  private static final int CONTINUOUS_BUFFER_SIZE = 10 * 1024 * 1024;

  public ProgressiveSourceFactory(Context context, String userAgent, Uri uri,
    DataSourceFactory dataSourceFactory) {
    this.context = context;
    this.userAgent = userAgent;
    this.uri = uri;
    this.dataSourceFactory = dataSourceFactory;
  }

  @Override
  public void build(DemoPlayer player, DemoPlayer.MediaSourceBuilderCallback builderCallback) {
    DefaultAllocator allocator = new DefaultAllocator(65536);
    // No listener is attached to this meter, unlike in the DASH builder; it still measures the
    // HTTP source and is returned with the renderers.
    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(
      player.mainHandler, null);
    HttpDataSource uriDataSource = new HttpDataSource(
      context, bandwidthMeter, userAgent, false);
    ExtractorSampleSource sampleSource = new ExtractorSampleSource(
      uri, uriDataSource, dataSourceFactory, allocator, CONTINUOUS_BUFFER_SIZE);
    MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(
      sampleSource, null, true, 1, 5000L, player.mainHandler, player, 50);
    MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource,
      null, true, player.mainHandler, player);
    // Slot 0 holds video, slot 1 audio and slot 2 stays empty, the same layout the DASH builder
    // uses.
    TrackRenderer[] renderers = new TrackRenderer[3];
    renderers[0] = videoRenderer;
    renderers[1] = audioRenderer;
    ((DemoPlayer.InternalBuilderCallback) builderCallback).onRenderers(null, null, renderers, bandwidthMeter);
  }
}
