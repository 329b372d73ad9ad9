/*
 * Holds one archive entry's name, size, compression method, partial and end-of-archive flags and
 * raw header bytes in final fields. equals, hashCode and toString each cover all six fields, and
 * the byte array is compared by content.
 */
package app.oblanex;

import java.util.Arrays;

public final class ZipEntry {

    public final byte[] headerBytes;
    public final boolean partial;
    public final int compressionMethod;
    public final long size;
    public final String name;
    public final boolean endOfArchive;

    /**
     * The header array is stored as passed, not copied, so later writes to the caller's array
     * change this entry's equality and hash.
     */
    public ZipEntry(String name, long size, int compressionMethod, boolean isPartial,
                    boolean isEndOfArchive, byte[] headerBytes) {
        this.name = name;
        this.size = size;
        this.compressionMethod = compressionMethod;
        this.partial = isPartial;
        this.endOfArchive = isEndOfArchive;
        this.headerBytes = headerBytes;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ZipEntry)) {
            return false;
        }

        ZipEntry zipEntry = (ZipEntry) o;
        // Names are compared null-safely, so two entries with null names can still be equal.
        return ((name == null ? zipEntry.name == null : name.equals(zipEntry.name))
                && size == zipEntry.size
                && compressionMethod == zipEntry.compressionMethod
                && partial == zipEntry.partial
                && endOfArchive == zipEntry.endOfArchive
                && Arrays.equals(headerBytes, zipEntry.headerBytes));
    }

    @Override
    public final int hashCode() {
        int code;
        if (name == null) {
            code = 0;
        } else {
            code = name.hashCode();
        }

        // Each field's hash is XORed into the running value, which is then multiplied by 1000003.
        // The long size is folded by XORing its high and low halves, so a size of 4294967297
        // contributes 0. Booleans map to 1231 or 1237.
        return (((((
                code ^ 1000003)
                * 1000003
                ^ (int) (size ^ (size >>> 32)))
                * 1000003
                ^ compressionMethod)
                * 1000003
                ^ (partial ? 1231 : 1237))
                * 1000003
                ^ (endOfArchive ? 1231 : 1237))
                * 1000003
                ^ Arrays.hashCode(headerBytes);
    }

    @Override
    public final String toString() {
        // Arrays.toString renders the bytes by value, for example "[80, 75]", and a null array
        // prints as "null".
        String formattedHeader = Arrays.toString(headerBytes);

        return "ZipEntry{name=" + name
                + ", size=" + size
                + ", compressionMethod=" + compressionMethod
                + ", isPartial=" + partial
                + ", isEndOfArchive=" + endOfArchive
                + ", headerBytes=" + formattedHeader
                + "}";
    }
}
