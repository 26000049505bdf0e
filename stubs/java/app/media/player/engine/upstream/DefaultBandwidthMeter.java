// Stand-in for the media engine's bandwidth meter: times each transfer and keeps the last bitrate.
package app.media.player.engine.upstream;

import android.os.Handler;
import android.os.SystemClock;

public final class DefaultBandwidthMeter implements TransferListener {
    public interface EventListener {
        void onBandwidthSample(int elapsedMs, long bytes, long bitrate);
    }

    private final Handler eventHandler;
    private final EventListener eventListener;
    private long startMs;
    private long bytes;
    private long bitrateEstimate = -1;

    public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    /** Bits per second of the last timed transfer, -1 before one. */
    public synchronized long getBitrateEstimate() {
        return bitrateEstimate;
    }

    @Override
    public synchronized void onTransferStart() {
        startMs = SystemClock.elapsedRealtime();
        bytes = 0;
    }

    @Override
    public synchronized void onBytesTransferred(int count) {
        bytes += count;
    }

    @Override
    public synchronized void onTransferEnd() {
        int elapsedMs = (int) (SystemClock.elapsedRealtime() - startMs);
        if (elapsedMs > 0) {
            // Only the last transfer counts here; the engine's meter reports a weighted median of
            // recent samples.
            bitrateEstimate = bytes * 8000 / elapsedMs;
        }
        long sampleBytes = bytes;
        long bitrate = bitrateEstimate;
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(() -> eventListener.onBandwidthSample(elapsedMs, sampleBytes, bitrate));
        }
    }
}
