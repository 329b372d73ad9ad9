/*
 * Copies a Task's outcome into a TaskCompletionSource. It works either as a Continuation or as a
 * pair of success and failure listeners, and every path sets either the result or the exception on
 * the same source.
 */
package app.async;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Map;

public final class TaskResultForwarder implements Continuation, OnSuccessListener, OnFailureListener {
    public final TaskCompletionSource completionSource;

    public TaskResultForwarder(TaskCompletionSource taskCompletionSource) {
        this.completionSource = taskCompletionSource;
    }

    @Override
    public void onFailure(Exception exception) {
        this.completionSource.setException(exception);
    }

    @Override
    public void onSuccess(Object obj) {
        // Any success value that is not a Map fails this cast with ClassCastException.
        this.completionSource.setResult((Map) obj);
    }

    @Override
    public Object then(Task task) {
        if (task.isSuccessful()) {
            this.completionSource.setResult(task.getResult());
        } else {
            this.completionSource.setException(task.getException());
        }
        // Returning null means a task chained through this continuation completes with a null
        // result.
        return null;
    }
}
