package requests;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/** A request sent to the remote service: its arguments as a bundle. */
public class Request implements Parcelable {
    public final Bundle arguments;

    public Request(Bundle arguments) {
        this.arguments = arguments;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(arguments);
    }
}
