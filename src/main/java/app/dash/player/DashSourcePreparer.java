/*
 * Builds the video and audio renderers for a DASH stream in three asynchronous steps. build starts
 * a single manifest load on the player's main looper. onSingleManifest receives the parsed
 * manifest and, for a dynamic manifest with a UTC timing element, first resolves a clock offset.
 * buildRenderers then wires chunk sources, sample sources and renderers from the first period.
 * build must run first because the later steps read the player, callback, fetcher and data source
 * it stores, and a failure in renderer setup goes to onRenderersError instead of being thrown.
 */
package app.dash.player;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.dash.CodecUtil;
import app.dash.DefaultLoadControl;
import app.dash.ManifestFetcher;
import app.dash.MediaCodecAudioTrackRenderer;
import app.dash.MediaCodecVideoTrackRenderer;
import app.dash.ParserException;
import app.dash.TrackRenderer;
import app.dash.Util;
import app.dash.chunk.ChunkSampleSource;
import app.dash.chunk.ChunkSource;
import app.dash.chunk.Format;
import app.dash.chunk.FormatEvaluator;
import app.dash.chunk.MultiTrackChunkSource;
import app.dash.drm.StreamingDrmSessionManager;
import app.dash.drm.UnsupportedDrmException;
import app.dash.mpd.AdaptationSet;
import app.dash.mpd.DashChunkSource;
import app.dash.mpd.DashManifest;
import app.dash.mpd.DashManifestParser;
import app.dash.mpd.Period;
import app.dash.mpd.Representation;
import app.dash.mpd.UtcTimingElement;
import app.dash.mpd.UtcTimingLoader;
import app.media.player.engine.upstream.DefaultAllocator;
import app.media.player.engine.upstream.DefaultBandwidthMeter;
import app.media.player.engine.upstream.HttpDataSource;
import app.media.player.engine.upstream.UriDataSource;
import app.media.player.engine.upstream.UriLoadable;
import app.media.prefetch.CachingDataSource;
import support.common.PlayerUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * A Dash source builder.
 */

