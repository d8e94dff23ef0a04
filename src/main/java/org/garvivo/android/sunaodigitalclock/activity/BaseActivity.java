/*
 * Base screen whose playClickSound plays the system key-click effect through AudioManager. The
 * sound setting is read on every call, so turning sound off takes effect on the next tap without
 * restarting the screen.
 */
package org.garvivo.android.sunaodigitalclock.activity;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import org.garvivo.android.sunaodigitalclock.util.AppPreferences;

/**
 * Common base of the app's screens.
 */
public class BaseActivity extends Activity {

    // タップ音(サウンド設定がONの時だけ鳴らす)
    public void playClickSound() {
        if (AppPreferences.getInstance().isSoundEnabled()) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
    }
}
