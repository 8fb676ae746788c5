package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import xyz.m300.app.AvisActivity;

/**
 * Résultats rendus à l'écran des avis : 0 = fichier(s) choisi(s) pour la page (ou photo prise),
 * 1 = réponse à la demande d'accès à l'appareil photo.
 */
@SuppressWarnings("rawtypes")
public final class AvisResultCallback implements ActivityResultCallback {
    private final AvisActivity activity;
    private final int kind;

    public AvisResultCallback(AvisActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onActivityResult(Object result) {
        if (kind == 0) {
            ActivityResult chosen = (ActivityResult) result;
            Intent data = chosen.getData();
            Uri[] uris = null;
            if (chosen.getResultCode() == Activity.RESULT_OK) {
                ClipData clip = data != null ? data.getClipData() : null;
                if (clip != null) {
                    uris = new Uri[clip.getItemCount()];
                    for (int i = 0; i < uris.length; i++) uris[i] = clip.getItemAt(i).getUri();
                } else if (data != null && data.getData() != null) {
                    uris = new Uri[] {data.getData()};
                } else if (activity.pendingUri != null) {
                    // La photo prise par l'appareil est écrite à l'adresse donnée au départ.
                    uris = new Uri[] {activity.pendingUri};
                }
            }
            activity.pendingUri = null;
            answer(uris);
        } else if (Boolean.TRUE.equals(result) && activity.pendingUri != null) {
            // Accès accordé : on prend la photo demandée par la page.
            Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, activity.pendingUri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.fileChooserLauncher.launch(capture);
        } else {
            // Accès refusé : la page reçoit « aucun fichier ».
            activity.pendingUri = null;
            answer(null);
        }
    }

    @SuppressWarnings("unchecked")
    private void answer(Uri[] uris) {
        if (activity.filePathCallback != null) activity.filePathCallback.onReceiveValue(uris);
        activity.filePathCallback = null;
    }
}
