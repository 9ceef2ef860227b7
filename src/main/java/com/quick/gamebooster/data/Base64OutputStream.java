package com.quick.gamebooster.data;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Filter stream that Base64-encodes or decodes the bytes written to it, chosen by option bit 1,
 * and forwards the result to the wrapped stream. Input gathers in buffer until a full unit is
 * ready, 3 raw bytes when encoding or 4 characters when decoding, and Base64Codec.encodeChunk or
 * decodeChunk converts it. flushBase64, which close calls, emits a partial encode unit and rejects
 * a partial decode unit.
 */
public class Base64OutputStream extends FilterOutputStream {
    private boolean breakLines;
    private boolean encode;
    private int bytesPerUnit;
    private byte[] buffer;
    private int position;
    private int lineLength;
    private boolean passThrough;
    private byte[] outBuffer;
    private int options;
    private byte[] alphabet;

    public Base64OutputStream(OutputStream outputStream, int i) {
        super(outputStream);
        // Bit 8 turns on line breaks and bit 1 selects encoding; the full option value also goes
        // to the codec calls.
        breakLines = (i & 8) != 0;
        encode = (i & 1) != 0;
        bytesPerUnit = encode ? 3 : 4;
        buffer = new byte[bytesPerUnit];
        position = 0;
        lineLength = 0;
        passThrough = false;
        outBuffer = new byte[4];
        options = i;
        alphabet = Base64Codec.getDecodeTable(i);
    }

    @Override
    public void write(int i) throws IOException {
        if (passThrough) {
            out.write(i);
        } else if (encode) {
            int i2 = position;
            position = i2 + 1;
            buffer[i2] = (byte) i;
            if (position >= bytesPerUnit) {
                out.write(Base64Codec.encodeChunk(outBuffer, buffer, bytesPerUnit, options));
                // Each unit adds 4 characters, so with breaks on, a newline (byte 10) follows
                // every 19 units: 57 input bytes give 76 characters.
                lineLength += 4;
                if (breakLines && lineLength >= 76) {
                    out.write(10);
                    lineLength = 0;
                }
                position = 0;
            }
        } else if (alphabet[i & 127] > -5) {
            // table entries above -5 are Base64 characters, -5 marks skipped ones
            int i3 = position;
            position = i3 + 1;
            buffer[i3] = (byte) i;
            if (position >= bytesPerUnit) {
                // decodeChunk returns how many bytes it produced, and only that many are written
                // from outBuffer.
                out.write(outBuffer, 0, Base64Codec.decodeChunk(buffer, 0, outBuffer, 0, options));
                position = 0;
            }
        } else if (alphabet[i & 127] != -5) {
            throw new IOException("Invalid character in Base64 data.");
        }
    }

    @Override
    public void write(byte[] bArr, int i, int i2) throws IOException {
        if (passThrough) {
            out.write(bArr, i, i2);
            return;
        }
        for (int i3 = 0; i3 < i2; i3++) {
            // Each byte goes through write(int), so units and line counts carry across calls.
            write(bArr[i + i3]);
        }
    }

    public void flushBase64() throws IOException {
        if (position <= 0) {
            return;
        }
        if (encode) {
            // Example: after 5 bytes in encode mode, one full unit has already gone out and the
            // remaining 2 are converted here with length 2.
            out.write(Base64Codec.encodeChunk(outBuffer, buffer, position, options));
            position = 0;
            return;
        }
        // In decode mode, leftover characters mean the count of non-skipped characters was not a
        // multiple of four.
        throw new IOException("Base64 input not properly padded.");
    }

    @Override
    public void close() throws IOException {
        flushBase64();
        super.close();
        // After this, a write that reaches buffer or the wrapped stream fails with a
        // NullPointerException.
        buffer = null;
        out = null;
    }
}
