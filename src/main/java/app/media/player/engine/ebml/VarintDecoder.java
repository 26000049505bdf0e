/*
 * Decodes EBML variable-length integers. The position of the first set bit in the lead byte gives
 * the total length, from 1 to 8 bytes. The rest of the bytes are then read, and the length marker
 * bit can optionally be cleared. state is 1 once the lead byte has been consumed, so a call that
 * throws while reading the remainder can be retried without rereading that byte.
 */
package app.media.player.engine.ebml;

import app.media.player.engine.StreamInput;
import app.media.player.engine.InputSource;
import app.media.player.engine.upstream.FileDataSource;
import app.media.player.engine.upstream.ReadException;
import app.media.player.engine.upstream.SourceError;
import app.media.player.engine.upstream.SourceException;

import java.io.EOFException;

public class VarintDecoder {

    public static final int[] MASKS = {0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01};
    public final byte[] buffer = new byte[8];
    public int length;
    public int state;

    public long read(InputSource input, boolean allowEof, boolean removeSpecMarker) throws SourceException.Failure, SourceError.Failure, FileDataSource.FileFailure, ReadException.ReadFailure, EOFException, InterruptedException {
        StreamInput reader = (StreamInput) input;

        if (state == 0) {
            // Returns -1 only when the caller allows end of input and no lead byte is available.
            if (!reader.readFully(this.buffer, 0, 1, allowEof)) {
                return -1;
            }

            int byteVal = this.buffer[0] & 0xFF;
            this.length = -1;

            // Example: lead byte 0x1A misses 0x80, 0x40 and 0x20 and matches 0x10 at i = 3, so the
            // length is 4.
            for (int i = 0; i < MASKS.length; i++) {
                if ((MASKS[i] & byteVal) != 0) {
                    this.length = i + 1;
                    break;
                }
            }

            // A zero lead byte has no marker bit and cannot be decoded.
            if (this.length == -1) {
                throw new IllegalStateException("No valid varint length mask found");
            }
            state = 1;
        }

        reader.readFully(this.buffer, 1, this.length - 1, false);

        if (removeSpecMarker) {
            // Example: with length 4, 0x1A & ~0x10 leaves 0x0A, so the marker does not appear in
            // the value.
            this.buffer[0] &= ~MASKS[this.length - 1];
        }

        long output = 0;
        for (int i = 0; i < this.length; i++) {
            output = ((output << 8) | (this.buffer[i] & 0xFF));
        }

        // Reset so the next call starts with a fresh lead byte.
        this.state = 0;
        return output;
    }
}
