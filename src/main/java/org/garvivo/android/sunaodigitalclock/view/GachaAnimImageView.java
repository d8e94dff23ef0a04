/*
 * ImageView that plays one spin-and-grow animation on itself and, when it ends, calls the listener
 * given to setOnListener, if any. The listener is read only when the animation ends, so it can be
 * set at any time before then.
 */
package org.garvivo.android.sunaodigitalclock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * Gacha image that spins and grows once, then tells its listener.
 */
public class GachaAnimImageView extends ImageView {

    public interface GachaAnimListener {
        void onAnimationEnd();
    }

    private GachaAnimListener listener;

    public GachaAnimImageView(Context context) {
        super(context);
    }

    public GachaAnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnListener(GachaAnimListener listener) {
        this.listener = listener;
    }

    // 2回転しながら拡大(1.5秒)、終了後にリスナーへ通知
    public void startAnimation() {
        // true makes both animations share the set's interpolator. The set's 1500 ms duration
        // applies to both, so they run together.
        AnimationSet set = new AnimationSet(true);
        // 720 degrees is two full turns around the view's centre (0.5 of its own width and
        // height).
        set.addAnimation(new RotateAnimation(0, 720,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        // Grows from 30% to full size on both axes, anchored at the centre.
        set.addAnimation(new ScaleAnimation(0.3f, 1.0f, 0.3f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.setDuration(1500);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Without a listener the end passes silently.
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(set);
    }
}
