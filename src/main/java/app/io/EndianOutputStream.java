/*
 * Writes ints and shorts to the wrapped stream in the byte order held in order, which starts
 * big-endian and may be changed between calls. Byte arrays pass straight through unchanged.
 */
package app.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteOrder;

public final class EndianOutputStream extends FilterOutputStream {

    public final OutputStream out;
    /**
     * If set to null, writeInt and writeShort write nothing.
     */
    public ByteOrder order;

    public EndianOutputStream(OutputStream out) {

        super(out);
        this.order = ByteOrder.BIG_ENDIAN;
        this.out = out;

    }

    public final void writeInt(int v) throws IOException {

        if (this.order == ByteOrder.LITTLE_ENDIAN) {

            // Lowest byte goes first here: 0x11223344 gives 44 33 22 11, while the big-endian
            // branch gives 11 22 33 44.
            this.out.write((v >>> 0) & 0xFF);
            this.out.write((v >>> 8) & 0xFF);
            this.out.write((v >>> 16) & 0xFF);
            this.out.write((v >>> 24) & 0xFF);

        } else if (this.order == ByteOrder.BIG_ENDIAN) {

            this.out.write((v >>> 24) & 0xFF);
            this.out.write((v >>> 16) & 0xFF);
            this.out.write((v >>> 8) & 0xFF);
            this.out.write((v >>> 0) & 0xFF);

        }
    }

    public final void writeShort(short v) throws IOException {

        if (this.order == ByteOrder.LITTLE_ENDIAN) {

            // v is sign-extended to int before shifting, but the mask keeps eight bits, so -2
            // (0xFFFE) writes FE FF.
            this.out.write((v >>> 0) & 0xFF);
            this.out.write((v >>> 8) & 0xFF);

        } else if (this.order == ByteOrder.BIG_ENDIAN) {

            this.out.write((v >>> 8) & 0xFF);
            this.out.write((v >>> 0) & 0xFF);

        }
    }

    @Override
    public final void write(byte[] buffer) throws IOException {
        // Hands the whole array over in one call instead of FilterOutputStream's byte-by-byte
        // loop.
        this.out.write(buffer);
    }

    @Override
    public final void write(byte[] buffer, int offset, int count) throws IOException {
        this.out.write(buffer, offset, count);
    }
}
