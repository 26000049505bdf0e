/*
 * Reads EBML element data from a StreamInput. readInt reads up to eight bytes into a shared
 * scratch buffer and packs them into a big-endian unsigned value. The remaining fields hold parser
 * state: a reader state, the current element's id and size, a stack of element headers and a
 * varint decoder.
 */
package app.media.player.engine.ebml;

import app.media.player.engine.StreamInput;
import app.media.player.engine.InputSource;
import app.media.player.engine.upstream.FileDataSource;
import app.media.player.engine.upstream.ReadException;
import app.media.player.engine.upstream.SourceError;
import app.media.player.engine.upstream.SourceException;

import java.io.EOFException;
import java.util.Stack;

public final class EbmlReader implements EbmlElementFrame {
    public EbmlMasterListener masterListener;
    public int readerState;
    public int elementId;
    public long elementSize;
    /**
     * Scratch space for readInt, so length must be at most 8.
     */
    public final byte[] buffer = new byte[8];
    public final Stack<ElementHeader> elementStack = new Stack<>();
    public final VarintDecoder varintDecoder = new VarintDecoder();

    /**
     * Pairs an element id with its size for the element stack.
     */
    public static final class ElementHeader {
        public final int id;
        public final long size;

        public ElementHeader(int id, long size) {
            this.id = id;
            this.size = size;
        }
    }

    // Reads a big-endian unsigned integer of the given byte length.
    public final long readInt(InputSource input, int length) throws SourceError.Failure, SourceException.Failure, FileDataSource.FileFailure, ReadException.ReadFailure, EOFException, InterruptedException {
        // The input must be a StreamInput, or the cast throws ClassCastException.
        StreamInput reader = (StreamInput) input;
        reader.readFully(this.buffer, 0, length, false);
        long result = 0;
        for (int i = 0; i < length; i++) {
            // Masking with 0xFF stops a negative byte from sign-extending over the value built so
            // far. Example: bytes 0x01 0x02 give 0x0102 = 258. Eight bytes whose first has its top
            // bit set give a negative long.
            result = (result << 8) | (buffer[i] & 0xFF);
        }
        return result;
    }
}
