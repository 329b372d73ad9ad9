package logging;

/** Log tags of the transport runtime. */
public final class LogTags {
    private LogTags() {
    }

    public static String forName(String name) {
        return "TRuntime." + name;
    }
}
