/*
 * Holds the outcome of a document scan: a list of ImportedImage pages and an optional ScanPdf. The
 * create factory builds both from parallel URI and hash lists. The object crosses process
 * boundaries as a Parcelable. writeToParcel writes the pages and then the pdf, and
 * DocumentScanningResultCreator reads them back in that same order. equals and hashCode compare
 * both fields by value and accept null in either one.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DocumentScanningResult implements Parcelable {
    /**
     * Android looks up this static field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<DocumentScanningResult> CREATOR = new DocumentScanningResultCreator();
    /**
     * May be null after unparcelling, and may hold a null pdf; equals, hashCode and toString all
     * allow for either.
     */
    public final List pages;
    public final ScanPdf pdf;

    public DocumentScanningResult(ArrayList pages, ScanPdf pdf) {
        this.pages = pages;
        this.pdf = pdf;
    }

    /**
     * imageUris must be non-null because it is always iterated. imageHashes may be null, which
     * gives every page a null hash. If given, it must have the same size, or an
     * IllegalArgumentException is thrown. With two URIs and null hashes, the result has two
     * ImportedImage pages with null hashes. pageCount is only used when pdfUri is non-null.
     */
    public static DocumentScanningResult create(ArrayList imageUris, ArrayList imageHashes, Uri pdfUri, int pageCount) {
        ArrayList pages = new ArrayList();
        if (imageHashes != null) {
            // Pages pair URI and hash by index, so unequal lengths would misalign them.
            if (imageHashes.size() != imageUris.size()) {
                throw new IllegalArgumentException("Error: imageHashes and imageUris size mismatch.");
            }
            for (int index = 0; index < imageHashes.size(); index++) {
                pages.add(new ImportedImage((Uri) imageUris.get(index), (String) imageHashes.get(index)));
            }
        } else {
            Iterator it = imageUris.iterator();
            while (it.hasNext()) {
                pages.add(new ImportedImage((Uri) it.next(), (String) null));
            }
        }
        // A null pdfUri leaves pdf null and drops pageCount.
        ScanPdf pdf = null;
        if (pdfUri != null) {
            pdf = new ScanPdf(pdfUri, pageCount);
        }
        return new DocumentScanningResult(pages, pdf);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof DocumentScanningResult) {
            DocumentScanningResult other = (DocumentScanningResult) obj;
            List pages = this.pages;
            List otherPages = other.pages;
            ScanPdf pdf = this.pdf;
            // Null fields count as equal only to null fields in the other object.
            if ((pages != null ? pages.equals(otherPages) : otherPages == null) && (pdf != null ? pdf.equals(other.pdf) : other.pdf == null)) {
                return true;
            }
        }
        return false;
    }
    @Override
    public final int hashCode() {
        List pages = this.pages;
        int hashCode;
        int pdfHash = 0;
        if (pages == null) {
            hashCode = 0;
        } else {
            hashCode = pages.hashCode();
        }
        // A null pages list hashes as 0, which gives (0 ^ 1000003) * 1000003 in wrapping int
        // arithmetic; a null pdf then leaves that value unchanged by the final xor.
        int mixed = (hashCode ^ 1000003) * 1000003;
        ScanPdf pdf = this.pdf;
        if (pdf != null) {
            pdfHash = pdf.hashCode();
        }
        return mixed ^ pdfHash;
    }

    @Override
    public final String toString() {
        String pagesText = String.valueOf(this.pages);
        String pdfText = String.valueOf(this.pdf);
        // 39 is the length of the fixed text appended below: 32 for the prefix, 6 for ", pdf=" and
        // 1 for "}".
        StringBuilder sb = new StringBuilder(pdfText.length() + pagesText.length() + 39);
        sb.append("GmsDocumentScanningResult{pages=");
        sb.append(pagesText);
        sb.append(", pdf=");
        sb.append(pdfText);
        sb.append("}");
        return sb.toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The write order here must match the read order in createFromParcel.
        parcel.writeList(this.pages);
        parcel.writeParcelable(this.pdf, i);
    }
}

// Reads a DocumentScanningResult: its pages, then its pdf.
final class DocumentScanningResultCreator implements Parcelable.Creator<DocumentScanningResult> {
    @Override
    public DocumentScanningResult createFromParcel(Parcel parcel) {
        // The ImportedImage class loader lets the list elements be rebuilt as that type.
        ArrayList pages = parcel.readArrayList(ImportedImage.class.getClassLoader());
        ScanPdf pdf = parcel.readParcelable(ScanPdf.class.getClassLoader());
        return new DocumentScanningResult(pages, pdf);
    }

    @Override
    public DocumentScanningResult[] newArray(int size) {
        return new DocumentScanningResult[size];
    }
}
