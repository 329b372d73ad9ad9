/*
 * Checks how FirestoreErrors maps a failed task's exception to a FirebaseFirestoreException, along
 * with its assertion and throw helpers. It also checks how TaskResultForwarder copies a task's
 * outcome. thenFailure runs the continuation on a failed task and returns whatever it throws,
 * failing the test if nothing is thrown.
 */
package app.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.FirebaseFirestoreException.Code;

import java.security.GeneralSecurityException;

import n7.f1;
import n7.h1_2;
import n7.i1;

import org.junit.Test;

public class FirestoreErrorsTest {
    private static FirebaseFirestoreException thenFailure(Exception e) {
        try {
            // A failed task makes then throw, and the cast expects every mapped failure to be a
            // FirebaseFirestoreException.
            new FirestoreErrors(0).then(Tasks.forException(e));
        } catch (Exception mapped) {
            return (FirebaseFirestoreException) mapped;
        }
        throw new AssertionError("no failure");
    }

    @Test
    public void successfulTaskGivesItsValue() throws Exception {
        // A successful task's value, null here, is returned unchanged.
        assertNull(new FirestoreErrors(0).then(Tasks.forResult(null)));
    }

    @Test
    public void grpcStatusFailuresKeepTheirStatusCode() {
        FirebaseFirestoreException checked = thenFailure(new h1_2(new f1(5, "missing")));
        // Status code 5 becomes NOT_FOUND and code 7 becomes PERMISSION_DENIED, matching the gRPC
        // code numbers.
        assertEquals(Code.NOT_FOUND, checked.getCode());
        assertEquals(Code.PERMISSION_DENIED, thenFailure(new i1(new f1(7, "denied"))).getCode());
    }

    @Test
    public void firestoreExceptionPassesUnchangedAndOthersBecomeUnknown() {
        FirebaseFirestoreException own = new FirebaseFirestoreException("aborted", Code.ABORTED);
        assertSame(own, thenFailure(own));
        IllegalStateException other = new IllegalStateException("broken");
        // Any other exception becomes UNKNOWN, keeping its message and carrying the original
        // exception as its cause.
        FirebaseFirestoreException unknown = thenFailure(other);
        assertEquals(Code.UNKNOWN, unknown.getCode());
        assertEquals("broken", unknown.getMessage());
        assertSame(other, unknown.getCause());
    }

    @Test
    public void throwHelpersThrowTheErrorTheyName() {
        try {
            // The arguments fill the %s before the fixed prefix is added, and passing false as the
            // condition makes the helper throw.
            FirestoreErrors.hardAssert("Should only reset %s", new Object[] {"active targets"}, false);
            fail();
        } catch (AssertionError e) {
            assertEquals("INTERNAL ASSERTION FAILED: Should only reset active targets", e.getMessage());
        }
        try {
            // Only the second argument, 12, appears in the message.
            FirestoreErrors.throwLengthTooLarge(32, 12);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Length too large: 12", e.getMessage());
        }
        try {
            FirestoreErrors.throwSecurityException("RAW");
            fail();
        } catch (Throwable e) {
            // Only the exception's type is checked here, not its message.
            assertTrue(e instanceof GeneralSecurityException);
        }
    }

    @Test
    public void forwarderCopiesSuccessAndFailure() {
        TaskCompletionSource ok = new TaskCompletionSource();
        new TaskResultForwarder(ok).then(Tasks.forResult("value"));
        assertEquals("value", ok.getTask().getResult());
        TaskCompletionSource bad = new TaskCompletionSource();
        Exception failure = new Exception("failed");
        new TaskResultForwarder(bad).then(Tasks.forException(failure));
        // The copied failure must be the same exception object, not a wrapper.
        assertSame(failure, bad.getTask().getException());
    }
}
