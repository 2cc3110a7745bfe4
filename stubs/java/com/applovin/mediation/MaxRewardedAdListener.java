// Stand-in for the com.applovin mediation SDK (not available here): only the members this SDK calls.
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);
}
