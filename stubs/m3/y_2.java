// Plain stand-in for an obfuscated flags holder (not served) that TaskCallable's Play Integrity
// constructor takes and does not use.
package m3;

public final class y_2 {
}
