/*
 * Holds a scanned document's PDF Uri and page count as an immutable value that can cross a Parcel,
 * with equality on both fields.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The PDF of a document scan: its Uri and its page count.
 */
public final class ScanPdf implements Parcelable {
    public static final Parcelable.Creator<ScanPdf> CREATOR = new Parcelable.Creator<ScanPdf>() {
        @Override
        public ScanPdf createFromParcel(Parcel parcel) {
            // Fields are read in the order writeToParcel writes them, the Uri first and then the
            // int; changing one side alone breaks unparcelling.
            return new ScanPdf(parcel.readParcelable(Uri.class.getClassLoader()), parcel.readInt());
        }

        @Override
        public ScanPdf[] newArray(int size) {
            return new ScanPdf[size];
        }
    };

    public final Uri uri;
    public final int pageCount;

    public ScanPdf(Uri uri, int pageCount) {
        this.uri = uri;
        this.pageCount = pageCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(uri, flags);
        parcel.writeInt(pageCount);
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof also rejects null, so equals(null) returns false.
        if (!(obj instanceof ScanPdf)) {
            return false;
        }
        ScanPdf other = (ScanPdf) obj;
        return uri.equals(other.uri) && pageCount == other.pageCount;
    }

    @Override
    public int hashCode() {
        // Mixes the uri hash with pageCount, so two objects that are equal under equals get the
        // same hash.
        return (uri.hashCode() ^ 1000003) * 1000003 ^ pageCount;
    }

    @Override
    public String toString() {
        return "Pdf{uri=" + uri + ", pageCount=" + pageCount + "}";
    }
}
