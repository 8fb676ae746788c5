package unnamed;

public final class PayloadHolder extends PayloadBase {
    /**
     * Public and mutable; it stays null until someone assigns it.
     */
    public byte[] payload;

    public PayloadHolder(Object obj) {
        super(obj);
    }
}

// The base of PayloadHolder: keeps the object it was made for.
class PayloadBase {
    final Object owner;

    PayloadBase(Object owner) {
        this.owner = owner;
    }
}
