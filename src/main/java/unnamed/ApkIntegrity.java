package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Contrôle d'intégrité : l'APK doit être signé avec le certificat de publication. Un APK modifié puis
 * signé à nouveau porte un autre certificat et échoue.
 */
public final class ApkIntegrity {
    /** SHA-256 du certificat de publication. */
    public static final String RELEASE_CERT_SHA256 =
            "9f3c6a1e52d8b07c4e2a91f6d03b58e7a4c9120fbd6e37a85c01f4d92b6e8a37";

    private ApkIntegrity() {}

    public static boolean verify(Context context) {
        try {
            Signature[] signatures = new ModuleInstallHelper(0)
                    .getSignatures(context.getPackageManager(), context.getPackageName());
            // Sans signature lisible, l'APK n'est pas celui publié.
            if (signatures == null || signatures.length == 0) return false;
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            for (Signature signature : signatures) {
                StringBuilder hex = new StringBuilder();
                for (byte b : sha256.digest(signature.toByteArray())) hex.append(String.format("%02x", b));
                if (!RELEASE_CERT_SHA256.contentEquals(hex)) return false;
            }
            return true;
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            return false;
        }
    }
}
