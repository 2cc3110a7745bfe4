// Stand-in for the com.applovin mediation SDK (not available here): only the members this SDK calls.
package com.applovin.mediation;

/** What a rewarded ad grants; the SDK only receives it. */
public interface MaxReward {
}
