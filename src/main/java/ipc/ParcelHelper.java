package ipc;

import android.os.Parcel;
import android.os.Parcelable;

/** Writes values into parcels: a leading 1 or 0 tells whether a value follows. */
public final class ParcelHelper {
    public static int token;

    private ParcelHelper() {
    }

    public static void writeParcelable(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
            return;
        }
        parcel.writeInt(1);
        value.writeToParcel(parcel, 0);
    }
}
