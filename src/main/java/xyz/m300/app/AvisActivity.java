package xyz.m300.app;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.webkit.WebViewAssetLoader;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiGateway;
import unnamed.AssetWebViewClient;
import unnamed.AvisBridge;
import unnamed.AvisResultCallback;
import unnamed.AvisWebChromeClient;
import unnamed.BackPressedCallback;

// Affiche les avis dans un WebView, avec un pont JavaScript vers l'appli.
// On ne charge que les pages incluses dans l'appli.

public final class AvisActivity extends AppCompatActivity {

    /**
     * Stays null when onCreate finishes early for lack of a session, which is why onDestroy checks
     * it.
     */
    public WebView webView;
    
    // Pont entre la page web et l'appli.
    public ApiGateway bridge;

    // Envoi d'un fichier demandé par la page.
    public ValueCallback filePathCallback;
    public final ActivityResultLauncher fileChooserLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new AvisResultCallback(this, 0));

    public Uri pendingUri;
    public final ActivityResultLauncher permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new AvisResultCallback(this, 1));

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pas connecté : on ferme.
        SharedPreferences prefs = getSharedPreferences("session", MODE_PRIVATE);
        String jeton = prefs.getString("jeton", null);
        // Without a stored "jeton" the activity closes before any bridge or WebView is created.
        if (jeton == null) { finish(); return; }
        bridge = new ApiGateway(this);
        webView = new WebView(this);
        
        webView.setFitsSystemWindows(true);
        setContentView(webView);

        // Les pages servies sur l'hôte interne : les fichiers de l'appli sous /assets/.
        List<Pair<String, WebViewAssetLoader.PathHandler>> handlers = new ArrayList<>();
        WebViewAssetLoader.AssetsPathHandler assets = new WebViewAssetLoader.AssetsPathHandler(this);
        // Only paths under /assets/ on the internal host are served from the app's files. Each
        // pair becomes one path handler of config.
        handlers.add(new Pair<>("/assets/", assets));
        WebViewAssetLoader.Builder pathHandlers = new WebViewAssetLoader.Builder();
        for (Pair<String, WebViewAssetLoader.PathHandler> e : handlers) pathHandlers.addPathHandler(e.first, e.second);
        WebViewAssetLoader config = pathHandlers.build();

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
        getOnBackPressedDispatcher().addCallback(this, new BackPressedCallback(this));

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
