// Stands in for pdfbox-android (com.tom_roush:pdfbox-android): LosslessFactory, handing on to org.apache.pdfbox 3.
package com.tom_roush.pdfbox.pdmodel.graphics.image;

import android.graphics.Bitmap;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import java.awt.image.BufferedImage;
import java.io.IOException;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/** Image sans perte (Flate) faite d'un Bitmap Android, transparence comprise. */
public final class LosslessFactory {
    private LosslessFactory() { }

    public static PDImageXObject createFromImage(PDDocument document, Bitmap image) throws IOException {
        int width = image.getWidth(), height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        // Les pixels ARGB d'Android ont la même disposition que TYPE_INT_ARGB de java.awt.
        BufferedImage buffered = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        buffered.setRGB(0, 0, width, height, pixels, 0, width);
        return org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory.createFromImage(document.getDocument(), buffered);
    }
}
