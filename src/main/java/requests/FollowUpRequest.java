package requests;

import android.os.Bundle;

/** A request that follows up on an earlier one. */
public class FollowUpRequest extends Request {
    public FollowUpRequest(Bundle arguments) {
        super(arguments);
    }
}
