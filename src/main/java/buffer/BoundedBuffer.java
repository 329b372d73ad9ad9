package buffer;

import memory.BufferAllocator;

/** A byte buffer of a fixed capacity, taken from an allocator. */
public final class BoundedBuffer {
    public final byte[] bytes;

    public BoundedBuffer(BufferAllocator allocator, int capacity) {
        this.bytes = allocator.allocate(capacity);
    }
}
