/*
 * Runs one of two suspend jobs for a scanner activity, chosen by mode. Mode 0 copies each imported
 * image's content into the activity's pages directory as a numbered JPEG file. Any other mode
 * renders a list of image files into an A4-sized PDF in the cache directory, after first deleting
 * the cache files the filter accepts, and returns that file. create and invoke rebuild the lambda
 * with the same activity, pages and mode before running it. All errors leave invokeSuspend
 * unchecked through sneakyThrow.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;

import xyz.m300.app.ScannerActivity;

public final class ScanExportCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int mode;
    public final ScannerActivity activity;
    public final List pages;

    public ScanExportCoroutine(ScannerActivity activity, List pages, Continuation completion, int mode) {
        super(2, completion);
        this.mode = mode;
        this.activity = activity;
        this.pages = pages;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // Mode 0 is kept; every other value becomes 1, which runs the same PDF branch as before.
        switch (this.mode) {
            case 0:
                return new ScanExportCoroutine(this.activity, this.pages, completion, 0);
            default:
                return new ScanExportCoroutine(this.activity, this.pages, completion, 1);
        }
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        switch (this.mode) {
            case 0:
                ((ScanExportCoroutine) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
            default:
                // The PDF branch returns the written File.
                return ((ScanExportCoroutine) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            switch (this.mode) {
                case 0:
                    ResultKt.throwOnFailure(result);
                    // Numbering continues after the pages listPages reports, so the first copy
                    // after 2 existing pages gets number 3.
                    int size = this.activity.listPages().size();
                    for (ImportedImage image : (List<ImportedImage>) this.pages) {
                        InputStream inputStream = this.activity.getContentResolver().openInputStream(image.uri);
                        // A null stream skips the image without using up a page number, because
                        // size is only incremented inside this block.
                        if (inputStream != null) {
                            // copy the image into the pages directory, closing both streams
                            try {
                                File dir = (File) this.activity.pagesDirectory.getValue();
                                size++;
                                // With size 3 this gives "page_003_" followed by the nanosecond
                                // clock and ".jpg"; the clock part keeps repeated numbers from
                                // producing the same name.
                                File target = new File(dir, String.format("page_%03d_%d.jpg", size, System.nanoTime()));
                                FileOutputStream outputStream = new FileOutputStream(target);
                                try {
                                    ByteStreamsKt.copyTo(inputStream, outputStream, 8192);
                                } catch (Throwable th) {
                                    CloseableKt.closeFinally(outputStream, th);
                                    throw th;
                                }
                                outputStream.close();
                            } catch (Throwable th) {
                                CloseableKt.closeFinally(inputStream, th);
                                throw th;
                            }
                            inputStream.close();
                        }
                    }
                    return Unit.INSTANCE;
                default:
                    ResultKt.throwOnFailure(result);
                    // A4 page size in pixels at 300 dpi
                    int shortSide = 2480;
                    int longSide = 3508;
                    PdfDocument document = new PdfDocument();
                    Paint paint = new Paint();
                    paint.setFilterBitmap(true);
                    File file;
                    try {
                        int index = 0;
                        for (Object item : this.pages) {
                            int pageNumber = index + 1;
                            // After the counter wraps past Integer.MAX_VALUE it turns negative,
                            // and the next item throws here.
                            if (index < 0) {
                                throw new ArithmeticException("Index overflow has happened.");
                            }
                            Bitmap bitmap = BitmapFactory.decodeFile(((File) item).getPath());
                            if (bitmap != null) {
                                // Landscape bitmaps (height < width) get the wide box 3508×2480;
                                // all others get 2480×3508.
                                Pair<Integer, Integer> pageBox = bitmap.getHeight() < bitmap.getWidth() ? new Pair<>(longSide, shortSide) : new Pair<>(shortSide, longSide);
                                // Scale never exceeds 1, so images are only shrunk. Example:
                                // 4000×3000 in the 3508×2480 box gives min(0.877, 0.827) = 0.827,
                                // so the image becomes 3306×2480.
                                double scale = Math.min(1.0d, Math.min((double) pageBox.getFirst() / bitmap.getWidth(), (double) pageBox.getSecond() / bitmap.getHeight()));
                                int scaledWidth = (int) (bitmap.getWidth() * scale);
                                // Rounding down could give 0 for an extremely thin image, so each
                                // side is clamped to at least 1 pixel.
                                if (scaledWidth < 1) {
                                    scaledWidth = 1;
                                }
                                int scaledHeight = (int) (bitmap.getHeight() * scale);
                                if (scaledHeight < 1) {
                                    scaledHeight = 1;
                                }
                                Bitmap scaledBitmap;
                                // A new bitmap is made only when shrinking; otherwise the decoded
                                // bitmap is drawn directly.
                                if (scale < 1.0d) {
                                    scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
                                } else {
                                    scaledBitmap = bitmap;
                                }
                                // pixels at 300 dpi to PDF points (72 per inch)
                                int pageWidth = (scaledWidth * 72) / 300;
                                // Continuing the example, 3306×2480 pixels become a 793×595 point
                                // page, because the integer divisions truncate.
                                int pageHeight = (scaledHeight * 72) / 300;
                                // pageNumber is 1-based. Files that fail to decode still
                                // use up a number, so the page numbers can skip.
                                PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create());
                                Canvas canvas = page.getCanvas();
                                // The whole bitmap is drawn into the full page rectangle.
                                canvas.drawBitmap(scaledBitmap, null, new Rect(0, 0, pageWidth, pageHeight), paint);
                                document.finishPage(page);
                                // The scaled copy is recycled only when it is a different object,
                                // so the original is never recycled twice.
                                if (scaledBitmap != bitmap) {
                                    scaledBitmap.recycle();
                                }
                                bitmap.recycle();
                                index = pageNumber;
                            } else {
                                index = pageNumber;
                            }
                        }
                        Context context = this.activity;
                        // The file name carries the date and time to the minute, so two exports in
                        // the same minute share a name and the later one overwrites the earlier.
                        file = new File(context.getCacheDir(), "Scan_" + new SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.FRANCE).format(new Date()) + ".pdf");
                        // Old cache files are deleted before the new file is opened, so the file
                        // about to be written is not among them.
                        File[] oldFiles = context.getCacheDir().listFiles(new CacheFileFilter(1));
                        if (oldFiles != null) {
                            for (File oldFile : oldFiles) {
                                oldFile.delete();
                            }
                        }
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        try {
                            document.writeTo(fileOutputStream);
                        } catch (Throwable th) {
                            CloseableKt.closeFinally(fileOutputStream, th);
                            throw th;
                        }
                        fileOutputStream.close();
                    } catch (Throwable th2) {
                        // The document is closed on failure as well as on success.
                        document.close();
                        throw th2;
                    }
                    document.close();
                    return file;
            }
        } catch (Throwable thrown) {
            // Every throwable, including checked I/O errors, leaves invokeSuspend unchanged and undeclared.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
