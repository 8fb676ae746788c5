package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButtonToggleGroup;


import xyz.m300.app.CarteActivity;
import xyz.m300.app.R;

/**
 * Ecouteurs changeant l'état de la carte en fonction d'un sélecteur de boutons.
 *
 * Utilisé pour le mode d'action, le mode rapide et le type de marqueur.
 */
public final class CarteModeListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {
    /** Le sélecteur servi par cet écouteur (0 : édition, 1 : rapide, autre : type de marqueur). */
    public final int mode;
    public final CarteActivity activity;

    public CarteModeListener(final CarteActivity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * Applique le bouton sélectionné au réglage correspondant de la carte.
     */
    @Override
    public final void onButtonChecked(final MaterialButtonToggleGroup groupe, final int idBouton, final boolean estSelectionne) {
        // Only a newly selected button acts; deselection events are ignored in every mode.
        switch (mode) {
            case 0: {
                if (estSelectionne) {
                    final boolean editionGps = idBouton == R.id.bouton_edition;
                    // While the account status is "expire", editing is not enabled: gpsAvailable stays
                    // unchanged, bouton_consultation is passed to the group, and a dialog offers
                    // to buy a pass.
                    if (editionGps && activity.zoneInfo != null
                            && "expire".equals(activity.zoneInfo.status)) {
                        final MaterialButtonToggleGroup groupeMode = activity.groupeMode;
                        groupeMode.check(R.id.bouton_consultation);
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.expire_titre)
                                .setMessage(R.string.expire_texte)
                                .setPositiveButton(R.string.acheter_pass, new ExpireClickListener(activity, 2))
                                .setNegativeButton(R.string.fermer, null)
                                .show();
                    } else {
                        activity.gpsAvailable = editionGps;
                        activity.ligneEdition.setVisibility(editionGps ? View.VISIBLE : View.GONE);
                        // Leaving edit mode clears the cursor before the GPS button is refreshed.
                        if (!activity.gpsAvailable) {
                            activity.resetCursor();
                        }
                        activity.updateGpsButton();
                    }
                }
                break;
            }

            case 1: {
                if (estSelectionne) {
                    activity.fastGps = idBouton == R.id.bouton_rapide;
                    // Entering fast mode also clears the cursor before the refresh.
                    if (activity.fastGps) {
                        activity.resetCursor();
                    }
                    activity.updateGpsButton();
                }
                break;
            }

            default: {
                if (estSelectionne) {
                    // Any button other than bouton_en_cours selects "existante". The icon changes
                    // only when a cursor marker already exists.
                    final String type = idBouton == R.id.bouton_en_cours ? "en_cours" : "existante";
                    activity.pointType = type;
                    if (activity.cursorMarker != null) {
                        activity.cursorMarker.setIcon(CarteActivity.typeIcon(type));
                    }
                }
                break;
            }
        }
    }
}
