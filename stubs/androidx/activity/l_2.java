// Stand-in for an obfuscated AndroidX Activity type (not served).
package androidx.activity;

public class l_2 {
}
