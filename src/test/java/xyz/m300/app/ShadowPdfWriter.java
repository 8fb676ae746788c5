package xyz.m300.app;

import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric has no native PDF writer behind android.graphics.pdf.PdfDocument: this shadow of its native calls
 * writes, with pdfbox, a real PDF with one page per page the app started, at its size (blank: Robolectric's
 * canvas draws no pixels). For tests and runs of the scanner's "share as PDF".
 */
@Implements(PdfDocument.class)
public class ShadowPdfWriter {
    private static final List<PDRectangle> sizes = new ArrayList<>();
    private static final List<Canvas> canvases = new ArrayList<>();

    @Implementation
    protected long nativeCreateDocument() {
        sizes.clear();
        canvases.clear();
        return 1;
    }

    @Implementation
    protected static long nativeStartPage(long doc, int width, int height, int l, int t, int r, int b) {
        sizes.add(new PDRectangle(width, height));
        canvases.add(new Canvas()); // a canvas handle Robolectric knows, released by the page
        return canvases.get(canvases.size() - 1).getNativeCanvasWrapper();
    }

    @Implementation
    protected void nativeFinishPage(long page) {}

    @Implementation
    protected void nativeWriteTo(long doc, OutputStream out, byte[] chunk) throws Exception {
        try (PDDocument pdf = new PDDocument()) {
            for (PDRectangle size : sizes) pdf.addPage(new PDPage(size));
            pdf.save(out);
        }
    }

    @Implementation
    protected void nativeClose(long doc) {}
}
