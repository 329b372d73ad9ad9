package ipc;

import client.RemoteClient;

/** A client of the request service. */
public class RequestClient extends RemoteClient {
    public RequestClient(RequestServiceProxy service) {
        super(service);
    }
}
