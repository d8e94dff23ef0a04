/*
 * Runs a gacha draw. An animation plays, and when it ends ClockSelector picks a random result that
 * is shown as a miss message, as a clock skin rendered for the current time, or as a wallpaper
 * image; a hit also sets the matching NEW badge preference. When gacha notifications are enabled,
 * StartupLoader is prepared at creation and told of the start and of the miss or hit. A hint bar,
 * refreshed on each resume, sends the user to notification settings first and then to exact-alarm
 * settings, whichever permission is still missing.
 */
package org.garvivo.android.sunaodigitalclock.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import org.garvivo.android.sunaodigitalclock.ClockSelector;
import org.garvivo.android.sunaodigitalclock.PermissionHelper;
import org.garvivo.android.sunaodigitalclock.R;
import org.garvivo.android.sunaodigitalclock.ads.InlineAdBanner;
import org.garvivo.android.sunaodigitalclock.util.AppPreferences;
import org.garvivo.android.sunaodigitalclock.util.StartupLoader;
import org.garvivo.android.sunaodigitalclock.view.GachaAnimImageView;

public class ClockGachaActivity extends Activity{

    /**
     * The container must already exist, so this runs after initGachaView has called
     * setContentView.
     */
    private void setupAdBanner() {
        LinearLayout adContainerLayout = findViewById(R.id.ad_container);
        InlineAdBanner adBanner = new InlineAdBanner(this);
        adBanner.loadDefaultBanner();
        adBanner.addAdTo(adContainerLayout);
    }

