package priorities;

/** How urgently an event is delivered. */
public enum SendPriority {
    DEFAULT, VERY_LOW, HIGHEST
}
