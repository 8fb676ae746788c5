package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class PolylineStyle extends SafeParcelableBase {
    public static final Parcelable.Creator<PolylineStyle> CREATOR = new ParcelCreator(10);
    public final double segmentLength;
    public final LineStyle style;

    public PolylineStyle(LineStyle style, double segmentLength) {
        // The length must be strictly positive, so zero and negative lengths are rejected.
        if (segmentLength <= 0.0d) {
            throw new IllegalArgumentException("A style must be applied to some segments on a polyline.");
        }
        this.style = style;
        this.segmentLength = segmentLength;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        // Field ids 2 and 3 are the wire format read by CREATOR, so renumbering them breaks
        // existing readers.
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeParcelable(parcel, 2, this.style, flags);
        // The header declares 8 bytes, the size of the double written next.
        ParcelWriter.writeHeader(parcel, 3, 8);
        parcel.writeDouble(this.segmentLength);
        ParcelWriter.finishObject(parcel, start);
    }
}
