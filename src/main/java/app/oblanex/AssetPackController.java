package app.oblanex;

/** The asset pack controller that FlagValueSupplier kind 23 provides. */
public final class AssetPackController {
}
