// Stand-in for the SMS retriever client (obfuscated, not served). Its service is a plain in-process
// stand-in: call 1 (start the retriever) reports success (status 0) to the callback binder.
package d3;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class a_2 {
    public static final class Service extends Binder {
        public int started;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface("com.google.android.gms.auth.api.phone.internal.ISmsRetrieverApiService");
            IBinder callback = data.readStrongBinder();
            started++;
            Parcel status = Parcel.obtain();
            try {
                status.writeInt(0);
                callback.transact(1, status, null, IBinder.FLAG_ONEWAY);
            } finally {
                status.recycle();
            }
            reply.writeNoException();
            return true;
        }
    }
}
