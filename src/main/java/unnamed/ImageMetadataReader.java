package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;

public abstract class ImageMetadataReader {
    /**
     * Reads the buffer as big-endian, from a copy so the caller's position is untouched. Any
     * layout other than the one read here ends in an IOException.
     */
    public static we0 parseMetadata(MappedByteBuffer mappedByteBuffer) throws IOException {
        ByteBuffer duplicate = mappedByteBuffer.duplicate();
        duplicate.order(ByteOrder.BIG_ENDIAN);
        duplicate.position(duplicate.position() + 4);
        // The record count is read as an unsigned 16-bit value. A count above 100 is rejected.
        int i = duplicate.getShort() & 0xffff;
        if (i <= 100) {
            duplicate.position(duplicate.position() + 6);
            long j = -1;
            int i2 = 0;
            while (true) {
                if (i2 >= i) {
                    break;
                }
                // Each record spans 16 bytes: a tag, 4 skipped bytes, an unsigned 32-bit offset,
                // and 4 more skipped bytes.
                int i3 = duplicate.getInt();
                duplicate.position(duplicate.position() + 4);
                long j2 = ((long) duplicate.getInt()) & 0xffffffffL;
                duplicate.position(duplicate.position() + 4);
                // 'meta' table tag
                if (1835365473 == i3) {
                    j = j2;
                    break;
                } else {
                    i2++;
                }
            }
            if (j != -1) {
                // This moves to the absolute offset j found above.
                duplicate.position(duplicate.position() + ((int) (j - ((long) duplicate.position()))));
                duplicate.position(duplicate.position() + 12);
                // The entry count is unsigned, so a large count is still treated as positive.
                long i4 = ((long) duplicate.getInt()) & 0xffffffffL;
                for (int i5 = 0; i5 < i4; i5++) {
                    int i6 = duplicate.getInt();
                    long j3 = ((long) duplicate.getInt()) & 0xffffffffL;
                    duplicate.getInt();
                    // 'Emji' or 'emji' data tag
                    if (1164798569 == i6 || 1701669481 == i6) {
                        // The data offset j3 is relative to the start of that table.
                        duplicate.position((int) (j3 + j));
                        we0 metadata = new we0();
                        // From this point, values are read as little-endian. The returned object
                        // keeps this buffer.
                        duplicate.order(ByteOrder.LITTLE_ENDIAN);
                        int i7 = duplicate.getInt(duplicate.position());
                        int position = duplicate.position() + i7;
                        metadata.a = position;
                        metadata.d = duplicate;
                        metadata.b = position - duplicate.getInt(position);
                        metadata.c = ((ByteBuffer) metadata.d).getShort(metadata.b);
                        return metadata;
                    }
                }
            }
            throw new IOException("Cannot read metadata.");
        }
        throw new IOException("Cannot read metadata.");
    }
}

// The metadata table found in the buffer: its position, vtable start and size, and the buffer.
final class we0 {
    int a;
    int b;
    int c;
    Object d;
}
