/*
 * Each request goes out as a broadcast to Play services carrying a numeric id and a Messenger. The
 * reply Intent arrives on the main-looper handler, which completes the matching Task. pending maps
 * each id to its completion source and is shared between send, called on any thread, and onReply
 * on the main thread, so both hold its lock.
 */
package app.rpc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sends a registration request to Google Play services and completes its Task from the reply that
 * comes back through the Messenger. Requests and replies are matched by the "|ID|n|" prefix.
 */
public final class RpcClient {
    /**
     * Group 1 is the request id and group 2 the text after an optional colon; for example,
     * "|ID|3|:abc" gives "3" and "abc".
     */
    private static final Pattern REPLY_ID = Pattern.compile("\\|ID\\|([^|]+)\\|:?+(.*)");
    private final Context context;
    private final HashMap<String, TaskCompletionSource<Bundle>> pending = new HashMap<>();
    private final Messenger messenger;
    /**
     * Guarded by pending; ids count up from 0.
     */
    private int nextId;

    public RpcClient(Context context) {
        this.context = context;
        this.messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.obj instanceof Intent) {
                    onReply((Intent) message.obj);
                }
            }
        });
    }

    public Task send(Bundle data) {
        TaskCompletionSource<Bundle> source = new TaskCompletionSource<>();
        String id;
        synchronized (pending) {
            id = Integer.toString(nextId++);
            pending.put(id, source);
        }
        Intent intent = new Intent("com.google.iid.TOKEN_REQUEST");
        intent.setPackage("com.google.android.gms");
        intent.putExtras(data);
        // This prefix is what the reply text must start with to be matched back to the request.
        intent.putExtra("kid", "|ID|" + id + "|");
        intent.putExtra("google.messenger", messenger);
        context.sendBroadcast(intent);
        return source.getTask();
    }

    /** "registration_id" = "|ID|n|token" completes request n with the token; "error" fails it. */
    void onReply(Intent reply) {
        String text = reply.getStringExtra("registration_id");
        // A reply with no registration_id is taken as a failure, and its error text must carry the
        // same prefix.
        boolean failed = text == null;
        if (failed) {
            text = reply.getStringExtra("error");
        }
        Matcher matcher = text == null ? null : REPLY_ID.matcher(text);
        // Replies without a matching prefix are dropped without touching any pending request.
        if (matcher == null || !matcher.matches()) {
            return;
        }
        TaskCompletionSource<Bundle> source;
        synchronized (pending) {
            // remove lets each id complete at most once; a second reply for the same id finds
            // nothing and returns.
            source = pending.remove(matcher.group(1));
        }
        if (source == null) {
            return;
        }
        if (failed) {
            source.setException(new IOException(matcher.group(2)));
        } else {
            Bundle result = reply.getExtras();
            // The caller gets the reply's extras, with registration_id replaced by the bare token
            // that followed the prefix.
            result.putString("registration_id", matcher.group(2));
            source.setResult(result);
        }
    }
}
