package app.util;

public final class EnumCodes {
    private EnumCodes() {
    }

    /**
     * A heartbeat kind (1 none, 2 SDK, 3 global, 4 combined) as the code sent in
     * "Firebase-Client-Log-Type" (0 to 3).
     */
    public static int toCode(int kind) {
        return kind - 1;
    }
}
