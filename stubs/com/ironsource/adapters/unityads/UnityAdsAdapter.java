// Stand-in for ironSource's Unity Ads adapter (not served): b(callback, token) turns Unity's
// bidding token into the adapter's bidding data.
package com.ironsource.adapters.unityads;

import com.ironsource.mediationsdk.bidding.BiddingDataCallback;

import java.util.HashMap;

public class UnityAdsAdapter {
    public static void b(BiddingDataCallback callback, String token) {
        if (token == null) {
            callback.onFailure("Failed to get bidding data");
            return;
        }
        HashMap<String, Object> data = new HashMap<>();
        data.put("token", token);
        callback.onSuccess(data);
    }
}
