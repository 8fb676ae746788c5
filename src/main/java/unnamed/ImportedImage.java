package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A page returned by the document scanner: its image (uri) and an optional hash. DocumentScanningResult
 * holds these as its pages.
 */
public final class ImportedImage implements Parcelable {
    public static final Parcelable.Creator<ImportedImage> CREATOR = new Parcelable.Creator<ImportedImage>() {
        @Override
        public ImportedImage createFromParcel(Parcel parcel) {
            return new ImportedImage(parcel.readParcelable(Uri.class.getClassLoader()), parcel.readString());
        }

        @Override
        public ImportedImage[] newArray(int size) {
            return new ImportedImage[size];
        }
    };

    public final Uri uri;
    public final String hash;

    public ImportedImage(Uri uri, String hash) {
        this.uri = uri;
        this.hash = hash;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(this.uri, flags);
        parcel.writeString(this.hash);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ImportedImage)) return false;
        ImportedImage other = (ImportedImage) obj;
        return this.uri.equals(other.uri) && (this.hash == null ? other.hash == null : this.hash.equals(other.hash));
    }

    @Override
    public int hashCode() {
        return this.uri.hashCode() * 31 + (this.hash == null ? 0 : this.hash.hashCode());
    }

    @Override
    public String toString() {
        return "Page{imageUri=" + this.uri + "}";
    }
}
