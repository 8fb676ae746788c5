package xyz.m300.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.CacheFileFilter;
import unnamed.PageClickListener;
import unnamed.PageComparator;
import unnamed.PageLongClickListener;
import unnamed.ScanResultCallback;
import unnamed.ScannerDirectoryInitializer;
import unnamed.SynchronizedLazy;

// Liste des pages scannées, affichées en vignettes numérotées.

public final class ScannerActivity extends AppCompatActivity {

    public LinearLayout pagesZone;
    public TextView texteEtat;

    // Dossier des pages, créé à la première utilisation.
    public final SynchronizedLazy pagesDirectory = new SynchronizedLazy(
            new ScannerDirectoryInitializer(this, 5));

    // Retour de l'écran de scan, traité par ScanResultCallback.
    public final ActivityResultLauncher<IntentSenderRequest> scanLauncher = registerForActivityResult(
            new ActivityResultContracts.StartIntentSenderForResult(), new ScanResultCallback(this));

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);

        pagesZone = findViewById(R.id.zone_pages);
        texteEtat = findViewById(R.id.texte_pages);

        findViewById(R.id.bouton_scanner).setOnClickListener(new PageClickListener(this, 0));
        findViewById(R.id.bouton_partager_pdf).setOnClickListener(new PageClickListener(this, 1));
        findViewById(R.id.bouton_nouveau).setOnClickListener(new PageClickListener(this, 2));

        refreshPages();
    }

    // Le numéro est donné par l'ordre dans la liste (1, 2, 3, …), pas par le nom
    // du fichier.
    // Redessine la liste des pages : une vignette par page, avec son numéro.
    public final void refreshPages() {
        // Reread from disk on every refresh, so the list matches the files present.
        List<File> pages = listPages();

        // Old rows are cleared first, or every refresh would add duplicates.
        pagesZone.removeAllViews();
        texteEtat.setText(pages.isEmpty()
                ? getString(R.string.scan_aucune_page)
                : getString(R.string.scan_n_pages, pages.size()));
        ((TextView) findViewById(R.id.bouton_scanner)).setText(
                pages.isEmpty() ? R.string.scan_scanner : R.string.scan_ajouter);
        // A PDF can only be shared once at least one page exists.
        findViewById(R.id.bouton_partager_pdf).setEnabled(!pages.isEmpty());

        // Converts dp to pixels. With density 2.0, the 70 × 96 dp thumbnail is 140 × 192 px.
        float dp = getResources().getDisplayMetrics().density;
        for (int i = 0; i < pages.size(); i++) {
            File page = (File) pages.get(i);
            // On réduit l'image en chargeant (inSampleSize = 8) : on n'a besoin que
            // d'une vignette, donc charger la photo entière pleine résolution pour
            // l'afficher serait du gâchis de mémoire.
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Each side is divided by 8. A 4000 × 3000 photo decodes to about 500 × 375, which is
            // 1/64 of the pixels.
            options.inSampleSize = 8;
            // Null when the file cannot be decoded. The row then shows only the grey background.
            Bitmap bitmap = BitmapFactory.decodeFile(page.getPath(), options);

            LinearLayout ligne = new LinearLayout(this);
            ligne.setOrientation(LinearLayout.HORIZONTAL);
            int pad = (int) (6 * dp);
            ligne.setPadding(0, pad, 0, pad);

            // Vignette de la page.
            ImageView vignette = new ImageView(this);
            vignette.setLayoutParams(new LinearLayout.LayoutParams(
                    (int) (70 * dp), (int) (96 * dp)));
            vignette.setScaleType(ImageView.ScaleType.FIT_CENTER);
            vignette.setBackgroundColor(Color.rgb(230, 230, 230));
            vignette.setImageBitmap(bitmap);
            ligne.addView(vignette);

            // Numéro de page, à côté de la vignette.
            TextView numero = new TextView(this);
            // Numbering starts at 1, while i starts at 0.
            numero.setText(getString(R.string.scan_page, i + 1));
            numero.setTextSize(16);
            numero.setPadding((int) (14 * dp), (int) (30 * dp), 0, 0);
            ligne.addView(numero);

            // The listener gets this row's position and file.
            ligne.setOnLongClickListener(new PageLongClickListener(this, i, page));

            pagesZone.addView(ligne);
        }

    }

    // Les fichiers des pages, triés par PageComparator.
    public final List<File> listPages() {
        File[] pagesArray = ((File) pagesDirectory.getValue()).listFiles(
                new CacheFileFilter(2));
        // listFiles returns null if the folder is missing or unreadable. An empty list then shows
        // the no-page state.
        if (pagesArray == null) return Collections.emptyList();
        Arrays.sort(pagesArray, new PageComparator(8));
        // Fixed-size list backed by the sorted array. Adding or removing throws.
        return Arrays.asList(pagesArray);
    }
}
