package unnamed;

import android.content.DialogInterface;

import xyz.m300.app.CarteActivity;

/**
 * Bouton « acheter un pass » des dialogues de la carte : ouvre l'achat du pass hors de l'application.
 */
public final class ExpireClickListener implements DialogInterface.OnClickListener {
    public final CarteActivity activity;

    public ExpireClickListener(CarteActivity activity, int kind) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.launchTask();
    }
}
