// Stand-in for AndroidX SQLite's open-helper callback (obfuscated, not served).
package a4;

public class i_2 {
}
