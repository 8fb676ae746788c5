// Stands in for the ML Kit document scanner (play-services-mlkit-document-scanner): reading a scan result.
package com.google.mlkit.vision.documentscanner;

import android.content.Intent;

import unnamed.DocumentScanningResult;

/** Le résultat d'un scan est le DocumentScanningResult du projet, rangé dans l'Intent de retour. */
public final class GmsDocumentScanningResult {
    static final String EXTRA_RESULT = "extra_scanning_result";

    private GmsDocumentScanningResult() {
    }

    public static DocumentScanningResult fromActivityResultIntent(Intent intent) {
        return intent == null ? null : (DocumentScanningResult) intent.getParcelableExtra(EXTRA_RESULT);
    }
}
