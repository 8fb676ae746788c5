// Stands in for the ML Kit document scanner (play-services-mlkit-document-scanner): the scanner's options.
package com.google.mlkit.vision.documentscanner;

/** Réglages du scanner : la version de remplacement n'en a pas ; elle rend ses pages en JPEG. */
public final class GmsDocumentScannerOptions {
    private GmsDocumentScannerOptions() {
    }

    public static final class Builder {
        public GmsDocumentScannerOptions build() {
            return new GmsDocumentScannerOptions();
        }
    }
}
