// Stand-in for androidx.credentials' HiddenActivity (not served on Maven Central): only its
// static c is read.
package androidx.credentials.playservices;

public class HiddenActivity {
    public static int c;
}
