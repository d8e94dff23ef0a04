/*
 * Builds an inline adaptive banner as wide as the screen in dp and at most 300 dp tall, and lets a
 * caller place it in a LinearLayout. loadDefaultBanner must run before addAdTo; otherwise addAdTo
 * adds nothing.
 */
package org.garvivo.android.sunaodigitalclock.ads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class InlineAdBanner {
    private AdView adView = null;
    private Activity activity = null;

    public InlineAdBanner(final Activity activity){
        this.activity = activity;
    }

    private AdSize createBannerSize(int adHeight) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        // The adaptive size chooses a height of up to adHeight (300 dp here) for the given width.
        return AdSize.getInlineAdaptiveBannerAdSize(adWidth, adHeight);
    }

    private void loadBanner(String unit_id) {
        adView = new AdView(activity);
        AdSize size = createBannerSize(300);
        adView.setAdSize(size);
        adView.setAdUnitId(unit_id);

        final AdRequest request = new AdRequest.Builder().build();

        // load the ad.
        adView.loadAd(request);
    }

    public void loadDefaultBanner() {
        loadBanner("YOUR_INLINE_BANNER_AD_UNIT_ID");
    }


    /**
     * A view can have only one parent, so the banner can sit in only one container at a time.
     */
    public void addAdTo(LinearLayout container) {
        if(adView != null) {
            container.addView(adView);
        }
    }
}
