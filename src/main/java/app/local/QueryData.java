package app.local;

/** What the local store knows of a target. */
public class QueryData {
}
