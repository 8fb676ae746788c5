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
