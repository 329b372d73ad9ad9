/*
 * Callback run by ExtractorSessionStore.runLocked to produce a value under its lock.
 */
package app.oblanex;

public interface ResultSupplier {
    Object compute();
}
