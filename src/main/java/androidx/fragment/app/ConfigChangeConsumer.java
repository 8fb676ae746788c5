/*
 * Marks the host activity's fragment state as not saved whenever a configuration or intent
 * callback arrives, with the branch chosen by the type fixed at construction.
 */
package androidx.fragment.app;

import androidx.core.util.Consumer;

public final class ConfigChangeConsumer implements Consumer {
    public final int type;
    public final FragmentActivity host;

    public ConfigChangeConsumer(FragmentActivity host, int type) {
        this.type = type;
        this.host = host;
    }

    @Override // androidx.core.util.Consumer
    public final void accept(Object obj) {
        // type 0 receives a Configuration, the other type an Intent
        switch (this.type) {
            case 0:
                this.host.mFragments.noteStateNotSaved();
                break;
            default:
                this.host.mFragments.noteStateNotSaved();
                break;
        }
    }
}
