/*
 * Snapshot of the download state of several packs: a total byte count plus a map from pack name to
 * a per-pack state. fromBundle builds it from a Bundle, and equals and hashCode compare both parts
 * by content.
 */
package app.oblanex;

import android.os.Bundle;

import com.google.android.play.core.assetpacks.bs;

import java.util.HashMap;
import java.util.List;

public final class AssetPackStates {

    public final long totalBytes;
    /**
     * Raw map keyed by pack name, whose values are whatever bs.b returns. The map is stored as
     * passed, so the caller keeps a reference to it.
     */
    public final HashMap packStates;

    public AssetPackStates(long totalSize, HashMap packs) {
        this.totalBytes = totalSize;
        this.packStates = packs;
    }

    /**
     * Walks the "pack_names" list in order and stores one entry per name. A repeated name
     * overwrites the earlier entry. If the key is absent, getStringArrayList returns null and
     * size() throws. A missing "total_bytes_to_download" reads as 0.
     */
    public static AssetPackStates fromBundle(Bundle packsInfo, PackStorage storage, ExtractorListener extractorListener, ExtractionCallback extractionCallback) {
        List packNames = packsInfo.getStringArrayList("pack_names");
        HashMap packStates = new HashMap();
        for(int i = 0; i < packNames.size(); ++i) {
            String packName = (String)packNames.get(i);
            packStates.put(packName, bs.b(packsInfo, packName, storage, extractorListener, extractionCallback));
        }
        long totalBytes = packsInfo.getLong("total_bytes_to_download");

        return new AssetPackStates(totalBytes, packStates);
    }


    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof AssetPackStates)) {
            return false;
        } else {
            AssetPackStates states = (AssetPackStates)other;
            // Totals are checked first, so the map comparison only runs when they match.
            return this.totalBytes != states.totalBytes ? false : this.packStates.equals(states.packStates);
        }
    }

    public final int hashCode() {
        long total = this.totalBytes;
        // Folds the 64-bit total into an int the way Long.hashCode does (high half XOR low half),
        // then mixes it with the map hash.
        return (((int)(total ^ total >>> 32) ^ 1000003) * 1000003 ^ this.packStates.hashCode());
    }

    public final String toString() {
        long total = this.totalBytes;
        String packs = this.packStates.toString();
        StringBuilder builder = new StringBuilder("AssetPackStates{totalBytes=");
        builder.append(total);
        builder.append(", packStates=");
        builder.append(packs);
        builder.append("}");
        return builder.toString();
    }
}
