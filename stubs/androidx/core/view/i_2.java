// Stand-in for an obfuscated androidx.core.view interface (not served); no method of it is called.
package androidx.core.view;

public interface i_2 {
}
