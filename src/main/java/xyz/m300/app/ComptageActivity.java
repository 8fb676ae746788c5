package xyz.m300.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwnerKt;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import unnamed.ActivityLoadCoroutineKt;
import unnamed.ApiClient;
import unnamed.ApiException;
import unnamed.ComptageFlowCoroutineKt;
import unnamed.CountClickListener;

// Comptage des produits visibles sur une photo : choix de la photo et du mode,
// envoi, attente de l'analyse, puis résultats par agent ou par catégorie.

public final class ComptageActivity extends AppCompatActivity {

    // Valeur de départ des réglages de l'écran (aucun drapeau particulier).
    public static final int DEFAULT_FLAGS = 0;

    public ViewGroup zoneResultat;
    public View attente;
    public TextView texteAttente;
    public ApiClient api;

    // Mode envoyé au serveur : "simple", "armoire" ou "par_produit".
    public String mode = "simple";

    // Résultat affiché (null tant qu'aucun comptage n'est montré) et sa zone de détail.
    JSONObject resultatAffiche;
    TextView texteDetail;
    LinearLayout boutonsParties;

    // Choix d'une photo dans la galerie ; l'envoi part dès qu'une image est choisie.
    private final ActivityResultLauncher<String> photoLauncher = registerForActivityResult(
            new ActivityResultContracts.GetContent(), uri -> {
                // Null when the user backs out of the picker: nothing is sent.
                if (uri != null) {
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this),
                            EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                            (scope, continuation) -> ComptageFlowCoroutineKt.uploadComptage(this, uri, continuation));
                }
            });

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comptage);

        api = new ApiClient(this);
        zoneResultat = findViewById(R.id.zone_resultat);
        attente = findViewById(R.id.attente);
        texteAttente = findViewById(R.id.texte_attente);

        RadioGroup groupeMode = findViewById(R.id.groupe_mode);
        groupeMode.setOnCheckedChangeListener((groupe, id) -> {
            if (id == R.id.mode_armoire) mode = "armoire";
            else if (id == R.id.mode_par_produit) mode = "par_produit";
            else mode = "simple";
        });

        findViewById(R.id.bouton_photo).setOnClickListener(v -> photoLauncher.launch("image/*"));
        findViewById(R.id.bouton_historique).setOnClickListener(v ->
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this),
                        EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        (scope, continuation) -> ActivityLoadCoroutineKt.loadComptageHistory(this, continuation)));
    }

    // Les octets JPEG de la photo choisie. Une image déjà en JPEG part telle quelle ;
    // un autre format (PNG, WebP…) est décodé puis recompressé en JPEG.
    // Une photo illisible donne une ApiException sans statut HTTP (0), affichée comme les autres.
    public final byte[] readImage(Uri uri) throws ApiException {
        byte[] octets;
        try (InputStream input = getContentResolver().openInputStream(uri)) {
            if (input == null) throw new IOException(uri.toString());
            ByteArrayOutputStream sortie = new ByteArrayOutputStream();
            byte[] tampon = new byte[16384];
            for (int n; (n = input.read(tampon)) > 0; ) sortie.write(tampon, 0, n);
            octets = sortie.toByteArray();
        } catch (IOException | SecurityException e) {
            throw new ApiException(0, getString(R.string.comptage_photo_illisible), null);
        }
        // A JPEG file starts with the SOI marker FF D8.
        if (octets.length > 1 && (octets[0] & 0xFF) == 0xFF && (octets[1] & 0xFF) == 0xD8) return octets;
        Bitmap bitmap = BitmapFactory.decodeByteArray(octets, 0, octets.length);
        if (bitmap == null) return octets;
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    // Résultat d'un comptage qui vient de se terminer, avec la durée de l'analyse.
    public final void loadResults(JSONObject resultat, int secondes) {
        afficher(resultat, getString(R.string.comptage_duree, secondes));
    }

    // Résultat d'un comptage choisi dans l'historique.
    public final void showComptageResult(JSONObject comptage) {
        afficher(comptage.optJSONObject("resultat"), getString(R.string.comptage_du,
                comptage.optString("cree_le").replace('T', ' ')));
    }

    // Total, puis un bouton « Tous » et un bouton par agent (ou catégorie), puis le détail.
    private void afficher(JSONObject resultat, String entete) {
        zoneResultat.removeAllViews();
        resultatAffiche = resultat == null ? new JSONObject() : resultat;

        TextView total = new TextView(this);
        total.setTextSize(22);
        total.setTypeface(Typeface.DEFAULT_BOLD);
        total.setText(getString(R.string.comptage_total, resultatAffiche.optInt("total_visibles")));
        zoneResultat.addView(total);

        TextView sousTitre = new TextView(this);
        sousTitre.setText(entete);
        zoneResultat.addView(sousTitre);

        boutonsParties = new LinearLayout(this);
        boutonsParties.setOrientation(LinearLayout.VERTICAL);
        boutonsParties.addView(boutonPartie(getString(R.string.comptage_tous), null));
        JSONArray agents = resultatAffiche.optJSONArray("agents");
        for (int i = 0; agents != null && i < agents.length(); i++) {
            JSONObject agent = agents.optJSONObject(i);
            boutonsParties.addView(boutonPartie(
                    getString(R.string.comptage_partie, agent.optString("libelle"), agent.optInt("total")),
                    agent.optInt("id_agent")));
        }
        zoneResultat.addView(boutonsParties);

        texteDetail = new TextView(this);
        texteDetail.setTextSize(16);
        zoneResultat.addView(texteDetail);

        boutonsParties.getChildAt(0).setSelected(true);
        showResults(null);
    }

    private Button boutonPartie(String libelle, Integer idAgent) {
        Button bouton = new Button(this);
        bouton.setText(libelle);
        bouton.setAllCaps(false);
        // Before the part is shown, the chosen button becomes the only selected one.
        bouton.setOnClickListener(new CountClickListener(() -> {
            for (int i = 0; i < boutonsParties.getChildCount(); i++) {
                View autre = boutonsParties.getChildAt(i);
                autre.setSelected(autre == bouton);
            }
            return Unit.INSTANCE;
        }, this, idAgent));
        return bouton;
    }

    // Montre le détail d'un agent ou d'une catégorie ; null montre toutes les parties.
    public final void showResults(Integer idAgent) {
        int totalVisibles = resultatAffiche.optInt("total_visibles");
        JSONArray agents = resultatAffiche.optJSONArray("agents");
        StringBuilder detail = new StringBuilder();
        for (int i = 0; agents != null && i < agents.length(); i++) {
            JSONObject agent = agents.optJSONObject(i);
            if (idAgent != null && agent.optInt("id_agent") != idAgent) continue;
            int n = agent.optInt("total");
            if (detail.length() > 0) detail.append('\n');
            detail.append(getString(R.string.comptage_detail, agent.optString("libelle"), n,
                    totalVisibles == 0 ? 0 : Math.round(100f * n / totalVisibles)));
        }
        texteDetail.setText(detail.length() > 0 ? detail.toString() : getString(R.string.comptage_aucune_partie));
    }
}
