// Stand-in for Firebase App Check's Play Integrity challenge answer (not served): the challenge.
package r4;

public final class a_2 {
    public String a;
}
