package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The PDF of a document scan: its Uri and its page count.
 */
public final class kl1 implements Parcelable {
    public static final Parcelable.Creator<kl1> CREATOR = new Parcelable.Creator<kl1>() {
        @Override
        public kl1 createFromParcel(Parcel parcel) {
            return new kl1(parcel.readParcelable(Uri.class.getClassLoader()), parcel.readInt());
        }

        @Override
        public kl1[] newArray(int size) {
            return new kl1[size];
        }
    };

    public final Uri uri;
    public final int pageCount;

    public kl1(Uri uri, int pageCount) {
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
        if (!(obj instanceof kl1)) {
            return false;
        }
        kl1 other = (kl1) obj;
        return uri.equals(other.uri) && pageCount == other.pageCount;
    }

    @Override
    public int hashCode() {
        return (uri.hashCode() ^ 1000003) * 1000003 ^ pageCount;
    }

    @Override
    public String toString() {
        return "Pdf{uri=" + uri + ", pageCount=" + pageCount + "}";
    }
}
