// Stand-in for ironSource's BiddingDataCallback (not served): receives an adapter's bidding data.
package com.ironsource.mediationsdk.bidding;

import java.util.Map;

public interface BiddingDataCallback {
    void onSuccess(Map<String, Object> biddingData);

    void onFailure(String error);
}
