// Stands in for the ML Kit document scanner (play-services-mlkit-document-scanner): its scan screen, the camera.
package com.google.mlkit.vision.documentscanner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.DocumentScanningResult;

/**
 * « Scanne » en dessinant pageCount pages simples (fond blanc, titre, lignes de texte) en JPEG dans
 * le cache, puis rend leurs Uri dans un DocumentScanningResult, comme le vrai scanner.
 * pageCount se règle avant le scan (test, commande de lancement) ; 0 = l'utilisateur annule.
 */
public final class DocumentScanActivity extends Activity {
    public static int pageCount = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (pageCount <= 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        File dir = new File(getCacheDir(), "scanner_pages");
        dir.mkdirs();
        ArrayList<Uri> uris = new ArrayList<>();
        try {
            for (int i = 1; i <= pageCount; i++) {
                File file = new File(dir, "scan_" + System.nanoTime() + "_" + i + ".jpg");
                renderPage(i, file);
                uris.add(Uri.fromFile(file));
            }
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        DocumentScanningResult result = DocumentScanningResult.create(uris, null, null, 0);
        setResult(RESULT_OK, new Intent().putExtra(GmsDocumentScanningResult.EXTRA_RESULT, result));
        finish();
    }

    // Une page A4 (portrait) de 620 x 877 px : un titre et des lignes grises.
    private static void renderPage(int number, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(620, 877, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(40);
        canvas.drawText("Page scannée " + number, 60, 100, paint);
        paint.setColor(Color.GRAY);
        for (int y = 180; y < 820; y += 40) {
            canvas.drawRect(60, y, 560, y + 12, paint);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        bitmap.recycle();
    }
}
