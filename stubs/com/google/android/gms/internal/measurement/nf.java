// Stand-in for measurement's direct executor.
package com.google.android.gms.internal.measurement;

import java.util.concurrent.Executor;

public final class nf implements Executor {
    static final nf INSTANCE = new nf();

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
