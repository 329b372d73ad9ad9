package app.encode;

/** A dependency type under a qualifier annotation. */
public final class QualifiedType {
}
