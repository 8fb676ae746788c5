package unnamed;

import java.io.File;
import java.util.Comparator;

/** Ordre des pages : par nom de fichier (page_001_…, page_002_…). */
public final class PageComparator implements Comparator<File> {
    // Numéro de la famille de lambdas fusionnée (8 : les pages).
    public final int kind;

    public PageComparator(int kind) {
        this.kind = kind;
    }

    @Override // java.util.Comparator
    public final int compare(File first, File second) {
        return first.getName().compareTo(second.getName());
    }
}
