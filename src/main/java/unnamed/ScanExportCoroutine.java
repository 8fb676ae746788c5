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
import kotlinx.coroutines.CoroutineScope;

import xyz.m300.app.ScannerActivity;

/**
 * Runs one of two jobs chosen by mode: 0 copies the picked images into the pages directory, and
 * any other value renders the page files in pages into one PDF.
 */
public final class ScanExportCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int mode;
    public final ScannerActivity activity;
    public final List pages;

    public ScanExportCoroutine(ScannerActivity scannerActivity, List list, Continuation continuation, int i) {
        super(2, continuation);
        this.mode = i;
        this.activity = scannerActivity;
        this.pages = list;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        switch (this.mode) {
            case 0:
                List list = this.pages;
                return new ScanExportCoroutine(this.activity, list, completion, 0);
            default:
                List list2 = this.pages;
                return new ScanExportCoroutine(this.activity, list2, completion, 1);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                CoroutineScope coroutineScope = (CoroutineScope) obj;
                Continuation continuation = (Continuation) obj2;
                ((ScanExportCoroutine) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
            default:
                CoroutineScope coroutineScope2 = (CoroutineScope) obj;
                Continuation continuation2 = (Continuation) obj2;
                return ((ScanExportCoroutine) create(coroutineScope2, continuation2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            switch (this.mode) {
                case 0:
                    ResultKt.throwOnFailure(obj);
                    // Numbering continues after the pages already present. For example, with 3
                    // existing pages the first copy is named page_004_<nanoTime>.jpg.
                    int size = this.activity.listPages().size();
                    for (ImportedImage image : (List<ImportedImage>) this.pages) {
                        InputStream openInputStream = this.activity.getContentResolver().openInputStream(image.uri);
                        // When the resolver returns no stream, the image is skipped and the
                        // counter stays unchanged, so the next image takes that number.
                        if (openInputStream != null) {
                            // copy the image into the pages directory, closing both streams
                            try {
                                File dir = (File) this.activity.pagesDirectory.getValue();
                                size++;
                                // The nanoTime suffix keeps names distinct even if an index is
                                // reused. The %03d field only pads the number and does not cap it,
                                // so page 1000 still gets its full digits.
                                File target = new File(dir, String.format("page_%03d_%d.jpg", size, System.nanoTime()));
                                FileOutputStream outputStream = new FileOutputStream(target);
                                try {
                                    ByteStreamsKt.copyTo(openInputStream, outputStream, 8192);
                                } catch (Throwable th) {
                                    CloseableKt.closeFinally(outputStream, th);
                                    throw th;
                                }
                                outputStream.close();
                            } catch (Throwable th) {
                                CloseableKt.closeFinally(openInputStream, th);
                                throw th;
                            }
                            openInputStream.close();
                        }
                    }
                    return Unit.INSTANCE;
                default:
                    ResultKt.throwOnFailure(obj);
                    // A4 page size in pixels at 300 dpi
                    Integer shortSide = 2480;
                    Integer longSide = 3508;
                    PdfDocument document = new PdfDocument();
                    Paint paint = new Paint();
                    paint.setFilterBitmap(true);
                    File file;
                    try {
                        int i3 = 0;
                        for (Object item : this.pages) {
                            int i4 = i3 + 1;
                            if (i3 < 0) {
                                throw new ArithmeticException("Index overflow has happened.");
                            }
                            Bitmap decodeFile = BitmapFactory.decodeFile(((File) item).getPath());
                            if (decodeFile != null) {
                                // Landscape sources get a landscape box. Square and portrait
                                // sources get a portrait box.
                                Pair oj0 = (decodeFile.getHeight() < decodeFile.getWidth() ? new Pair(longSide, shortSide) : new Pair(shortSide, longSide));
                                // The factor is capped at 1, so images are only ever shrunk. For
                                // example, 4960x7016 gives a factor of 0.5, which yields
                                // 2480x3508.
                                double width = Math.min(1.0d, Math.min(((double) ((Number) oj0.getFirst()).intValue()) / decodeFile.getWidth(), ((double) ((Number) oj0.getSecond()).intValue()) / decodeFile.getHeight()));
                                int scaledWidth = (int) (decodeFile.getWidth() * width);
                                // The minimum of 1 keeps a very thin image from scaling to a
                                // zero-sized bitmap.
                                if (scaledWidth < 1) {
                                    scaledWidth = 1;
                                }
                                int scaledHeight = (int) (decodeFile.getHeight() * width);
                                if (scaledHeight < 1) {
                                    scaledHeight = 1;
                                }
                                Bitmap scaledBitmap;
                                if (width < 1.0d) {
                                    scaledBitmap = Bitmap.createScaledBitmap(decodeFile, scaledWidth, scaledHeight, true);
                                } else {
                                    scaledBitmap = decodeFile;
                                }
                                // pixels at 300 dpi to PDF points (72 per inch)
                                int width2 = (scaledWidth * 72) / 300;
                                int height = (scaledHeight * 72) / 300;
                                // i4 is the 1-based page number. Files that fail to decode still
                                // use up a number, so the page numbers can skip.
                                PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(width2, height, i4).create());
                                Canvas canvas = page.getCanvas();
                                canvas.drawBitmap(scaledBitmap, (Rect) null, new Rect(0, 0, width2, height), paint);
                                document.finishPage(page);
                                // Only a bitmap created here is recycled separately, so the same
                                // bitmap is never recycled twice.
                                if (scaledBitmap != decodeFile) {
                                    scaledBitmap.recycle();
                                }
                                decodeFile.recycle();
                                i3 = i4;
                            } else {
                                i3 = i4;
                            }
                        }
                        Context context = this.activity;
                        // The name has minute resolution, so two exports in the same minute share
                        // a name. The fixed locale keeps the name the same on every device.
                        file = new File(context.getCacheDir(), "Scan_" + new SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.FRANCE).format(new Date()) + ".pdf");
                        // These deletions run before the new file is created, so the new PDF
                        // itself is never removed here.
                        File[] oldFiles = context.getCacheDir().listFiles(new CacheFileFilter(1));
                        if (oldFiles != null) {
                            for (File file2 : oldFiles) {
                                file2.delete();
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
                        // The document is closed on both the failure path and the success path.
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
