// Stand-in for the media engine's buffer allocator: loads a spec in allocations of one size.
package app.media.player.engine.upstream;

import java.io.IOException;

public final class DefaultAllocator {
    public final int individualAllocationSize;

    public DefaultAllocator(int individualAllocationSize) {
        this.individualAllocationSize = individualAllocationSize;
    }

    /** Reads the spec through the source up to limit bytes (nothing is decoded) and returns the bytes read. */
    public long load(DataSource source, DataSpec dataSpec, long limit) throws IOException {
        byte[] allocation = new byte[individualAllocationSize];
        long total = 0;
        try {
            source.open(dataSpec);
            for (int n; total < limit
                && (n = source.read(allocation, 0, (int) Math.min(allocation.length, limit - total))) != -1; ) {
                total += n;
            }
        } finally {
            source.close();
        }
        return total;
    }
}
