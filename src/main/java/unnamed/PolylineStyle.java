/*
 * Pairs a stroke style with a positive segment length and moves both through a parcel in the
 * safe-parcel format. PolylineStyle writes the style as nested field 2 and the length as double
 * field 3. ParcelCreator reads them back by field id, using LineStyle.read for the nested style.
 * LineStyle reads and writes its two colours as int fields 2 and 3.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class PolylineStyle extends AbstractSafeParcelable {
    public static final Parcelable.Creator<PolylineStyle> CREATOR = new ParcelCreator(10);
    public final double segmentLength;
    public final LineStyle style;

    public PolylineStyle(LineStyle style, double segmentLength) {
        // The check also applies to parcelled data, since the creator ends by calling this
        // constructor. A parcel missing field 3 leaves the length at 0 and throws
        // IllegalArgumentException.
        if (segmentLength <= 0.0d) {
            throw new IllegalArgumentException("A style must be applied to some segments on a polyline.");
        }
        this.style = style;
        this.segmentLength = segmentLength;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObject(parcel, 20293);
        // Through ParcelWriter a null style writes no field, so the reader gets a null style.
        ParcelWriter.writeParcelable(parcel, 2, this.style, flags);
        // A double takes 8 bytes, so the field header is written by hand with size 8 before the
        // raw value.
        ParcelWriter.writeHeader(parcel, 3, 8);
        parcel.writeDouble(this.segmentLength);
        ParcelWriter.finishObject(parcel, start);
    }
}

// The stroke of a polyline span: a solid colour from one end to the other.
final class LineStyle extends AbstractSafeParcelable {
    final int fromColor;
    final int toColor;

    LineStyle(int fromColor, int toColor) {
        this.fromColor = fromColor;
        this.toColor = toColor;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObject(parcel, 20293);
        // Each int field takes 4 bytes, hence size 4 before each colour.
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(fromColor);
        ParcelWriter.writeHeader(parcel, 3, 4);
        parcel.writeInt(toColor);
        ParcelWriter.finishObject(parcel, start);
    }

    /**
     * Reads a LineStyle whose object header starts at the current position. A colour whose field
     * is absent stays 0.
     */
    static LineStyle read(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int fromColor = 0;
        int toColor = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    fromColor = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    toColor = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new LineStyle(fromColor, toColor);
    }
}

// Reads a PolylineStyle: field 2 is the style, field 3 the segment length.
final class ParcelCreator implements Parcelable.Creator<PolylineStyle> {
    final int kind;

    ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public PolylineStyle createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        LineStyle style = null;
        // Absent fields keep these defaults, a null style and a length of 0.
        double segmentLength = 0.0d;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    // the style is written as a length-prefixed object
                    SafeParcelReader.readSize(parcel, header);
                    // LineStyle.read checks the nested object against its own end, leaving the
                    // parcel after field 2 for the next header.
                    style = LineStyle.read(parcel);
                    break;
                case 3:
                    segmentLength = SafeParcelReader.readDouble(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new PolylineStyle(style, segmentLength);
    }

    @Override
    public PolylineStyle[] newArray(int size) {
        return new PolylineStyle[size];
    }
}
