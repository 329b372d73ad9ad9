// Stand-in for Firestore's GrpcCallProvider (obfuscated, not served): c the async queue, d the call
// options, e the channel, f the context, g the database info, h the call credentials.
package c2;

import android.content.Context;

import com.google.firebase.firestore.util.AsyncQueue;

public final class n_2 {
    public final Object c;
    public Object d;
    public volatile Object e;
    public final Object f;
    public final Object g;
    public final Object h;

    public n_2(AsyncQueue queue, Context context, androidx.room.e_2 databaseInfo, z5.k_2 credentials) {
        this.c = queue;
        this.f = context;
        this.g = databaseInfo;
        this.h = credentials;
    }
}