public class DashSourcePreparer implements UtcTimingLoader.TimestampCallback,
                                           DemoPlayer.MediaSourceBuilder,
                                           ManifestFetcher.ManifestCallback<DashManifest> {

  public static final int[] TYPE_IDS = new int[] {
    6, 5
  };

  public static final String[] AUDIO_CODEC_MIMES = new String[] {
    "ec-3", "ac-3"
  };

  public final Context context;

  public final String userAgent;

  public final String url;

  /**
   * Stored by build and read later by buildRenderers, which runs after the manifest, and possibly
   * the timing, arrives.
   */
  public DemoPlayer player;
  public DemoPlayer.MediaSourceBuilderCallback builderCallback;
  /**
   * Created in build: the fetcher's load-complete time anchors UTC timing and every
   * DashChunkSource receives the fetcher, while dataSource also serves the timing request.
   */
  public ManifestFetcher<DashManifest> manifestFetcher;
  public UriDataSource dataSource;

  /**
   * Set by onSingleManifest; buildRenderers reads only its first period.
   */
  public DashManifest manifest;

  /**
   * Offset in milliseconds between the resolved server time and the manifest load-complete time;
   * stays 0 when no timing is resolved, and is passed to each DashChunkSource.
   */
  public long utcOffset;

  public DashSourcePreparer(Context context, String userAgent, String url) {
    this.context = context;
    this.userAgent = userAgent;
    this.url = url;
  }

  /**
   * Static manifests, and dynamic ones without a UTC timing element, go straight to
   * buildRenderers; otherwise the offset is resolved first, following the scheme named in the
   * timing element.
   */
  public void onSingleManifest(Object response) {
    manifest = (DashManifest) response;
    if (manifest.dynamic && manifest.utcTiming != null) {
      UtcTimingLoader loader = new UtcTimingLoader(dataSource, manifest.utcTiming,
        manifestFetcher.getManifestLoadCompleteTimestamp(), this);
      String schemeIdUri = loader.timingElement.schemeIdUri;
      if (Util.areEqual(schemeIdUri, "urn:mpeg:dash:utc:direct:2012")) {
        try {
          // The direct scheme carries the time inside the manifest, so the offset is that time
          // minus the load-complete time: 1,000,500 minus 1,000,000 gives 500 ms, which reaches
          // this object through onTimestampResolved.
          long offset = Util.parseXsDateTime(loader.timingElement.value) - loader.timestampMs;
          loader.callback.onTimestampResolved(loader.timingElement, offset);
        } catch (ParseException e) {
          // A bad date does not stop setup: renderers are built with utcOffset left at 0.
          // loader.callback is this object, so the cast holds.
          new ParserException(e);
          ((DashSourcePreparer) loader.callback).buildRenderers();
        }
      } else if (Util.areEqual(schemeIdUri, "urn:mpeg:dash:utc:http-iso:2014")) {
        // This HTTP scheme fetches the server time asynchronously, and the result comes back
        // through onTimestampResolved.
        loader.resolveHttp(new UtcTimingLoader.Iso8601Parser(null));
      } else if (!Util.areEqual(schemeIdUri, "urn:mpeg:dash:utc:http-xsdate:2012")
        && !Util.areEqual(schemeIdUri, "urn:mpeg:dash:utc:http-xsdate:2014")) {
        // Any unrecognised scheme also falls back to building with a zero offset.
        new IOException("Unsupported utc timing scheme");
        ((DashSourcePreparer) loader.callback).buildRenderers();
      } else {
        // Both xsdate scheme versions share the same xs:dateTime parser.
        loader.resolveHttp(new UtcTimingLoader.XsDateTimeParser(null));
      }
    } else {
      buildRenderers();
    }
  }

  /**
   * Starts a one-shot manifest load whose result returns to onSingleManifest on the looper of
   * player.mainHandler, which must already exist.
   */
  @Override
  public void build(DemoPlayer player, DemoPlayer.MediaSourceBuilderCallback builderCallback) {
    this.player = player;
    this.builderCallback = builderCallback;
    DashManifestParser parser = new DashManifestParser();
    // Manifest requests get no bandwidth meter, so they are not measured by the meter created
    // later for media loads.
    this.dataSource = new HttpDataSource(context, null, userAgent, false);

    this.manifestFetcher = new ManifestFetcher<>(url, dataSource, parser);
    ManifestFetcher<DashManifest> fetcher = this.manifestFetcher;
    Looper looper = player.mainHandler.getLooper();
    ManifestFetcher.SingleFetchHelper fetchHelper = fetcher.new SingleFetchHelper(
      new UriLoadable<>(fetcher.manifestUri, fetcher.uriDataSource, fetcher.parser), looper, this);
    fetchHelper.loader.startLoading(fetchHelper.callbackLooper, fetchHelper.loadable, fetchHelper);
  }

  // UtcTimingLoader.TimestampCallback implementation.

  public void onTimestampResolved(UtcTimingElement timingElement, long offset) {
    // The offset must be stored before buildRenderers, because each DashChunkSource takes
    // utcOffset when it is constructed.
    utcOffset = offset;
    buildRenderers();
  }

  public final void buildRenderers() {
    // Only the first period is used; a manifest with no periods throws here.
    Period period = manifest.periods.get(0);
    Handler mainHandler = player.mainHandler;
    DefaultLoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(65536));
    // One meter, reporting to the player, is shared by the video and audio data sources and
    // returned through onRenderers.
    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(mainHandler, player);

    // Lookups with 0 and 1 give the video and audio set positions, with -1 meaning the period has
    // none; content protection on either set turns on DRM.
    int videoAdaptationSetIndex = period.getAdaptationSetIndex(0);
    int audioAdaptationSetIndex = period.getAdaptationSetIndex(1);
    int securityLevel = -1;
    AdaptationSet videoAdaptationSet;
    boolean hasContentProtection;
    if (videoAdaptationSetIndex != -1) {
      videoAdaptationSet = period.adaptationSets.get(videoAdaptationSetIndex);
      hasContentProtection = videoAdaptationSet.hasContentProtection();
    } else {
      videoAdaptationSet = null;
      hasContentProtection = false;
    }
    AdaptationSet audioAdaptationSet;
    if (audioAdaptationSetIndex != -1) {
      audioAdaptationSet = period.adaptationSets.get(audioAdaptationSetIndex);
      hasContentProtection |= audioAdaptationSet.hasContentProtection();
    } else {
      audioAdaptationSet = null;
    }
    // With neither set there is nothing to render, so the error goes to the callback and
    // onRenderers is never called.
    if (videoAdaptationSet == null && audioAdaptationSet == null) {
      ((DemoPlayer.InternalBuilderCallback) builderCallback).onRenderersError(
        new IllegalStateException("No video or audio adaptation sets"));
      return;
    }

    StreamingDrmSessionManager drmSessionManager;
    boolean filterHdContent;
    if (hasContentProtection) {
      // Protected content needs API level JELLY_BEAN_MR2 or newer; older devices fail with
      // UnsupportedDrmException(1).
      if (Util.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
        ((DemoPlayer.InternalBuilderCallback) builderCallback).onRenderersError(new UnsupportedDrmException(1));
        return;
      }

      try {
        // The DRM session manager runs on the playback thread's looper, so the player's internal
        // playback thread must already exist.
        Looper playbackLooper = player.player.internalPlayer.playbackThread.getLooper();
        drmSessionManager = new StreamingDrmSessionManager(StreamingDrmSessionManager.WIDEVINE_UUID,
          playbackLooper, null, player.mainHandler, player);
        // The security level is read only when the video set is protected: "L1" gives 1, "L3"
        // gives 3, and anything else leaves -1. HD is filtered unless the level is 1, so an L3
        // device or an unknown level gets HD filtered.
        if (videoAdaptationSet != null && videoAdaptationSet.hasContentProtection()) {
          String securityLevelProperty = drmSessionManager.mediaDrm.getPropertyString("securityLevel");
          if (securityLevelProperty.equals("L1")) {
            securityLevel = 1;
          } else if (securityLevelProperty.equals("L3")) {
            securityLevel = 3;
          }
          filterHdContent = securityLevel != 1;
        } else {
          // With only audio protected, video formats are not filtered.
          filterHdContent = false;
        }
      } catch (UnsupportedDrmException e) {
        ((DemoPlayer.InternalBuilderCallback) builderCallback).onRenderersError(e);
        return;
      }
    } else {
      drmSessionManager = null;
      filterHdContent = false;
    }

    // video
    int[] videoRepresentationIndices;
    if (videoAdaptationSet != null) {
      try {
        // Returns the representation indices that this device can play; an unsupported source
        // aborts building with an error.
        videoRepresentationIndices = PlayerUtil.selectVideoFormats(context,
          videoAdaptationSet.representations, null, filterHdContent);
      } catch (CodecUtil.UnsupportedSourceException e) {
        ((DemoPlayer.InternalBuilderCallback) builderCallback).onRenderersError(e);
        return;
      }
    } else {
      videoRepresentationIndices = null;
    }
    MediaCodecAudioTrackRenderer audioRenderer = null;
    MediaCodecVideoTrackRenderer videoRenderer = null;
    // A null or empty selection leaves the video renderer null rather than raising an error.
    if (videoRepresentationIndices != null && videoRepresentationIndices.length != 0) {
      CachingDataSource videoDataSource = new CachingDataSource(context, userAgent, bandwidthMeter);
      // Video adapts among the selected representations using the shared bandwidth meter, and its
      // loads go through a CachingDataSource.
      DashChunkSource videoChunkSource = new DashChunkSource(manifestFetcher, videoAdaptationSetIndex,
        videoRepresentationIndices, videoDataSource, new FormatEvaluator.AdaptiveEvaluator(bandwidthMeter),
        30000L, utcOffset, mainHandler, player);
      ChunkSampleSource videoSampleSource = new ChunkSampleSource(videoChunkSource, loadControl,
        13107200, true, mainHandler, player, 0);
      videoRenderer = new MediaCodecVideoTrackRenderer(videoSampleSource, drmSessionManager, true, 1,
        5000L, mainHandler, player, 50);
    }

    // audio
    List<ChunkSource> audioChunkSources = new ArrayList<>();
    List<String> audioTrackNames = new ArrayList<>();
    if (audioAdaptationSet != null) {
      // Each audio representation gets its own chunk source pinned to one index with a fixed
      // evaluator, giving one named track per representation, such as "a1 (2ch, 48000Hz)".
      HttpDataSource audioDataSource = new HttpDataSource(context, bandwidthMeter, userAgent, false);
      FormatEvaluator.FixedEvaluator audioEvaluator = new FormatEvaluator.FixedEvaluator();
      List<Representation> audioRepresentations = audioAdaptationSet.representations;
      List audioLanguages = new ArrayList<>();
      for (int i = 0; i < audioRepresentations.size(); i++) {
        Format format = audioRepresentations.get(i).format;
        audioTrackNames.add(format.id + " (" + format.numChannels + "ch, " + format.audioSamplingRate + "Hz)");
        DashChunkSource audioChunkSource = new DashChunkSource(manifestFetcher, audioAdaptationSetIndex,
          new int[]{i}, audioDataSource, audioEvaluator, 30000L, utcOffset, mainHandler, player);
        audioChunkSources.add(audioChunkSource);
        audioLanguages.add(format.language);
      }
    }

    String[] audioTrackNameArray;
    MultiTrackChunkSource audioChunkSource;
    // No audio representations means no track names, no multi-track source and no audio renderer.
    if (audioChunkSources.isEmpty()) {
      audioTrackNameArray = null;
      audioChunkSource = null;
    } else {
      audioTrackNameArray = new String[audioTrackNames.size()];
      audioTrackNames.toArray(audioTrackNameArray);
      // The per-representation sources are wrapped in one MultiTrackChunkSource that feeds a
      // single sample source and a single renderer.
      audioChunkSource = new MultiTrackChunkSource(audioChunkSources);
      ChunkSampleSource audioSampleSource = new ChunkSampleSource(audioChunkSource, loadControl,
        3932160, true, mainHandler, player, 1);
      audioRenderer = new MediaCodecAudioTrackRenderer(audioSampleSource, drmSessionManager, true,
        mainHandler, player);
    }

    // Three-slot arrays: slot 0 holds video, slot 1 audio and slot 2 stays null, and only audio
    // gets track names and a multi-track source. builderCallback must be an
    // InternalBuilderCallback for this cast and the error casts above.
    String[][] trackNames = new String[3][];
    trackNames[1] = audioTrackNameArray;
    MultiTrackChunkSource[] multiTrackChunkSources = new MultiTrackChunkSource[3];
    multiTrackChunkSources[1] = audioChunkSource;
    TrackRenderer[] renderers = new TrackRenderer[3];
    renderers[0] = videoRenderer;
    renderers[1] = audioRenderer;

    ((DemoPlayer.InternalBuilderCallback) builderCallback).onRenderers(trackNames, multiTrackChunkSources,
      renderers, bandwidthMeter);
  }
}
