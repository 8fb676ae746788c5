package unnamed;

/**
 * Holds bytes under a tag; bytes come from ByteArrayUtil.copy of data.
 */
public final class ByteArrayWrapper extends TaggedElement {
    public final byte[] bytes;

    public ByteArrayWrapper(TagConstants tagConstants, byte[] data) {
        super(tagConstants);
        this.bytes = ByteArrayUtil.copy(data);
    }
}

// The base of tagged elements: keeps the tag it was made with.
class TaggedElement {
    final TagConstants tag;

    TaggedElement(TagConstants tag) {
        this.tag = tag;
    }
}

// The tags an element can carry.
class TagConstants {
}

final class ByteArrayUtil {
    // A copy of the bytes, or null for null.
    static byte[] copy(byte[] data) {
        return data == null ? null : data.clone();
    }
}
