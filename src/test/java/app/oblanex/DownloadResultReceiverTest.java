/*
 * DownloadResultReceiver completes the confirmation task from the result code it is sent. Code 1
 * gives -1 and clears the service's pending receiver, code 2 gives 0, and code 3 fails the task
 * with an AssetPackException whose code is -100.
 */
package app.oblanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.gms.tasks.TaskCompletionSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadResultReceiverTest {
    @Test
    public void eachResultCodeCompletesTheDialogTask() {
        AssetPackService service = new AssetPackService(null, null, null);
        TaskCompletionSource<Object> accepted = new TaskCompletionSource<>();
        service.pendingConfirmation.receiver = new DownloadResultReceiver(service, null, accepted);
        // Sending through the service's own pending receiver shows that the receiver clears that
        // field after answering.
        service.pendingConfirmation.receiver.send(1, null);
        assertEquals(-1, accepted.getTask().getResult());
        assertNull(service.pendingConfirmation.receiver);

        TaskCompletionSource<Object> declined = new TaskCompletionSource<>();
        new DownloadResultReceiver(service, null, declined).send(2, null);
        assertEquals(0, declined.getTask().getResult());

        TaskCompletionSource<Object> failed = new TaskCompletionSource<>();
        new DownloadResultReceiver(service, null, failed).send(3, null);
        assertEquals(-100, ((AssetPackException) failed.getTask().getException()).getErrorCode());
    }
}
