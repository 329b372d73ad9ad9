package binding;

/** A binding of a component to what it provides. */
public interface Binding {
}
