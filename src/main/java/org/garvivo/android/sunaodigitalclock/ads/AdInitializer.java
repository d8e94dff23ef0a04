/*
 * Places an anchored adaptive banner ad in the activity's adView_container, sized for the screen
 * width and the current orientation. loadBanner reserves the banner's height in the container
 * before the request is sent, so the layout doesn't shift when the ad arrives.
 */
package org.garvivo.android.sunaodigitalclock.ads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.garvivo.android.sunaodigitalclock.R;

public class AdInitializer {

    private Activity activity = null;

    public AdInitializer(final Activity activity){
        this.activity = activity;
    }

    @SuppressWarnings("deprecation")
    public static AdSize getAdSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The ad API takes the width in dp: 1080 pixels at density 2.75 gives 392 after
        // truncation.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    public void loadDefaultBanner() {
        loadBanner("YOUR_BANNER_AD_UNIT_ID");
    }

    public void loadBanner(String unit_id) {
        // get layout
        final LinearLayout adLayout = activity.findViewById(R.id.adView_container);

        // create adView
        AdView adView = new AdView(activity);
        adView.setAdUnitId(unit_id);

        adLayout.addView(adView);
        final AdRequest request = new AdRequest.Builder().build();
        final AdSize size = getAdSize(activity);

        adLayout.setVisibility(View.VISIBLE);
        // The cast requires the container's layout params to be margin-capable; the height is set
        // in pixels from the chosen size.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) adLayout.getLayoutParams();
        params.height = size.getHeightInPixels(activity.getApplicationContext());
        adLayout.setLayoutParams(params);

        adView.setAdSize(size);

        // load the ad.
        adView.loadAd(request);
    }
}
