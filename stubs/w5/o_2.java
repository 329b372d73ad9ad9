// Stand-in for Firestore's OrderBy.Direction (obfuscated, not served).
package w5;

public enum o_2 {
    ASCENDING, DESCENDING
}
