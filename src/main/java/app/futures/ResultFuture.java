package app.futures;

/** A future whose value is computed by the future itself (a task or a recovery). */
public class ResultFuture extends BaseFuture {
}
