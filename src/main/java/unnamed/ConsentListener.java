package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import xyz.m300.app.ConnexionActivity;

/**
 * Case d'accord aux CGU : le bouton de connexion suit la case, et la version acceptée est retenue
 * (préférences « session », clé « cgu ») pour cocher la case à la prochaine ouverture.
 */
public final class ConsentListener implements CompoundButton.OnCheckedChangeListener {
    public final ConnexionActivity activity;

    public ConsentListener(ConnexionActivity activity, int kind) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        activity.loginButton.setEnabled(isChecked);
        SharedPreferences.Editor editor = activity.getSharedPreferences("session", Context.MODE_PRIVATE).edit();
        // Décocher retire l'accord.
        if (isChecked) editor.putString("cgu", "2026-10-01"); else editor.remove("cgu");
        editor.apply();
    }
}
