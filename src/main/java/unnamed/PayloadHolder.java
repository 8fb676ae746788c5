package unnamed;

public final class PayloadHolder extends ValueHolder {
    /**
     * Public and mutable; it stays null until someone assigns it.
     */
    public byte[] payload;

    public PayloadHolder(Object obj) {
        super(obj);
    }
}
