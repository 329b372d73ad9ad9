package ipc;

import client.RemoteClient;

/** A client of the follow-up service. */
public class FollowUpClient extends RemoteClient {
    public FollowUpClient(FollowUpServiceProxy service) {
        super(service);
    }
}
