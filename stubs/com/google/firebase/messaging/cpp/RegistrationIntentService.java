// Stand-in for the Firebase C++ SDK's RegistrationIntentService (not served): stores the FCM token
// in the app's internal storage for the native side to read.
package com.google.firebase.messaging.cpp;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class RegistrationIntentService extends ContextWrapper {
    public static final String TOKEN_FILE = "FIREBASE_CLOUD_MESSAGING_TOKEN";

    public RegistrationIntentService(Context base) {
        super(base);
    }

    public static void writeTokenToInternalStorage(Context context, String token) {
        try (FileOutputStream out = context.openFileOutput(TOKEN_FILE, Context.MODE_PRIVATE)) {
            out.write(token.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Could not write the token", e);
        }
    }
}
