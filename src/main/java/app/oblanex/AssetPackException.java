/*
 * Wraps a nonzero asset pack error code in a Status whose message holds the code and, for codes in
 * AssetPackErrors, their message and reference anchor. getErrorCode reads the code back through
 * the superclass.
 */
package app.oblanex;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.d_2;

import java.util.Locale;

import util.Assertions;

import app.errors.AssetPackErrors;

public final class AssetPackException extends d_2 {

    /**
     * The message is built before the zero check runs. For a code missing from errorMessages the
     * text ends with an empty detail, for example "Asset Pack Download Error(-7): ".
     */
    public AssetPackException(int errorCode) {
        super(new Status(errorCode, String.format(Locale.getDefault(), "Asset Pack Download Error(%d): %s", errorCode, !AssetPackErrors.errorMessages.containsKey(errorCode) ? "" : AssetPackErrors.errorMessages.get(errorCode) + " (https://developer.android.com/reference/com/google/android/play/core/assetpacks/model/AssetPackErrorCode.html#" + AssetPackErrors.errorNames.get(errorCode) + ")"), null));
        // Zero is rejected, but only after the superclass has been built with it.
        if (errorCode == 0) {
            Assertions.illegalState("errorCode should not be 0.");
            throw null;
        }
    }

    public final int getErrorCode() {
        return super.getStatusCode();
    }
}
