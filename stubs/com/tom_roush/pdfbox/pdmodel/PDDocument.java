// Stands in for pdfbox-android (com.tom_roush:pdfbox-android): PDDocument, handing on to org.apache.pdfbox 3.
package com.tom_roush.pdfbox.pdmodel;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDPageTree;

/** Un document PDF ouvert : ses pages, son enregistrement, sa fermeture. */
public final class PDDocument implements Closeable {
    final org.apache.pdfbox.pdmodel.PDDocument document;

    private PDDocument(org.apache.pdfbox.pdmodel.PDDocument document) {
        this.document = document;
    }

    /** Ouvre un PDF depuis ses octets. */
    public static PDDocument load(byte[] input) throws IOException {
        return new PDDocument(Loader.loadPDF(input));
    }

    public PDPageTree getPages() {
        return document.getPages();
    }

    /** Le document de org.apache.pdfbox sous-jacent. */
    public org.apache.pdfbox.pdmodel.PDDocument getDocument() {
        return document;
    }

    public void save(OutputStream output) throws IOException {
        document.save(output);
    }

    @Override
    public void close() throws IOException {
        document.close();
    }
}
