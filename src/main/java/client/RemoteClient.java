package client;

/** A client connected to a remote service; getService() is the service's proxy. */
public class RemoteClient {
    private final Object service;

    public RemoteClient(Object service) {
        this.service = service;
    }

    public Object getService() {
        return service;
    }
}
