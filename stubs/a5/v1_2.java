// Stand-in for an obfuscated Firestore type (not served): a named entry (see a5.h0_2).
package a5;

public interface v1_2 {
}
