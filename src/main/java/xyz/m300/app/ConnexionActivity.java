/*
 * Decides at startup whether to show the sign-in screen. It exits when the integrity check fails,
 * and jumps to AccueilActivity when ApiClient already holds a token. Otherwise it shows the login
 * layout, ties the button's initial state to the terms checkbox, and wires the terms links and
 * login listener.
 */
package xyz.m300.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import unnamed.ApiClient;
import unnamed.ApkIntegrity;
import unnamed.ClickListener;
import unnamed.ConsentListener;
import unnamed.LoginClickListener;
import androidx.appcompat.app.AppCompatActivity;

public final class ConnexionActivity extends AppCompatActivity {

    public ApiClient authManager;
    public Button loginButton;
    public ProgressBar progressBar;
    public TextView messageView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The integrity check runs first, so a failing package never builds the client or the
        // layout.
        if (!ApkIntegrity.verify(this)) {
            Toast.makeText(this, R.string.apk_modifiee, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        authManager = new ApiClient(this);

        if (authManager.getToken() != null) {
            startActivity(new Intent(this, AccueilActivity.class));
            // finish() removes this screen from the back stack, so pressing back from
            // AccueilActivity does not return to login.
            finish();
            return;
        }

        setContentView(R.layout.activity_connexion);

        loginButton  = findViewById(R.id.bouton_google);
        progressBar  = findViewById(R.id.attente);
        messageView  = findViewById(R.id.message);

        CheckBox accord = (CheckBox) findViewById(R.id.accord_cgu);
        SharedPreferences prefs = getSharedPreferences("session", MODE_PRIVATE);
        String version = prefs.getString("cgu", null);
        // Only the exact stored terms version counts as consent; a missing (null) or different
        // value leaves the box unchecked and the button disabled.
        accord.setChecked("2026-10-01".equals(version));
        loginButton.setEnabled(accord.isChecked());
        accord.setOnCheckedChangeListener(new ConsentListener(this, 1));

        TextView resume = findViewById(R.id.resume_cgu);
        resume.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.lire_cgu).setOnClickListener(new ClickListener(this, 0));
        findViewById(R.id.lire_confidentialite).setOnClickListener(new ClickListener(this, 1));

        loginButton.setOnClickListener(new LoginClickListener(accord, this));
    }

    // Identifiant du téléphone (ANDROID_ID), « inconnu » s'il manque.
    public static final String getDeviceId(ConnexionActivity activity) {
        // ANDROID_ID can be null, so "inconnu" is returned instead of null.
        String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "inconnu";
    }

    public final void setLoading(boolean loading) {
        // setLoading(true) disables the button and shows the spinner, and setLoading(false) undoes
        // both.
        loginButton.setEnabled(!loading);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}
