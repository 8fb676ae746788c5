package unnamed;

import java.io.File;
import java.io.FileFilter;

/**
 * Filtres de fichiers, choisis par un numéro (les appelants les appellent aussi PageFileFilter et rg) :
 * 0 les caches de population (population2026_*.bin), 1 les anciens PDF partagés (Scan_*.pdf),
 * 2 les images des pages scannées (page_*.jpg).
 */
public final class CacheFileFilter implements FileFilter {
    public final int kind;

    public CacheFileFilter(int kind) {
        this.kind = kind;
    }

    @Override // java.io.FileFilter
    public final boolean accept(File file) {
        String name = file.getName();
        switch (this.kind) {
            case 0:
                return name.startsWith("population2026_") && name.endsWith(".bin");
            case 1:
                return name.startsWith("Scan_") && name.endsWith(".pdf");
            default:
                return file.isFile() && name.startsWith("page_") && name.endsWith(".jpg");
        }
    }
}
