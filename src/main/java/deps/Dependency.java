package deps;

/** A dependency of a component. */
public interface Dependency {
}
