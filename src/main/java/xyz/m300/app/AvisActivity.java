package xyz.m300.app;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AssetWebViewClient;
import unnamed.AvisApiHandler;
import unnamed.AvisBridge;
import unnamed.AvisResultCallback;
import unnamed.AvisWebChromeClient;
import unnamed.BackPressedCallback;
import unnamed.h3;
import unnamed.j3;
import unnamed.k21;
import unnamed.k5;
import unnamed.l21;
import unnamed.pj0;
import unnamed.v90;

// Affiche les avis dans un WebView, avec un pont JavaScript vers l'appli.
// On ne charge que les pages incluses dans l'appli.

public final class AvisActivity extends k5 {

    /**
     * Stays null when onCreate finishes early for lack of a session, which is why onDestroy checks
     * it.
     */
    public WebView webView;
    
    // Pont entre la page web et l'appli.
    public AvisApiHandler bridge;

    // Envoi d'un fichier demandé par la page.
    public ValueCallback filePathCallback;
    public final j3 fileChooserLauncher = m(new AvisResultCallback(this, 0), new h3(5));

    public Uri pendingUri;
    public final j3 permissionLauncher = m(new AvisResultCallback(this, 1), new h3(0));

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pas connecté : on ferme.
        SharedPreferences prefs = getSharedPreferences("session", MODE_PRIVATE);
        String jeton = prefs.getString("jeton", null);
        // Without a stored "jeton" the activity closes before any bridge or WebView is created.
        if (jeton == null) { finish(); return; }
        bridge = new AvisApiHandler(this);
        webView = new WebView(this);
        
        webView.setFitsSystemWindows(true);
        setContentView(webView);

        // Les pages servies sur l'hôte interne : les fichiers de l'appli sous /assets/.
        List<pj0> handlers = new ArrayList<>();
        k21 assets = new k21(this);
        // Only paths under /assets/ on the internal host are served from the app's files. Each
        // pair becomes one path handler in config.b.
        handlers.add(new pj0("/assets/", assets));
        List<l21> pathHandlers = new ArrayList<>();
        for (pj0 e : handlers) pathHandlers.add(new l21((String) e.a, (k21) e.b));
        v90 config = new v90();
        config.b = pathHandlers;

        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);   // stockage local
        s.setAllowFileAccess(false);    // pas d'accès aux fichiers du téléphone
        s.setAllowContentAccess(true);  // accès aux content://

    
        // The page's scripts reach the bridge by the name "AvisAbsenceAndroid", so renaming it
        // breaks them. It is added before loadUrl so it exists on the first page load.
        webView.addJavascriptInterface(new AvisBridge(this), "AvisAbsenceAndroid");

        webView.setWebViewClient(new AssetWebViewClient(config, this));
        webView.setWebChromeClient(new AvisWebChromeClient(this));

        // Gestion du bouton retour.
        i().a(this, new BackPressedCallback(this));

        // Host and /assets/ prefix must match the handler registered above, or the page is not
        // served from the app.
        webView.loadUrl("https://appassets.androidplatform.net/assets/avis/index.html");
    }

    @Override
    public final void onDestroy() {
        // Null when the activity closed before creating it.
        if (webView != null) webView.destroy();
        super.onDestroy();
    }
}
