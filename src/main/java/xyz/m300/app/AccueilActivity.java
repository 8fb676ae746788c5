package xyz.m300.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import unnamed.ActivityLoadCoroutineKt;
import unnamed.ApiClient;
import unnamed.UpdateCheckCoroutineKt;

/** Accueil : le compte, et une tuile par écran (carte, comptage, scanner, avis d'absence). */
public final class AccueilActivity extends AppCompatActivity {

    public ApiClient api;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = new ApiClient(this);
        setContentView(R.layout.activity_accueil);

        findViewById(R.id.tuile_carte).setOnClickListener(v -> startActivity(new Intent(this, CarteActivity.class)));
        findViewById(R.id.tuile_comptage).setOnClickListener(v -> startActivity(new Intent(this, ComptageActivity.class)));
        findViewById(R.id.tuile_scanner).setOnClickListener(v -> startActivity(new Intent(this, ScannerActivity.class)));
        findViewById(R.id.tuile_avis).setOnClickListener(v -> startActivity(new Intent(this, AvisActivity.class)));

        // Nom du compte et tuile de comptage depuis /moi, puis vérification de mise à jour.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, (scope, continuation) -> ActivityLoadCoroutineKt.loadAccueilCount(this, continuation));
    }

    /** Propose la mise à jour quand une version plus récente que celle installée est publiée. */
    public static void checkForUpdate(AccueilActivity activity) {
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, (scope, continuation) -> UpdateCheckCoroutineKt.checkPublishedVersion(activity, continuation));
    }
}
