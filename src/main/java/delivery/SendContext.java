/*
 * Identifies a send destination by value: equals compares backend name, extras content and
 * priority, and hashCode hashes the same three, so instances work as map keys.
 */
package delivery;

import java.util.Arrays;
import java.util.Objects;

import priorities.SendPriority;

/** Where an event goes and how urgently: the backend's name, its extras and a priority. */
public final class SendContext {
    public final String backendName;
    public final byte[] extras;
    public final SendPriority priority;

    public SendContext(String backendName, byte[] extras, SendPriority priority) {
        this.backendName = backendName;
        this.extras = extras;
        this.priority = priority;
    }

    /**
     * Uploader keys its batches on withPriority(DEFAULT), so contexts that differ only in priority
     * share one batch.
     */
    public SendContext withPriority(SendPriority newPriority) {
        return new SendContext(backendName, extras, newPriority);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SendContext)) {
            return false;
        }
        SendContext that = (SendContext) other;
        return backendName.equals(that.backendName) && Arrays.equals(extras, that.extras) && priority == that.priority;
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode matches the content comparison that equals uses for extras.
        return Objects.hash(backendName, Arrays.hashCode(extras), priority);
    }
}
