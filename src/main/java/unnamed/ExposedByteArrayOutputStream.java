/*
 * Exposes the internal buffer without copying; only the first size() bytes hold written data.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public final class ExposedByteArrayOutputStream extends ByteArrayOutputStream {
    public final byte[] getBuffer() {
        byte[] buffer = this.buf;
        return buffer;
    }

    public ExposedByteArrayOutputStream(int size) {
        super(size);
    }
}
