package memory;

/** Allocates byte buffers. */
public class BufferAllocator {
    public byte[] allocate(int size) {
        return new byte[size];
    }
}
