package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.webkit.WebViewAssetLoader;

import java.io.ByteArrayInputStream;
import java.util.Collections;

import xyz.m300.app.AvisActivity;

/**
 * Sert les pages de l'appli (https://appassets.androidplatform.net/assets/…) depuis ses fichiers ;
 * les liens vers d'autres adresses s'ouvrent hors de l'appli, les autres chargements sont bloqués.
 */
public final class AssetWebViewClient extends WebViewClient {
    private static final String HOST = "appassets.androidplatform.net";
    private final WebViewAssetLoader assetLoader;
    private final AvisActivity activity;

    public AssetWebViewClient(WebViewAssetLoader assetLoader, AvisActivity activity) {
        this.assetLoader = assetLoader;
        this.activity = activity;
    }

    // Les formes de WebViewClient à WebResourceRequest passent la main à ces deux méthodes.
    @Override
    @SuppressWarnings("deprecation")
    public WebResourceResponse shouldInterceptRequest(WebView view, String address) {
        Uri url = Uri.parse(address);
        WebResourceResponse response = assetLoader.shouldInterceptRequest(url);
        if (response != null || !("http".equals(url.getScheme()) || "https".equals(url.getScheme()))) return response;
        // Rien n'est chargé d'un autre serveur dans la page.
        return new WebResourceResponse("text/plain", "utf-8", 403, "Forbidden", Collections.emptyMap(),
                new ByteArrayInputStream(new byte[0]));
    }

    /** false : la page reste dans le WebView ; true : ouverte ailleurs (navigateur, messagerie…) ou bloquée. */
    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String address) {
        Uri url = Uri.parse(address);
        if ("https".equals(url.getScheme()) && HOST.equals(url.getHost())) return false;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, url).addCategory(Intent.CATEGORY_BROWSABLE));
        } catch (ActivityNotFoundException e) {
            // Aucune appli pour cette adresse : la navigation est simplement bloquée.
        }
        return true;
    }
}
