package ipc;

import android.os.IBinder;

/** The proxy of the service that takes follow-up requests. */
public class FollowUpServiceProxy extends ServiceProxy {
    public FollowUpServiceProxy(IBinder remote, String descriptor) {
        super(remote, descriptor);
    }
}
