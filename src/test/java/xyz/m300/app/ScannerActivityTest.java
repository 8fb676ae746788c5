/*
 * Robolectric tests of ScannerActivity, with ShadowPdfWriter standing behind PdfDocument so that
 * sharing yields a PDF that pdfbox can read back. setUp builds a fresh screen for each test. Pages
 * reach the pages folder in one of two ways. Either scan() drives the real path (click,
 * IntentSender request, DocumentScanActivity result dispatched back by request code), or page()
 * writes JPEG files straight into filesDir/pages and refreshPages() makes the screen reread them.
 * Checks go through listPages(), the texts and enabled state of the views, the rows in zone_pages,
 * the started chooser intent and the latest toast.
 */
package xyz.m300.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.mlkit.vision.documentscanner.DocumentScanActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Scanner screen: scan, list, PDF, new document, long press, then the rules. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfWriter.class)
public class ScannerActivityTest {
    /**
     * The screen under test, rebuilt by setUp before every test.
     */
    private ScannerActivity activity;

    @Before
    public void setUp() {
        // FileProvider keeps the first test's cache folder in a static map; each test has its own folder.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // pageCount is static, so it is reset here; otherwise a count left by an earlier test
        // would carry over.
        DocumentScanActivity.pageCount = 2;
        // setup() takes the activity through create, start and resume, so its views and listeners
        // exist before any click.
        activity = Robolectric.buildActivity(ScannerActivity.class).setup().get();
    }

