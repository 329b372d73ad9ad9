package app.encode;

/** Marks a class that carries a describing tag (its toString). */
public interface Tagged {
}
