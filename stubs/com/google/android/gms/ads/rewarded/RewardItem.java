// Stand-in for the Google Mobile Ads SDK, which no registry serves: called members only.
package com.google.android.gms.ads.rewarded;

/**
 * No amount or type, unlike the SDK's.
 */
public interface RewardItem {
}
