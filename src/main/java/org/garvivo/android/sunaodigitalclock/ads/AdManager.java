/*
 * Keeps one process-wide rewarded ad and a rewarded flag. Each load method requests an ad for its
 * own unit id; the result replaces the held ad (null on failure) and is reported through
 * AdCallback. showRewardedAd does nothing until a load has succeeded, and the flag changes only
 * when a caller invokes markRewarded or clearRewarded.
 */
package org.garvivo.android.sunaodigitalclock.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class AdManager {
    public interface AdCallback {
        void onAdLoaded();
        void onAdFailed();
    }

    /**
     * Created when the class loads, so getInstance always returns this same object.
     */
    private static AdManager s_instance = new AdManager();
    protected AdManager() {
    }

    public static synchronized AdManager getInstance() {
        return s_instance;
    }

    private RewardedAd rewardedAd;
    private boolean rewarded = false;

    private void loadRewardedAd(final Context context, final String unitId, final AdCallback callback) {
        final AdRequest request = new AdRequest.Builder().build();
        final RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                // The field is set before the callback runs, so the caller can show the ad from
                // inside onAdLoaded.
                rewardedAd = ad;
                callback.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                rewardedAd = null;
                callback.onAdFailed();
            }
        };
        RewardedAd.load(context, unitId, request, loadCallback);
    }

    public void clearRewarded() {
        rewarded = false;
    }

    public boolean isRewarded() {
        return rewarded;
    }

    public void loadStandardReward(final Context context, final AdCallback callback) {
        final String id = "YOUR_REWARDED_AD_UNIT_ID";
        loadRewardedAd(context, id, callback);
    }

    public void loadAltReward(final Context context, final AdCallback callback) {
        final String id = "YOUR_ALT_REWARDED_AD_UNIT_ID";
        loadRewardedAd(context, id, callback);
    }

    public void markRewarded() {
        rewarded = true;
    }

    /**
     * Hands the listener to the ad; when no ad is held, the call is skipped without any signal.
     */
    public void showRewardedAd(final Activity activity, OnUserEarnedRewardListener listener) {
        if (rewardedAd != null) {
            rewardedAd.show(activity, listener);
        }
    }
}
