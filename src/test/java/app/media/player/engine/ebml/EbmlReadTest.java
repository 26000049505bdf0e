/*
 * Tests EbmlReader.readInt and VarintDecoder.read over a StreamInput whose DataSource serves one
 * byte per read. The source can fail once at a chosen position. Cases cover byte order,
 * length-marker removal, a zero first byte, end of input and resuming after a failed read.
 */
package app.media.player.engine.ebml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import app.media.player.engine.StreamInput;
import app.media.player.engine.upstream.DataSource;
import app.media.player.engine.upstream.DataSpec;
import app.media.player.engine.upstream.ReadException;

import org.junit.Test;

public class EbmlReadTest {

    /** Serves the bytes one at a time; the read at failAt fails once. */
    private static StreamInput input(int failAt, int... bytes) {
        return new StreamInput(new DataSource() {
            int position;
            boolean failed;

            @Override
            public long open(DataSpec dataSpec) {
                return bytes.length;
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws ReadException.ReadFailure {
                // Fails before advancing, so the byte at failAt is served on the next read; -1 as
                // failAt never fails.
                if (position == failAt && !failed) {
                    failed = true;
                    throw new ReadException.ReadFailure("dropped", null);
                }
                if (position == bytes.length) {
                    return -1;
                }
                buffer[offset] = (byte) bytes[position++];
                return 1;
            }

            @Override
            public void close() {
            }
        });
    }

    @Test
    public void readIntIsBigEndianUnsigned() throws Exception {
        // 0xFF then 0x01 give 65281, so the 0xFF byte is not sign-extended.
        assertEquals(0xFF01L, new EbmlReader().readInt(input(-1, 0xFF, 0x01), 2));
    }

    @Test
    public void twoByteVarintWithAndWithoutMarker() throws Exception {
        StreamInput input = input(-1, 0x42, 0x86, 0x42, 0x86);
        VarintDecoder decoder = new VarintDecoder();
        // 0x42 has its leading one in the second bit, which gives 2 bytes; removing that marker
        // leaves 0x02, so 0x02 then 0x86 gives 0x0286. The second read keeps the marker and gives
        // 0x4286.
        assertEquals(0x0286L, decoder.read(input, false, true));
        assertEquals(0x4286L, decoder.read(input, false, false));
    }

    @Test
    public void firstByteZeroIsRejected() {
        // A zero first byte has no marker bit, so no length can be found.
        assertThrows(IllegalStateException.class, () -> new VarintDecoder().read(input(-1, 0x00, 0x01), false, true));
    }

    @Test
    public void endOfInputAtFirstByteAllowed() throws Exception {
        // With the first flag true, empty input returns -1 instead of throwing.
        assertEquals(-1L, new VarintDecoder().read(input(-1), true, true));
    }

    @Test
    public void failedTailReadResumesWithoutRereadingFirstByte() throws Exception {
        StreamInput input = input(1, 0x42, 0x86);
        VarintDecoder decoder = new VarintDecoder();
        assertThrows(ReadException.ReadFailure.class, () -> decoder.read(input, false, true));
        // The retry gives 0x0286 only if the decoder kept 0x42 from the failed attempt. Reading
        // afresh would start at 0x86.
        assertEquals(0x0286L, decoder.read(input, false, true));
    }
}
