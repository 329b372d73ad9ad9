// Stand-in for Play Core's obfuscated AssetPackState (not served): one pack's state read from the service's Bundle.
package com.google.android.play.core.assetpacks;

import android.os.Bundle;

import app.oblanex.ExtractionCallback;
import app.oblanex.ExtractorListener;
import app.oblanex.PackStorage;

public final class bs {
    public final String name;
    public final int status;
    public final int errorCode;
    public final long bytesDownloaded;
    public final long totalBytesToDownload;

    public bs(String name, int status, int errorCode, long bytesDownloaded, long totalBytesToDownload) {
        this.name = name;
        this.status = status;
        this.errorCode = errorCode;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytesToDownload = totalBytesToDownload;
    }

    /** Reads the "key:pack" entries of one pack; the status is adjusted to what is stored locally. */
    public static bs b(Bundle bundle, String packName, PackStorage storage, ExtractorListener listener,
                       ExtractionCallback callback) {
        int status = callback.adjustStatus(bundle.getInt("status:" + packName), packName);
        return new bs(packName, status, bundle.getInt("error_code:" + packName),
                bundle.getLong("bytes_downloaded:" + packName), bundle.getLong("total_bytes_to_download:" + packName));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof bs)) {
            return false;
        }
        bs s = (bs) o;
        return name.equals(s.name) && status == s.status && errorCode == s.errorCode
                && bytesDownloaded == s.bytesDownloaded && totalBytesToDownload == s.totalBytesToDownload;
    }

    /**
     * Hashes only the name and status in this stub, unlike the library's state class, which hashes
     * every field; states that are equal still get the same hash.
     */
    @Override
    public int hashCode() {
        return name.hashCode() * 31 + status;
    }

    @Override
    public String toString() {
        return "AssetPackState{name=" + name + ", status=" + status + ", errorCode=" + errorCode
                + ", bytesDownloaded=" + bytesDownloaded + ", totalBytesToDownload=" + totalBytesToDownload + "}";
    }
}
