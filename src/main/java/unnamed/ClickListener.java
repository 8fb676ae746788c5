/*
 * Opens a dialog with one of two fixed texts when a view on the login screen is clicked. The kind
 * given at construction picks the title and message.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import xyz.m300.app.ConnexionActivity;
import xyz.m300.app.R;

/** Liens de l'écran de connexion : 0 ouvre les conditions générales d'utilisation, 1 la politique de confidentialité. */
public final class ClickListener implements View.OnClickListener {
    public final ConnexionActivity activity;
    /**
     * 0 picks the terms of use. Any other value picks the privacy policy, since both lookups test
     * only kind == 0.
     */
    public final int kind;

    public ClickListener(ConnexionActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // A new dialog is built on each click. The OK button has no listener, so it only closes
        // the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(kind == 0 ? R.string.cgu_titre : R.string.confidentialite_titre)
                .setMessage(kind == 0 ? R.string.cgu_texte : R.string.confidentialite_texte)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
