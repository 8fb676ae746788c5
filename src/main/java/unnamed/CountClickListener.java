/*
 * A click listener that first runs a supplied callback and then has the ComptageActivity show
 * results for one agent id.
 */
package unnamed;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import xyz.m300.app.ComptageActivity;

public final class CountClickListener implements View.OnClickListener {
    public final ComptageActivity activity;
    public final Function0<Unit> callback;
    public final Integer idAgent;

    public CountClickListener(Function0<Unit> callback, ComptageActivity activity, Integer idAgent) {
        this.callback = callback;
        this.activity = activity;
        this.idAgent = idAgent;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = ComptageActivity.DEFAULT_FLAGS;
        // The callback runs before showResults, so any state it changes is already in place when
        // the results are shown; idAgent is passed on unchanged, even when null.
        this.callback.invoke();
        this.activity.showResults(this.idAgent);
    }
}
