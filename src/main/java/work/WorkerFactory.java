package work;

import android.content.Context;
import android.util.Log;

/** Creates a worker by class name through its (Context, WorkerParams) constructor; null if it cannot. */
public class WorkerFactory {
    public WorkerBase createWorker(Context context, String className, WorkerParams params) {
        try {
            return (WorkerBase) Class.forName(className).getConstructor(Context.class, WorkerParams.class)
                    .newInstance(context, params);
        } catch (ReflectiveOperationException | ClassCastException e) {
            Log.e("WM-WorkerFactory", "Could not instantiate " + className, e);
            return null;
        }
    }
}
