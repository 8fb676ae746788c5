package unnamed;

public abstract class AbstractRange extends AbstractSequence implements Range {

    public static final int INITIAL = 0;

    protected AbstractRange() {
        // This always passes 0, the same value as INITIAL.
        super(0);
    }
}
