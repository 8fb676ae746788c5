// Stands in for pdfbox-android (com.tom_roush:pdfbox-android): PDPageContentStream, handing on to org.apache.pdfbox 3.
package com.tom_roush.pdfbox.pdmodel;

import java.io.Closeable;
import java.io.IOException;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/** Flux de dessin sur une page, ajouté après le contenu existant de la page. */
public final class PDPageContentStream implements Closeable {

    /** Où va le nouveau contenu par rapport à celui de la page. */
    public enum AppendMode { APPEND }

    private final org.apache.pdfbox.pdmodel.PDPageContentStream stream;

    public PDPageContentStream(PDDocument document, PDPage page, AppendMode appendContent, boolean compress,
                               boolean resetContext) throws IOException {
        stream = new org.apache.pdfbox.pdmodel.PDPageContentStream(document.document, page,
                org.apache.pdfbox.pdmodel.PDPageContentStream.AppendMode.valueOf(appendContent.name()), compress, resetContext);
    }

    /** Dessine l'image dans le rectangle (x, y, largeur, hauteur), en points depuis le bas à gauche. */
    public void drawImage(PDImageXObject image, float x, float y, float width, float height) throws IOException {
        stream.drawImage(image, x, y, width, height);
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }
}
