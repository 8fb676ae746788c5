/*
 * Reads a big-endian table directory from a mapped buffer and looks for one tagged table. Inside
 * that table it looks for a data entry with one of two tags, and returns a MetadataList pointing
 * at the root of the little-endian data found there. A duplicate buffer is used, so the caller's
 * position and byte order stay unchanged. Any failure to find the table or the entry raises
 * IOException.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;

public abstract class ImageMetadataReader {
    public static MetadataList parseMetadata(MappedByteBuffer mappedByteBuffer) throws IOException {
        ByteBuffer duplicate = mappedByteBuffer.duplicate();
        duplicate.order(ByteOrder.BIG_ENDIAN);
        // The first 4 header bytes are skipped, then the table count is read as an unsigned 16-bit
        // value.
        duplicate.position(duplicate.position() + 4);
        int tableCount = duplicate.getShort() & 0xffff;
        // More than 100 tables is rejected outright.
        if (tableCount <= 100) {
            // Skips the rest of the 12-byte header, so table records start at offset 12.
            duplicate.position(duplicate.position() + 6);
            long metaOffset = -1;
            int tableIndex = 0;
            while (true) {
                if (tableIndex >= tableCount) {
                    break;
                }
                // Each record is 16 bytes: a tag, 4 skipped bytes, an unsigned 32-bit offset and 4
                // more skipped bytes. With 3 tables the records sit at 12, 28 and 44.
                int tableTag = duplicate.getInt();
                duplicate.position(duplicate.position() + 4);
                long tableOffset = duplicate.getInt() & 0xffffffffL;
                duplicate.position(duplicate.position() + 4);
                // 'meta' table tag
                if (1835365473 == tableTag) {
                    metaOffset = tableOffset;
                    break;
                } else {
                    tableIndex++;
                }
            }
            // -1 means no record carried the wanted tag, so the exception below is thrown.
            if (metaOffset != -1) {
                // This moves to the absolute offset of the meta table found above.
                duplicate.position(duplicate.position() + ((int) (metaOffset - duplicate.position())));
                // The first 12 bytes of the table are skipped before reading the entry count.
                duplicate.position(duplicate.position() + 12);
                long entryCount = duplicate.getInt() & 0xffffffffL;
                for (int entryIndex = 0; entryIndex < entryCount; entryIndex++) {
                    // Each entry is 12 bytes: a tag, an unsigned data offset and a third int that
                    // is read and ignored.
                    int entryTag = duplicate.getInt();
                    long dataOffset = duplicate.getInt() & 0xffffffffL;
                    duplicate.getInt();
                    // 'Emji' or 'emji' data tag
                    if (1164798569 == entryTag || 1701669481 == entryTag) {
                        // The data offset is relative to the start of that table.
                        duplicate.position((int) (dataOffset + metaOffset));
                        MetadataList metadata = new MetadataList();
                        // From here on the data is read little-endian.
                        duplicate.order(ByteOrder.LITTLE_ENDIAN);
                        // The int at the data start is an offset from that same position to the
                        // root object.
                        int rootOffset = duplicate.getInt(duplicate.position());
                        int position = duplicate.position() + rootOffset;
                        metadata.position = position;
                        metadata.buffer = duplicate;
                        // The root holds a signed offset back to its vtable, so the vtable starts
                        // at position minus that value; the vtable's first short gives its size.
                        metadata.vtableStart = position - duplicate.getInt(position);
                        metadata.vtableSize = metadata.buffer.getShort(metadata.vtableStart);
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
final class MetadataList {
    int position;
    int vtableStart;
    int vtableSize;
    ByteBuffer buffer;
}
