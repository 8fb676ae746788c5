// Stands in for pdfbox-android (com.tom_roush:pdfbox-android): PDFBoxResourceLoader, handing on to org.apache.pdfbox.
package com.tom_roush.pdfbox.android;

import android.content.Context;

/** Prépare PDFBox pour l'appli ; sur cette machine, org.apache.pdfbox lit ses ressources dans son propre jar. */
public final class PDFBoxResourceLoader {
    private static Context context;

    private PDFBoxResourceLoader() { }

    public static void init(Context context) {
        PDFBoxResourceLoader.context = context.getApplicationContext();
    }
}
