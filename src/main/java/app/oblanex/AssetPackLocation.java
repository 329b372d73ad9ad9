/*
 * Immutable value describing where a pack is stored: a storage method code plus two optional
 * paths. equals, hashCode and toString all use the same three fields, so instances work as map
 * keys and compare by content.
 */
package app.oblanex;

import app.text.ToStringHelper;

public final class AssetPackLocation {

    /**
     * Storage method 1 with both paths null. Any other instance with those three values is equal
     * to this one.
     */
    public static final AssetPackLocation DEFAULT_LOCATION = new AssetPackLocation(1, null, null);
    public final String assetsPath;

    public final int packStorageMethod;
    public final String path;

    public AssetPackLocation(int packStorageMethod, String path, String assetsPath) {
        this.packStorageMethod = packStorageMethod;
        this.path = path;
        this.assetsPath = assetsPath;
    }


    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof AssetPackLocation)) {
            return false;
        } else {
            AssetPackLocation location = (AssetPackLocation)other;
            // Fields are compared cheapest first: the int, then each path null-safely, so two null
            // paths count as equal.
            if (this.packStorageMethod != location.packStorageMethod) {
                return false;
            } else {
                if (this.path == null ? location.path != null : !this.path.equals(location.path)) {
                    return false;
                }
                return this.assetsPath == null ? location.assetsPath == null : this.assetsPath.equals(location.assetsPath);
            }
        }
    }

    @Override
    public final int hashCode() {
        // Mixes the fields in declaration order with the constant 1000003, and a null path counts
        // as 0. With both paths null and method m, the result is ((m ^ 1000003) * 1000003) *
        // 1000003 in wrapping int arithmetic. Equal objects therefore always hash alike.
        int hash = (this.packStorageMethod ^ 1000003) * 1000003;
        int pathHash;
        if (this.path == null) {
            pathHash = 0;
        } else {
            pathHash = this.path.hashCode();
        }

        int combined = (hash ^ pathHash) * 1000003;
        int assetsHash;
        if (this.assetsPath == null) {
            assetsHash = 0;
        } else {
            assetsHash = this.assetsPath.hashCode();
        }

        return combined ^ assetsHash;
    }

    public final String toString() {
        int storageMethod = this.packStorageMethod;
        String locationPath = this.path;
        String assetsRoot = this.assetsPath;
        // A null path appends as the text "null", since StringBuilder.append does that for null
        // strings.
        StringBuilder builder = new StringBuilder("AssetPackLocation{packStorageMethod=");
        builder.append(storageMethod);
        builder.append(", path=");
        builder.append(locationPath);
        builder.append(", assetsPath=");
        // The helper receives the assets path, the closing brace and the builder that holds
        // everything before them.
        return ToStringHelper.appendAndBuild(assetsRoot, "}", builder);
    }
}
