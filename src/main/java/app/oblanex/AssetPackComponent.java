package app.oblanex;

/** The asset pack component that FlagValueSupplier kind 22 provides. */
public final class AssetPackComponent {
}
