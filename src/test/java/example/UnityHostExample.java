/*
 * Runs the plug-in outside Unity to print a readable trace. run() calls the statics in the order
 * Unity's C# would. Before each step it idles the main looper so posted work finishes, then prints
 * the Unity messages logged since the previous step. appCheckToken() starts a local App Check
 * server, sets the appcheck.baseUrl property to its address, and fetches one token through
 * AppCheckTokenProvider, waiting on a worker thread.
 */
package example;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import app.appcheck.AppCheckTokenProvider;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.appcheck.AppCheckToken;
import com.google.firebase.appcheck.LocalAppCheckServer;
import com.google.firebase.appcheck.debug.InternalDebugSecretProvider;
import com.unity3d.player.UnityPlayer;
import com.valdelix.input.UniTextNativeInput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example start: does Unity's part (Unity is not served) on an Activity under Robolectric,
 * calling the plug-in's statics as Unity's C# does, and prints each message Unity receives; then
 * gets an App Check token from the loopback stand-in server and prints it.
 * Run: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /**
     * Counts the UnityPlayer log entries that step has already printed, so each step prints only
     * the newer ones.
     */
    private int printed;

    @Test
    public void run() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        step("initialize");
        UniTextNativeInput.initialize();
        step("showKeyboardNativeField(1, 1, 1, text \"Hello\")");
        // Opens native field 1 holding "Hello" with the caret at its end, 5..5, using the system
        // presenter.
        UniTextNativeInput.showKeyboardNativeField(1, 1, 1, EditorInfo.TYPE_CLASS_TEXT,
                EditorInfo.IME_ACTION_DONE, UniTextNativeInput.RETURN_KEY_DONE, false, false, false,
                true, false, -1, "Hello", 5, 5, "system", "Name", "name", null);
        step("the user types \" world\" on the keyboard");
        // Typing is simulated by a commit through the field's own InputConnection.
        findEditor(UnityPlayer.currentActivity.getWindow().getDecorView())
                .onCreateInputConnection(new EditorInfo()).commitText(" world", 1);
        step("reconcileNativeField(1, 1, 2, \"Hello world\")");
        // Acknowledges the edit with the field's full text and the caret at 11.
        UniTextNativeInput.reconcileNativeField(1, 1, 2, "Hello world", 11, 11);
        step("quiesceInput(1, 1, 7)");
        UniTextNativeInput.quiesceInput(1, 1, 7);
        step("closeInput(1)");
        UniTextNativeInput.closeInput(1);
        step("done");
    }

    /** The host's part of App Check: a token from the stand-in server through the provider. */
    @Test
    public void appCheckToken() throws Exception {
        // try-with-resources closes the server once the token is printed. The base-URL property
        // and the allowed debug secret are set before FirebaseApp and the provider are built.
        try (LocalAppCheckServer server = new LocalAppCheckServer()) {
            System.setProperty("appcheck.baseUrl", server.baseUrl());
            server.allowDebugSecret("example-secret");
            FirebaseApp app = FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(),
                    new FirebaseOptions.Builder().setApiKey("example-key")
                            .setApplicationId("1:100:android:example").setProjectId("example").build());
            ExecutorService blocking = Executors.newCachedThreadPool();
            try {
                InternalDebugSecretProvider secret = () -> "example-secret";
                // Runnable::run makes two executors run their tasks on the calling thread; the
                // cached pool takes the blocking work and is shut down in finally.
                AppCheckTokenProvider provider = new AppCheckTokenProvider(app, () -> secret,
                        Runnable::run, Runnable::run, blocking);
                // Tasks.await refuses the main thread, so the wait runs on a worker.
                String token = blocking.submit(() -> ((AppCheckToken) Tasks.await(provider.getToken(),
                        10, TimeUnit.SECONDS)).getToken()).get();
                System.out.println("App Check token from " + server.baseUrl() + ": " + token);
            } finally {
                blocking.shutdown();
            }
        }
    }

    private void step(String call) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer").subList(printed,
                ShadowLog.getLogsForTag("UnityPlayer").size())) {
            // Messages arrive with U+001F between arguments, and printing swaps it for '|'.
            System.out.println("  Unity received: " + item.msg.replace('\u001F', '|'));
            printed++;
        }
        System.out.println("Unity calls " + call);
    }

    /**
     * Searches depth-first for the first EditText under view, returning null when there is none.
     */
    public static android.widget.EditText findEditor(View view) {
        if (view instanceof android.widget.EditText) return (android.widget.EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.EditText found = findEditor(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
