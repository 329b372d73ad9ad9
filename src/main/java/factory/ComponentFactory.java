package factory;

/** Creates one component. */
public interface ComponentFactory {
    Object create();
}
