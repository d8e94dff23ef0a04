package org.garvivo.android.sunaodigitalclock.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and counters, one SharedPreferences file. init runs first, in
 * ClockApplication.onCreate.
 */
public class AppPreferences {

    /**
     * Created eagerly, but prefs stays null until init, so any getter or setter called earlier
     * throws NullPointerException.
     */
    private static final AppPreferences instance = new AppPreferences();

    private SharedPreferences prefs;

    private AppPreferences() {
    }

    public static AppPreferences getInstance() {
        return instance;
    }

    public void init(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        prefs = context.getSharedPreferences("pref_sunao_digital_clock", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background. A read
        // right after a put therefore sees the new value.
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    // Clock skin, row of ClockSelector.clockDrawables; skins 0 and 1 are unlocked from the start.
    public int getClockIndex() {
        return getInt("pref_clock_index", 0);
    }

    public void setClockIndex(int index) {
        putInt("pref_clock_index", index);
    }

    public boolean is24Hour() {
        return getBoolean("pref_24hour", false);
    }

    public void set24Hour(boolean value) {
        putBoolean("pref_24hour", value);
    }

    // Wallpaper, row of ClockSelector.wallpaperDrawables.
    public int getSelectedIndex() {
        return getInt("pref_wallpaper_index", 0);
    }

    public void setSelectedIndex(int index) {
        putInt("pref_wallpaper_index", index);
    }

    public boolean shouldShowHowToSetup() {
        // True on a fresh install, until it is set false.
        return getBoolean("pref_show_how_to_setup", true);
    }

    public void setShowHowToSetup(boolean value) {
        putBoolean("pref_show_how_to_setup", value);
    }

    // On at first: the gacha screen's hint asks only for the permissions the notification needs.
    public boolean isGachaNotificationEnabled() {
        return getBoolean("pref_gacha_notification", true);
    }

    public void setGachaNotificationEnabled(boolean value) {
        putBoolean("pref_gacha_notification", value);
    }

    public boolean isClockKisekaeBadge() {
        return getBoolean("pref_badge_clock_kisekae", false);
    }

    public void setClockKisekaeBadge(boolean value) {
        putBoolean("pref_badge_clock_kisekae", value);
    }

    public boolean isWallpaperKisekaeBadge() {
        return getBoolean("pref_badge_wallpaper_kisekae", false);
    }

    public void setWallpaperKisekaeBadge(boolean value) {
        putBoolean("pref_badge_wallpaper_kisekae", value);
    }

    // Bonus stage: 0 before the first bonus, then the day thresholds of BonusPushScheduler.
    public int getLocalPushStage() {
        return getInt("pref_local_push_stage", 0);
    }

    public void setLocalPushStage(int stage) {
        putInt("pref_local_push_stage", stage);
    }

    // 0 until the first launch is recorded.
    public long getFirstLaunchTime() {
        return getLong("pref_first_launch_time", 0);
    }

    public void setFirstLaunchTime(long time) {
        putLong("pref_first_launch_time", time);
    }

    // Comma-separated ids of the last bonus, "" when none.
    public String getBonusStampIds() {
        return getString("pref_bonus_stamp_ids", "");
    }

    public void setBonusStampIds(String ids) {
        putString("pref_bonus_stamp_ids", ids);
    }

    public int getMissCount() {
        // Consecutive gacha misses. The gacha tests expect a hit to reset this to 0, and the draw
        // after 10 misses to grant an unused item.
        return getInt("pref_miss_count", 0);
    }

    public void setMissCount(int count) {
        putInt("pref_miss_count", count);
    }

    public boolean isFirstGacha() {
        // True until the first gacha is recorded.
        return getBoolean("pref_first_gacha", true);
    }

    public void setFirstGacha(boolean value) {
        putBoolean("pref_first_gacha", value);
    }

    // Full (4) at first, the most the main screen shows.
    public int getStars() {
        return getInt("pref_stars", 4);
    }

    public void setStars(int stars) {
        putInt("pref_stars", stars);
    }

    // Bottom colour, 0..6.
    public int getBackgroundIndex() {
        return getInt("pref_background_index", 0);
    }

    public void setBackgroundIndex(int index) {
        putInt("pref_background_index", index);
    }

    // Day of year the info badge was last opened; 0 matches no day.
    public int getLastBonusDay() {
        return getInt("pref_last_bonus_day", 0);
    }

    public void setLastBonusDay(int day) {
        putInt("pref_last_bonus_day", day);
    }

    // NEW badge on the pin-widget entry until it is first tapped.
    public boolean isPinWidgetBadge() {
        return getBoolean("pref_badge_pin_widget", true);
    }

    public void setPinWidgetBadge(boolean value) {
        putBoolean("pref_badge_pin_widget", value);
    }

    public boolean isSoundEnabled() {
        return getBoolean("pref_sound", true);
    }

    public void setSoundEnabled(boolean value) {
        putBoolean("pref_sound", value);
    }

    public boolean isVibrationEnabled() {
        return getBoolean("pref_vibration", true);
    }

    public void setVibrationEnabled(boolean value) {
        putBoolean("pref_vibration", value);
    }

    // Star time below 5 minutes carried to the next count.
    public long getRemainderMillis() {
        // Worked example: if 7 minutes have passed, one count is made and 2 minutes (120000 ms)
        // are stored here.
        return getLong("pref_remainder_millis", 0);
    }

    public void setRemainderMillis(long millis) {
        putLong("pref_remainder_millis", millis);
    }

    public long getLastUpdateTime() {
        // 0 when never set.
        return getLong("pref_last_update_time", 0);
    }

    public void setLastUpdateTime(long time) {
        putLong("pref_last_update_time", time);
    }

    // Time of the last reward; 0 when none.
    public long getLastGachaTime() {
        return getLong("pref_last_gacha_time", 0);
    }

    public void setLastGachaTime(long time) {
        putLong("pref_last_gacha_time", time);
    }
}
