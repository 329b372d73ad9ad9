package app.futures;

import com.google.common.util.concurrent.AbstractFuture;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * The project's listenable future: Guava's AbstractFuture with its completion methods open.
 * setFrom makes this future mirror another one, cancellation included.
 */
public class BaseFuture extends AbstractFuture<Object> {
    @Override
    public boolean set(Object value) {
        return super.set(value);
    }

    @Override
    public boolean setException(Throwable failure) {
        return super.setException(failure);
    }

    public boolean setFrom(ListenableFuture future) {
        return super.setFuture(future);
    }
}
