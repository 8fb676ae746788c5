package unnamed;

import androidx.activity.OnBackPressedCallback;

import xyz.m300.app.AvisActivity;

/** Touche retour de l'écran des avis : page précédente du WebView, sinon fermeture de l'écran. */
public final class BackPressedCallback extends OnBackPressedCallback {
    private final AvisActivity activity;

    public BackPressedCallback(AvisActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        if (activity.webView != null && activity.webView.canGoBack()) activity.webView.goBack();
        else activity.finish();
    }
}
