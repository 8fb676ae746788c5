package unnamed;

import android.Manifest;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import java.io.File;

import xyz.m300.app.AvisActivity;

/** Choix de fichier demandé par la page (champ <input type="file">), ou photo si la page la demande. */
public final class AvisWebChromeClient extends WebChromeClient {
    private final AvisActivity activity;

    public AvisWebChromeClient(AvisActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // Une demande restée sans réponse est close avant d'en ouvrir une autre.
        if (activity.filePathCallback != null) activity.filePathCallback.onReceiveValue(null);
        activity.filePathCallback = filePathCallback;
        if (fileChooserParams.isCaptureEnabled()) {
            // Photo (capture) : l'appareil photo écrit dans le cache de l'appli, après accord de l'accès.
            File photo = new File(activity.getCacheDir(), "avis/photo_" + System.currentTimeMillis() + ".jpg");
            photo.getParentFile().mkdirs();
            activity.pendingUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fichiers", photo);
            activity.permissionLauncher.launch(Manifest.permission.CAMERA);
        } else {
            activity.fileChooserLauncher.launch(fileChooserParams.createIntent());
        }
        return true;
    }
}
