// Stand-in for an obfuscated Firestore runnable h (not served): runs the body it was made with.
package r5;

public final class h_2 implements Runnable {
    private final Runnable body;

    public h_2(Runnable body) {
        this.body = body;
    }

    @Override
    public void run() {
        body.run();
    }
}
