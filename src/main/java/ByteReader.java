/**
 * Wraps a byte array and decodes multi-byte integers at absolute offsets the caller gives.
 * readShort and readInt build little-endian values and readIntBE builds a big-endian value. The
 * position field is set to 0, but no read here uses or advances it.
 */
public class ByteReader {
    public byte[] data;
    public int position;

    public ByteReader(final byte[] data) {
        this.position = 0;
        this.data = data;
    }

    public short readShort(final int offset) {
        return (short)((this.data[offset] & 0xFF) << 0 | (this.data[offset + 1] & 0xFF) << 8);
    }

    public int readInt(int offset) {
        return (this.data[offset++] & 0xFF) << 0 | (this.data[offset++] & 0xFF) << 8 | (this.data[offset++] & 0xFF) << 16 | (this.data[offset++] & 0xFF) << 24;
    }

    public int readIntBE(final int offset) {
        final byte b = this.data[offset];
        final byte b2 = this.data[offset + 1];
        final byte b3 = this.data[offset + 2];
        final byte b4 = this.data[offset + 3];
        return (b4 & 0xFF) << 0 | (b3 & 0xFF) << 8 | (b2 & 0xFF) << 16 | (b & 0xFF) << 24;
    }
}
