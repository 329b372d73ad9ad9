package app.dispatch3;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/** The saved sign-in state in the app's preferences: the default account and its options. */
public final class SignInStore {
    private static final Lock instanceLock = new ReentrantLock();
    private static SignInStore instance;

    public final Lock lock = new ReentrantLock();
    public final SharedPreferences prefs;
    // What the sign-in client loaded from here.
    public String account;
    public GoogleSignInOptions options;

    SignInStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static SignInStore getInstance(Context context) {
        instanceLock.lock();
        try {
            if (instance == null) {
                instance = new SignInStore(context.getApplicationContext().getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE));
            }
            return instance;
        } finally {
            instanceLock.unlock();
        }
    }

    public static String key(String prefix, String id) {
        return prefix + ":" + id;
    }

    public String read(String key) {
        lock.lock();
        try {
            return prefs.getString(key, null);
        } finally {
            lock.unlock();
        }
    }

    /** The saved default account (its JSON form), or null when none is saved. */
    public String loadSavedAccount() {
        String id = read("defaultGoogleSignInAccount");
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        return read(key("googleSignInAccount", id));
    }
}
