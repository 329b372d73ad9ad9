package client;

import android.os.IBinder;

import ipc.ServiceProxy;

/** The proxy of a service that takes one-way payloads. */
public class RemoteServiceProxy extends ServiceProxy {
    public RemoteServiceProxy(IBinder remote, String descriptor) {
        super(remote, descriptor);
    }
}
