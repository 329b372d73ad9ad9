package codec;

/** Parcel layout shared by remote calls. */
public final class ParcelCodec {
    public static int token;

    private ParcelCodec() {
    }
}
