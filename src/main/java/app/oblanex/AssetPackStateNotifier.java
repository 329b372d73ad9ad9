package app.oblanex;

import java.util.HashSet;

/** The listeners told about every pack state update. */
public class AssetPackStateNotifier {
    public final HashSet listeners = new HashSet();
}
