package app.model;

/** A document as last received for a target. */
public class MutableDocument {
}
