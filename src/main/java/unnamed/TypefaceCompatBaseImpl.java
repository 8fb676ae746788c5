/*
 * Base for building typefaces from font resources. It picks the font file that best matches a
 * requested style, and turns a font resource into a typeface by copying it to a temporary file and
 * loading from there. Subclasses supply creation from font families and font lists.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry;
import androidx.core.graphics.TypefaceCompatUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public abstract class TypefaceCompatBaseImpl {

    public TypefaceCompatBaseImpl() {
        // the created map is not kept
        new ConcurrentHashMap<>();
    }

    public FontFile findBestFont(FontFile[] fonts, int style) {
        // Bit 1 is Typeface.BOLD and bit 2 Typeface.ITALIC; bold asks for weight 700, otherwise
        // 400.
        boolean italic = (style & 2) != 0;
        int weight = (style & 1) != 0 ? 700 : 400;
        new FontStyleExtractor(9);
        FontFile best = null;
        int bestScore = Integer.MAX_VALUE;
        for (FontFile font : fonts) {
            // lower score: closer weight, and matching italic
            int score = (Math.abs(font.weight - weight) * 2) + (font.italic == italic ? 0 : 1);
            if (best == null || bestScore > score) {
                best = font;
                bestScore = score;
            }
        }
        return best;
    }

    public Typeface createFromFontInfoWithFallback(Context context, List list, int style) {
        throw new IllegalStateException("createFromFontInfoWithFallback must only be called on API 29+");
    }

    public Typeface createFromResourcesFontFile(Context context, Resources resources, int id, String path, int style) {
        Typeface typeface;
        File tmpFile = TypefaceCompatUtil.getTempFile(context);
        if (tmpFile == null) {
            return null;
        }
        try {
            if (!TypefaceCompatUtil.copyToFile(tmpFile, resources, id)) {
                return null;
            }
            typeface = Typeface.createFromFile(tmpFile.getPath());
            return typeface;
        } catch (RuntimeException e) {
            return null;
        } finally {
            // Once the temporary file exists it is deleted on every exit: success, a failed copy
            // or a runtime failure.
            tmpFile.delete();
        }
    }

    public abstract Typeface createFromFamily(Context context, FontFamilyFilesResourceEntry entry, Resources resources, int style);

    public abstract Typeface createFromFonts(Context context, FontFile[] fonts, int style);
}

// A font file of a family: its weight and slant.
final class FontFile {
    int weight;
    boolean italic;
}

// Reads the weight and slant of a font file.
final class FontStyleExtractor {
    final int kind;

    FontStyleExtractor(int kind) {
        this.kind = kind;
    }
}
