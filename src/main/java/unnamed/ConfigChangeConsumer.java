package unnamed;

public final class ConfigChangeConsumer implements ValueConsumer {
    public final int type;
    public final FragmentHostActivity host;

    public ConfigChangeConsumer(FragmentHostActivity host, int type) {
        this.type = type;
        this.host = host;
    }

    /**
     * Both types ignore obj and only tell the host's controller that something changed.
     */
    @Override // unnamed.ValueConsumer
    public final void accept(Object obj) {
        // type 0 receives a Configuration, the other type an Intent
        switch (this.type) {
            case 0:
                this.host.controller.notifyChanged();
                break;
            default:
                this.host.controller.notifyChanged();
                break;
        }
    }
}
