package ipc;

import android.os.IBinder;

/** The proxy of the service that takes requests. */
public class RequestServiceProxy extends ServiceProxy {
    public RequestServiceProxy(IBinder remote, String descriptor) {
        super(remote, descriptor);
    }
}