    /**
     * A miss hides the drawing area and both reward views, leaving only the result message.
     */
    private void showGachaMiss() {
        findViewById(R.id.LayoutGacha).setVisibility(View.GONE);
        findViewById(R.id.LayoutGachaEnd).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.TextMsg)).setText(R.string.gacha_miss);
        findViewById(R.id.LayoutClock).setVisibility(View.GONE);
        findViewById(R.id.ImageWallpaper).setVisibility(View.GONE);
    }

    private void showGachaHit(ClockSelector.SelectionResult result) {
        findViewById(R.id.LayoutGacha).setVisibility(View.GONE);
        findViewById(R.id.LayoutGachaEnd).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.TextMsg)).setText(R.string.gacha_hit);
        // Type 1 is rendered as a clock skin. Any other type is treated as a wallpaper, with
        // result.index used as the row in wallpaperDrawables.
        if(result.type == 1){
            // Each call adds a fresh clock view to LayoutClock. It is called once per draw, after
            // the animation ends.
            View clockView = LayoutInflater.from(this).inflate(R.layout.widget_clock, null);
            LinearLayout clockLayout = findViewById(R.id.LayoutClock);
            clockLayout.addView(clockView);

            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int clockIdx = result.index;
            boolean is24h = AppPreferences.getInstance().is24Hour();
            // The returned array is read in a fixed order: 0 hour tens, 1 hour ones, 2 minute
            // tens, 3 minute ones, 4 colon, 5 left, 6 right, 7 background.
            int[] clockImages = ClockSelector.resolveDigitDrawables(clockIdx, is24h, hour, minute);

            ImageView hour10 = clockView.findViewById(R.id.ImageHour10);
            ImageView hour01 = clockView.findViewById(R.id.ImageHour01);
            ImageView minute10 = clockView.findViewById(R.id.ImageMinute10);
            ImageView minute01 = clockView.findViewById(R.id.ImageMinute01);
            ImageView colon = clockView.findViewById(R.id.ImageColon);
            ImageView background = clockView.findViewById(R.id.ImageBackground);
            ImageView middleLeft = clockView.findViewById(R.id.ImageLeft);
            ImageView middleRight = clockView.findViewById(R.id.ImageRight);

            // In 12-hour mode the tens digit shows only when hour % 12 is 10 or 11. For example,
            // 22:05 gives 22 % 12 = 10, so it is visible; 09:05 gives 9, so it is hidden. In
            // 24-hour mode the tens digit is always shown.
            if (is24h || hour % 12 >= 10) {
                hour10.setVisibility(View.VISIBLE);
            } else {
                hour10.setVisibility(View.GONE);
            }

            hour10.setImageResource(clockImages[0]);
            hour01.setImageResource(clockImages[1]);
            minute10.setImageResource(clockImages[2]);
            minute01.setImageResource(clockImages[3]);
            colon.setImageResource(clockImages[4]);
            middleLeft.setImageResource(clockImages[5]);
            middleRight.setImageResource(clockImages[6]);
            background.setImageResource(clockImages[7]);
            clockLayout.setVisibility(View.VISIBLE);
            // Sets the NEW badge on the main menu's clock skins entry.
            AppPreferences.getInstance().setClockKisekaeBadge(true);
        } else {
            ImageView wallpaper = findViewById(R.id.ImageWallpaper);
            // Column 0 of the wallpaper row is the image shown as the prize.
            wallpaper.setImageResource(ClockSelector.wallpaperDrawables[result.index][0]);
            wallpaper.setVisibility(View.VISIBLE);
            AppPreferences.getInstance().setWallpaperKisekaeBadge(true);
        }
    }

    private void initGachaView() {
        setContentView(R.layout.activity_gacha);

        findViewById(R.id.ImageBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        GachaAnimImageView gachaAnimView = findViewById(R.id.GachaAnimView);
        gachaAnimView.setOnListener(new GachaAnimImageView.GachaAnimListener() {
            @Override
            public void onAnimationEnd() {

                // The preference is read once here and reused for the outcome notification, so the
                // start and the miss or hit calls stay consistent within one draw.
                boolean isPushEnabled = AppPreferences.getInstance().isGachaNotificationEnabled();
                if (isPushEnabled) {
                    StartupLoader.getInstance().onGachaStart(getApplicationContext());
                }

                // The outcome is decided only after the animation ends, not while it plays.
                ClockSelector.SelectionResult result = ClockSelector.getInstance().selectRandom();

                if(result.selected == false) {
                    if (isPushEnabled) {
                        StartupLoader.getInstance().onGachaMiss(getApplicationContext());
                    }
                    showGachaMiss();
                } else {
                    if (isPushEnabled) {
                        StartupLoader.getInstance().onGachaHit(getApplicationContext());
                    }
                    showGachaHit(result);
                }
            }
        });

        gachaAnimView.startAnimation();

        // This reads the preference separately from the listener's read, which happens later when
        // the animation ends.
        if(AppPreferences.getInstance().isGachaNotificationEnabled()) {
            StartupLoader.getInstance().prepare();
        }

        findViewById(R.id.LayoutHint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check order matches onResume: the notification permission is checked first,
                // and exact alarms only once notifications are enabled. A tap therefore opens the
                // settings screen that the visible hint text describes.
                if(!PermissionHelper.areNotificationsEnabled(getApplicationContext())) {
                    PermissionHelper.openNotificationSettings(getApplicationContext());
                } else if (!PermissionHelper.canScheduleExactAlarms(ClockGachaActivity.this)) {
                    PermissionHelper.openExactAlarmSettings(getApplicationContext());
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initGachaView();
        setupAdBanner();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the hint updates or hides when the user returns from a settings
        // screen opened by the hint.
        if(!PermissionHelper.areNotificationsEnabled(getApplicationContext())) {
            findViewById(R.id.LayoutHint).setVisibility(View.VISIBLE);
            TextView hintText = findViewById(R.id.text_hint);
            hintText.setText(R.string.hint_notification);
        } else if (!PermissionHelper.canScheduleExactAlarms(this)) {
            findViewById(R.id.LayoutHint).setVisibility(View.VISIBLE);
            TextView hintText = findViewById(R.id.text_hint);
            hintText.setText(R.string.hint_alarm_schedule);
        } else{
            findViewById(R.id.LayoutHint).setVisibility(View.GONE);
        }
    }
}
