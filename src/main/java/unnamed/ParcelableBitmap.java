/*
 * Carries a BitmapTeleporter across a parcel in the safe-parcel format. writeToParcel writes an
 * object header, the teleporter as field 1, and then fills in the object's size. The creator reads
 * fields up to the recorded end, keeping field 1 and skipping any other. ParcelWriter wraps the
 * library's writer calls.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.data.BitmapTeleporter;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ParcelableBitmap extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ParcelableBitmap> CREATOR = new DataParcelCreator(12);
    public final BitmapTeleporter bitmapTeleporter;

    public ParcelableBitmap(BitmapTeleporter bitmapTeleporter) {
        this.bitmapTeleporter = bitmapTeleporter;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObject(parcel, 20293);
        // With the final false argument, a null teleporter writes no field at all, so the reader
        // leaves it null.
        ParcelWriter.writeParcelable(parcel, 1, this.bitmapTeleporter, flags);
        // Goes back to the start position and records how many bytes the object took, which the
        // reader's validateObjectHeader uses to find the end.
        ParcelWriter.finishObject(parcel, start);
    }
}

// Reads a ParcelableBitmap: field 1 is the BitmapTeleporter.
final class DataParcelCreator implements Parcelable.Creator<ParcelableBitmap> {
    final int kind;

    DataParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public ParcelableBitmap createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        BitmapTeleporter teleporter = null;
        // Reading stops at the end recorded in the header, not at the end of the parcel, so data
        // after this object is left for the next reader.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(header) == 1) {
                teleporter = SafeParcelReader.createParcelable(parcel, header, BitmapTeleporter.CREATOR);
            } else {
                // Unknown field ids are skipped by their recorded size, so a writer that adds
                // fields stays readable.
                SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Throws if the reads did not finish exactly at the recorded end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ParcelableBitmap(teleporter);
    }

    @Override
    public ParcelableBitmap[] newArray(int size) {
        return new ParcelableBitmap[size];
    }
}

/**
 * Writes safe-parcel objects: a header (field id and size) before each field, and an object
 * header whose size is filled in when the object is finished.
 */
final class ParcelWriter {
    static int beginObject(Parcel parcel, int id) {
        // Returns the position that finishObject needs in order to fill in the size.
        return SafeParcelWriter.beginObjectHeader(parcel);
    }

    static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags) {
        SafeParcelWriter.writeParcelable(parcel, id, value, flags, false);
    }

    // A field header for a value of a known size below 0xFFFF bytes.
    static void writeHeader(Parcel parcel, int id, int size) {
        // The size goes in the high 16 bits and the id in the low 16, so id 3 with size 8 gives
        // 0x00080003.
        parcel.writeInt((size << 16) | id);
    }

    static void finishObject(Parcel parcel, int start) {
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
