/*
 * Every thread this factory makes runs the given Runnable under one fixed name,
 * AssetPackBackgroundExecutor.
 */
package app.oblanex;

import java.util.concurrent.ThreadFactory;

/** Names the asset pack background thread. */
public final class AssetPackThreadFactory implements ThreadFactory {
    public AssetPackThreadFactory(int kind) {
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "AssetPackBackgroundExecutor");
    }
}
