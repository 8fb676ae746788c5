package unnamed;

import android.view.View;
import android.widget.CheckBox;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import xyz.m300.app.ConnexionActivity;

/** Bouton « Se connecter avec Google » : lance la connexion si les CGU sont acceptées. */
public final class LoginClickListener implements View.OnClickListener {
    public final CheckBox accord;
    public final ConnexionActivity activity;

    public LoginClickListener(CheckBox accord, ConnexionActivity activity) {
        this.accord = accord;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (!accord.isChecked()) return;
        activity.setLoading(true);
        activity.messageView.setText("");
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, (scope, continuation) -> SignInContinuationKt.signIn(activity, continuation));
    }
}
