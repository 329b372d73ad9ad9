package common;

import android.os.Parcel;

/** A value written into a parcel for a remote call. */
public interface Payload {
    void writeToParcel(Parcel dest, int flags);
}
