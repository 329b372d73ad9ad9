package app.constraints;

import java.util.function.Function;

/** Names a constraint controller in logs by its class. */
public final class ConstraintDescriber implements Function<Object, String> {
    public static final ConstraintDescriber INSTANCE = new ConstraintDescriber();

    @Override
    public String apply(Object controller) {
        return controller.getClass().getSimpleName();
    }
}
