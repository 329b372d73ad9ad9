package app.oblanex;

/** Told about extraction progress. */
public interface ExtractorListener {
}