    /** Clicks "scan", runs the scanner stand-in the IntentSender opens and hands its result back to the screen. */
    private void scan(int pages) throws Exception {
        DocumentScanActivity.pageCount = pages;
        // The count before the scan lets the wait below target only the pages this scan adds. For
        // example, with 2 pages present, scan(1) waits for 3.
        int before = activity.listPages().size();
        activity.findViewById(R.id.bouton_scanner).performClick();
        // Runs what the click posted on the main looper, so the IntentSender request is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Only create() is run, which is enough to read the result code and intent that the
        // activity set. These are dispatched under the request's code through the result registry,
        // the way an IntentSender launch reports back.
        Activity scanner = Robolectric.buildActivity(DocumentScanActivity.class, started).create().get();
        activity.getActivityResultRegistry().dispatchResult(request.requestCode,
                shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // With pages 0 the condition already holds, so the wait ends on its first round.
        TestSupport.await(() -> activity.listPages().size() == before + pages);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private LinearLayout zone() {
        return activity.findViewById(R.id.zone_pages);
    }

    /** The number shown on the row of the index-th page. */
    private String label(int index) {
        // Each row is a LinearLayout whose child 1 is the label TextView; index counts rows in
        // display order.
        return ((TextView) ((LinearLayout) zone().getChildAt(index)).getChildAt(1)).getText().toString();
    }

    /** A page file as the scanner copies it, with a real JPEG inside (width x height). */
    private File page(String name, int width, int height) throws Exception {
        // mkdirs makes sure the pages folder exists when this is the first page a test writes.
        File file = new File(activity.getFilesDir(), "pages/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return file;
    }

    // The scanned pages land in the pages folder and the list shows them.
    @Test
    public void scanCopiesPagesAndListsThem() throws Exception {
        // Empty state: the "no page" text, the plain scan label, and sharing disabled.
        assertEquals(activity.getString(R.string.scan_aucune_page), text(R.id.texte_pages));
        assertEquals(activity.getString(R.string.scan_scanner), text(R.id.bouton_scanner));
        assertFalse(activity.findViewById(R.id.bouton_partager_pdf).isEnabled());

        scan(3);

        List<File> pages = activity.listPages();
        assertEquals(3, pages.size());
        assertEquals(new File(activity.getFilesDir(), "pages"), pages.get(0).getParentFile());
        // Page numbers are zero-padded to three digits, so name order matches page order up to
        // 999.
        assertTrue(pages.get(0).getName().startsWith("page_001_"));
        assertTrue(pages.get(2).getName().startsWith("page_003_"));
        assertTrue(pages.get(0).length() > 0);
        assertEquals(activity.getString(R.string.scan_n_pages, 3), text(R.id.texte_pages));
        // Once pages exist, the scan button's label changes to the "add" text.
        assertEquals(activity.getString(R.string.scan_ajouter), text(R.id.bouton_scanner));
        assertTrue(activity.findViewById(R.id.bouton_partager_pdf).isEnabled());
        assertEquals(3, zone().getChildCount());
        assertEquals(activity.getString(R.string.scan_page, 3), label(2));
    }

    // One PDF of all pages (each fitted to A4 at 300 dpi, in points), old exports gone, shared via the FileProvider.
    @Test
    public void sharePdfOffersOnePdfOfAllPages() throws Exception {
        page("page_001_1.jpg", 300, 400);
        // ImageIO writes a 4000 x 3000 JPEG, large enough to be shrunk into A4.
        ImageIO.write(new BufferedImage(4000, 3000, BufferedImage.TYPE_BYTE_GRAY), "jpg",
                new File(activity.getFilesDir(), "pages/page_002_2.jpg"));
        // A leftover file named like an export, used to check that sharing removes earlier PDFs
        // from the cache.
        File old = new File(activity.getCacheDir(), "Scan_2020-01-01_10-00.pdf");
        Files.write(old.toPath(), new byte[] {1});
        // The files were written behind the screen's back, so the list must be reread.
        activity.refreshPages();

        activity.findViewById(R.id.bouton_partager_pdf).performClick();
        // The "preparing" text is already shown when the click returns, before the background work
        // ends.
        assertEquals(activity.getString(R.string.scan_preparation), text(R.id.texte_pages));
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.scan_partager), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("xyz.m300.app.fichiers", uri.getAuthority());
        assertFalse(old.exists());
        try (PDDocument pdf = Loader.loadPDF(activity.getContentResolver().openInputStream(uri).readAllBytes())) {
            assertEquals(2, pdf.getNumberOfPages());
            // 300 x 400 px already fits inside 2480 x 3508, so it keeps its size. At 300 dpi that
            // is 300 / 300 * 72 = 72 by 400 / 300 * 72 = 96 points.
            assertEquals(new PDRectangle(72, 96).toString(), pdf.getPage(0).getMediaBox().toString());
            // 4000 x 3000 is landscape, shrunk into 3508 x 2480 px: 3306 x 2480 px, i.e. 793 x 595 points.
            assertEquals(new PDRectangle(793, 595).toString(), pdf.getPage(1).getMediaBox().toString());
        }
        // After the export, the status text goes back to the page count.
        assertEquals(activity.getString(R.string.scan_n_pages, 2), text(R.id.texte_pages));
    }

    // "New document" empties the folder; a long press removes one page and the list follows.
    @Test
    public void newDocumentAndLongPressDeletePages() throws Exception {
        page("page_001_1.jpg", 10, 10);
        File second = page("page_002_2.jpg", 10, 10);
        page("page_003_3.jpg", 10, 10);
        activity.refreshPages();

        // Long-pressing the second row deletes page_002; performLongClick returns true only when a
        // listener handled it.
        assertTrue(zone().getChildAt(1).performLongClick());
        assertFalse(second.exists());
        assertEquals(2, zone().getChildCount());
        assertEquals(activity.getString(R.string.scan_n_pages, 2), text(R.id.texte_pages));
        // The rows are renumbered: the old third page is now labelled 2.
        assertEquals(activity.getString(R.string.scan_page, 2), label(1));

        activity.findViewById(R.id.bouton_nouveau).performClick();
        assertEquals(0, activity.listPages().size());
        assertEquals(0, zone().getChildCount());
        assertEquals(activity.getString(R.string.scan_aucune_page), text(R.id.texte_pages));
        assertFalse(activity.findViewById(R.id.bouton_partager_pdf).isEnabled());
    }

    // Numbering follows the pages already there; the list is ordered by name, whatever else is in the folder.
    @Test
    public void numberingAndOrderFollowThePagesPresent() throws Exception {
        // The files are written in reverse order, and a non-page file is added, to show that the
        // listing sorts by name and leaves notes.txt out.
        page("page_002_9.jpg", 10, 10);
        page("page_001_5.jpg", 10, 10);
        Files.write(new File(activity.getFilesDir(), "pages/notes.txt").toPath(), new byte[] {1});
        activity.refreshPages();
        assertEquals(Arrays.asList("page_001_5.jpg", "page_002_9.jpg"), names(activity.listPages()));

        scan(1);
        // With two pages present, the scanned page becomes the third and is numbered 003, whatever
        // suffixes the existing names carry.
        assertTrue(activity.listPages().get(2).getName().startsWith("page_003_"));
    }

    // A cancelled scan changes nothing; with no page, sharing does nothing either.
    @Test
    public void cancelledScanAndEmptyShare() throws Exception {
        // A count of 0 makes the wait inside scan() end at once, since before + 0 already holds.
        scan(0);
        assertTrue(activity.listPages().isEmpty());
        activity.findViewById(R.id.bouton_partager_pdf).performClick();
        // A single 20 ms idle of the main looper lets any work posted by the click run before the
        // checks.
        TestSupport.await(() -> true);
        assertEquals(activity.getString(R.string.scan_aucune_page), text(R.id.texte_pages));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // A page that does not decode keeps its row and number but is left out of the PDF.
    @Test
    public void undecodablePageIsListedButNotInThePdf() throws Exception {
        // With invalid image data disallowed, Robolectric's BitmapFactory returns null for bytes
        // that are not an image instead of a bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // The JPEG just written is overwritten with plain text, so the file exists under a page
        // name but cannot be decoded.
        Files.write(page("page_001_1.jpg", 10, 10).toPath(), "pas une image".getBytes("UTF-8"));
        page("page_002_2.jpg", 10, 10);
        activity.refreshPages();
        // The undecodable page still gets its row and keeps number 1.
        assertEquals(activity.getString(R.string.scan_page, 1), label(0));

        activity.findViewById(R.id.bouton_partager_pdf).performClick();
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Uri uri = shadowOf(activity).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                .getParcelableExtra(Intent.EXTRA_STREAM);
        try (PDDocument pdf = Loader.loadPDF(activity.getContentResolver().openInputStream(uri).readAllBytes())) {
            // Only the second, decodable page reaches the PDF.
            assertEquals(1, pdf.getNumberOfPages());
        }
    }

    // When the PDF cannot be written (here its name is taken by a folder), the screen says so and shares nothing.
    @Test
    public void failedPdfShowsMessage() throws Exception {
        page("page_001_1.jpg", 10, 10);
        activity.refreshPages();
        // The export name uses the current minute, so both this minute and the next are blocked,
        // in case the minute turns before the click. For example, 10:00 gives Scan_..._10-00.pdf
        // and Scan_..._10-01.pdf.
        long now = System.currentTimeMillis();
        for (long t : new long[] {now, now + 60_000}) {
            String name = "Scan_" + new SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.FRANCE).format(new Date(t)) + ".pdf";
            // Each name becomes a folder with a child inside, so a PDF file cannot be created
            // under that name.
            new File(activity.getCacheDir(), name + "/bloque").mkdirs();
        }

        activity.findViewById(R.id.bouton_partager_pdf).performClick();
        // The failure is reported only through a toast, so the wait is on the toast appearing.
        TestSupport.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.scan_echec_pdf), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // After the failure, the status text still falls back to the page count.
        assertEquals(activity.getString(R.string.scan_n_pages, 1), text(R.id.texte_pages));
    }

    /**
     * File names in list order, for comparing against an expected list.
     */
    private static List<String> names(List<File> files) {
        List<String> names = new ArrayList<>();
        for (File f : files) names.add(f.getName());
        return names;
    }
}
