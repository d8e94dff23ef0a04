/*
 * Initializes the app process: it sets up ads, preferences, clock states, the loader, analytics
 * and notification channels, then records the first launch time. It then resets the daily bonus
 * alarm and redraws any placed clock widgets.
 */
package org.garvivo.android.sunaodigitalclock;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import org.garvivo.android.sunaodigitalclock.util.AppPreferences;
import org.garvivo.android.sunaodigitalclock.util.Analytics;
import org.garvivo.android.sunaodigitalclock.util.StartupLoader;

public class ClockApplication extends Application {

    /**
     * Set in onCreate to this application object and kept for the life of the process.
     */
    private static ClockApplication _instance;

    private void initializeSettings(){
        AppSetup.scheduleLocalPush(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        _instance = this;

        // The completion listener is empty, so nothing here waits for ad initialization.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AppPreferences prefs = AppPreferences.getInstance();
        // Runs before the later steps in this method that read or write preferences, such as the
        // first launch time check.
        prefs.init(getApplicationContext());

        //クロック有効状態読み込み
        ClockSelector.getInstance().loadEnabledStates();

        StartupLoader.getInstance().init(getApplicationContext());
        initializeSettings();

        Analytics.getInstance().init(getApplicationContext());

        NotificationHelper.createNotificationChannels(getApplicationContext());

        // A value of 0 means no first launch time has been stored yet, so it is written only once.
        // BonusPushScheduler measures its day thresholds from this value.
        if(prefs.getFirstLaunchTime() == 0){
            prefs.setFirstLaunchTime(System.currentTimeMillis());
        }

        // Runs after the first launch time is stored and on every process start, leaving one bonus
        // check due a day later.
        BonusPushScheduler.refreshBonusAlarm(getApplicationContext());

        ClockWidgetManager.updateWidgetsIfPresent(getApplicationContext());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
