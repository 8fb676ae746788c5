// Stands in for the ML Kit document scanner (play-services-mlkit-document-scanner): the entry point.
package com.google.mlkit.vision.documentscanner;

public final class GmsDocumentScanning {
    private GmsDocumentScanning() {
    }

    public static GmsDocumentScanner getClient(GmsDocumentScannerOptions options) {
        return new GmsDocumentScanner();
    }
}
