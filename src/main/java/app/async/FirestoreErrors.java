/*
 * Provides static helpers that build and throw exceptions, and a Task continuation that turns a
 * failed task's exception into a FirebaseFirestoreException. Several helpers pass checked
 * exceptions through sneakyThrow, so their callers need not declare them. Every helper except
 * hardAssert always throws, even though each is declared void. hardAssert returns normally when
 * its condition holds.
 */
package app.async;

import com.google.android.gms.internal.ads.ur1;
import com.google.android.gms.internal.ads.vr1;
import com.google.android.gms.internal.measurement.p1_2;
import com.google.android.gms.internal.measurement.q1_2;
import com.google.android.gms.internal.play_billing.d2_2;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.recaptcha.internal.zzce;
import com.google.android.recaptcha.internal.zznm;
import com.google.android.recaptcha.internal.zznn;
import com.google.firebase.firestore.FirebaseFirestoreException;

import java.io.IOException;
import java.security.GeneralSecurityException;

import n7.h1_2;
import n7.i1;

public final class FirestoreErrors implements Continuation {
    public final int kind;

    public FirestoreErrors(int kind) {
        this.kind = kind;
    }

    public static void throwClassCastException() {
        throw new ClassCastException();
    }

    /** Throws an AssertionError with the formatted message when the condition does not hold. */
    public static void hardAssert(String message, Object[] args, boolean condition) {
        if (!condition) {
            // String.format runs only when the assertion fails, so passing checks do no
            // formatting. A malformed format string would raise an IllegalFormatException instead
            // of this AssertionError.
            throw new AssertionError("INTERNAL ASSERTION FAILED: " + String.format(message, args));
        }
    }

    public static void throwNegativeSize(int capacity, int size) {
        // The capacity only sizes the StringBuilder's starting buffer and never shortens the text.
        // For example, capacity 10 with size -3 still produces the full message ending in -3.
        throw new IllegalStateException(new StringBuilder(capacity)
                .append("serialized size must be non-negative, was ").append(size).toString());
    }

    public static void throwWireException(int fieldNumber, int wireType, Throwable cause) {
        // sneakyThrow throws the zzce itself. The outer throw only satisfies the compiler, because
        // sneakyThrow never returns.
        throw sneakyThrow(new zzce(fieldNumber, wireType, cause));
    }

    public static void throwNullSubfield(int subfield, Object source) {
        // Calling source.toString() explicitly means a null source raises NullPointerException.
        // The variant below appends source instead and prints "null".
        throw new IllegalStateException("Source subfield " + subfield + " is present but null: "
                + source.toString());
    }

    public static void throwNullSubfieldWithSource(Object source, int capacity, int subfield) {
        throw new IllegalStateException(new StringBuilder(capacity)
                .append("Source subfield ").append(subfield).append(" is present but null: ")
                .append(source).toString());
    }

    public static void throwParameterCountMismatch(Object name, int expected, int actual, Object methodLabel) {
        // The empty-string prefix turns + into string concatenation even though name is an Object.
        // The pieces are joined without separators, so any spacing must come from the arguments.
        throw new IllegalArgumentException("" + name + methodLabel + expected + " parameters found " + actual);
    }

    public static void throwFragmentError(Object obj, Object obj2) {
        throw new androidx.fragment.app.w_2("Fragment " + obj + obj2);
    }

    public static void throwIllegalArgument(Object obj, Object obj2, String str) {
        throw new IllegalArgumentException(new StringBuilder(str).append(obj).append(obj2).toString());
    }

    public static void throwIllegalState(Object obj, String str) {
        throw new IllegalStateException(new StringBuilder(str).append(obj).toString());
    }

    public static void throwSecurityException(String s) {
        throw sneakyThrow(new GeneralSecurityException(s));
    }

    public static void throwSecurityExceptionWithCause(String s, Throwable cause) {
        throw sneakyThrow(new GeneralSecurityException(s, cause));
    }

    public static void throwRuntimeWrapped(Throwable cause) {
        throw new androidx.fragment.app.e_2(5, cause);
    }

    public static void throwDefaultError() throws ur1 {
        throw new ur1();
    }

    public static void throwLengthTooLarge(int capacity, int length) {
        throw new IllegalArgumentException(new StringBuilder(capacity).append("Length too large: ").append(length).toString());
    }

    public static void throwIllegalStateWithMessage(Object obj, String str) {
        throw new IllegalStateException(new StringBuilder(str).append(obj).toString());
    }

    public static void throwNamedError(String s) {
        throw sneakyThrow(new vr1(s));
    }

    public static void throwWrappedError(Throwable cause) {
        throw new androidx.fragment.app.e_2(7, cause);
    }

    public static void throwNoArgError() throws p1_2 {
        throw new p1_2();
    }

    public static void throwIoError(Object obj, String str) throws IOException {
        throw new IOException(new StringBuilder(str).append(obj).toString());
    }

    public static void throwQueryError(String str) {
        throw sneakyThrow(new q1_2(str));
    }

    public static void throwInvalidWireType() {
        throw sneakyThrow(new zznm("Protocol message tag had invalid wire type."));
    }

    public static void throwStringError(String s) {
        throw sneakyThrow(new d2_2(s));
    }

    public static void throwInvalidString(String s) {
        throw sneakyThrow(new zznn(s));
    }

    @Override
    public Object then(Task task) throws FirebaseFirestoreException {
        // A successful task passes its result straight through; only failures are translated.
        if (task.isSuccessful()) {
            return (Void) task.getResult();
        }
        Throwable exception = task.getException();
        // Both wrapper types hold a value in field a, which StatusExceptions.toException converts
        // into the exception to report. Any other exception is left as it is.
        if (exception instanceof h1_2) {
            exception = StatusExceptions.toException(((h1_2) exception).a);
        } else if (exception instanceof i1) {
            exception = StatusExceptions.toException(((i1) exception).a);
        }
        // An exception that is already a FirebaseFirestoreException is rethrown unchanged.
        // Anything else is wrapped with Code.UNKNOWN, reusing its message and keeping it as the
        // cause.
        if (exception instanceof FirebaseFirestoreException) {
            throw sneakyThrow(exception);
        }
        throw new FirebaseFirestoreException(exception.getMessage(), FirebaseFirestoreException.Code.UNKNOWN, exception);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    public static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At each call site T is inferred as RuntimeException, and the cast is erased. The
        // original checked exception therefore propagates unchanged. The RuntimeException return
        // type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
