package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.data.BitmapTeleporter;

public final class ParcelableBitmap extends SafeParcelableBase {
    public static final Parcelable.Creator<ParcelableBitmap> CREATOR = new DataParcelCreator(12);
    public final BitmapTeleporter bitmapTeleporter;

    public ParcelableBitmap(BitmapTeleporter bitmapTeleporter) {
        this.bitmapTeleporter = bitmapTeleporter;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        // Field id 1 is the wire format read by CREATOR, and flags are passed through unchanged.
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeParcelable(parcel, 1, this.bitmapTeleporter, flags);
        ParcelWriter.finishObject(parcel, start);
    }
}
