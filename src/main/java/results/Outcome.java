package results;

/** The end of a piece of work. */
public final class Outcome {
}
