package app.appset;

/** Receives the app set id once it is read. */
public interface AppSetIdCallback {
    void onAppSetId(Object info);
}
