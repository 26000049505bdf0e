// Stand-in for the media engine: a seekable range in ms.
package app.dash;

public final class TimeRange {
  public final long startMs;
  public final long endMs;

  public TimeRange(long startMs, long endMs) {
    this.startMs = startMs;
    this.endMs = endMs;
  }

  public long[] getCurrentBoundsMs(long[] out) {
    out[0] = startMs;
    out[1] = endMs;
    return out;
  }
}
