/*
 * Shows a picker of thirty wallpaper thumbnails above a preview area. The preview's background is
 * the selected wallpaper, and its clock widget shows the current time in the chosen digit style.
 * The selected index is kept in AppPreferences. A tap on an unlocked thumbnail moves the red
 * highlight, stores the new index and repaints the preview, while locked thumbnails show a key
 * image and can't be selected. onCreate builds the views once; onResume re-reads the stored state
 * and registers a minute-tick receiver, which onPause removes. A setup hint, its dialog and a
 * button all lead to the system live-wallpaper screen.
 */
package org.garvivo.android.sunaodigitalclock.activity;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Calendar;

import org.garvivo.android.sunaodigitalclock.R;
import org.garvivo.android.sunaodigitalclock.ClockSelector;
import org.garvivo.android.sunaodigitalclock.service.LiveWallpaperService;
import org.garvivo.android.sunaodigitalclock.util.AppPreferences;
import org.garvivo.android.sunaodigitalclock.util.CustomDialog;
import org.garvivo.android.sunaodigitalclock.util.ExternalLinks;

public class ClockWallpaperKisekaeActivity extends BaseActivity {
    private LinearLayout clockLayout = null;
    private RelativeLayout topLayout = null;
    /**
     * Filled by setupImageItems. Slot i holds the thumbnail for wallpaper index i, the same index
     * that selects a row of ClockSelector.wallpaperDrawables and that is stored as the selected
     * index. Every method that reads this array needs setupImageItems to have run first.
     */
    private ImageView[] imageViews = new ImageView[30];
    /**
     * Thirty layout ids, one per thumbnail, matching the length of imageViews; their order fixes
     * which wallpaper index each thumbnail stands for.
     */
    private static final int[] imageIds = new int[] {
            R.id.ImageItem001,
            R.id.ImageItem002,
            R.id.ImageItem003,
            R.id.ImageItem004,
            R.id.ImageItem005,
            R.id.ImageItem006,
            R.id.ImageItem007,
            R.id.ImageItem008,
            R.id.ImageItem009,
            R.id.ImageItem010,
            R.id.ImageItem011,
            R.id.ImageItem012,
            R.id.ImageItem013,
            R.id.ImageItem014,
            R.id.ImageItem015,
            R.id.ImageItem016,
            R.id.ImageItem017,
            R.id.ImageItem018,
            R.id.ImageItem019,
            R.id.ImageItem020,
            R.id.ImageItem021,
            R.id.ImageItem022,
            R.id.ImageItem023,
            R.id.ImageItem024,
            R.id.ImageItem025,
            R.id.ImageItem026,
            R.id.ImageItem027,
            R.id.ImageItem028,
            R.id.ImageItem029,
            R.id.ImageItem030
    };

    private void findTopLayout() {
        topLayout = findViewById(R.id.LayoutTop);
    }

    /**
     * Column 0 of the selected row of wallpaperDrawables is the preview background, while
     * setupImageItems uses column 2 of each row for the thumbnail.
     */
    private void updateTopBackground() {
        int index = AppPreferences.getInstance().getSelectedIndex();
        topLayout.setBackgroundResource(ClockSelector.wallpaperDrawables[index][0]);
    }

    /**
     * Inflating with a null parent drops the layout_ attributes of the widget's root, so the clock
     * view takes LinearLayout defaults when it is added. Its digit images are filled later by
     * updateClockDisplay, which looks them up inside clockLayout.
     */
    private void initClockView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View clockView = inflater.inflate(R.layout.widget_clock, null);
        clockLayout = findViewById(R.id.LayoutClock);
        clockLayout.addView(clockView);
    }

    private void bindWallpaperButton() {
        findViewById(R.id.ImageSetWallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWallpaperChooser();
            }
        });
    }

    /**
     * The hint is shown and wired only while the preference asks for it; otherwise the hint base
     * keeps the visibility the layout gives it. The dialog it opens can turn the preference off.
     */
    private void setupHowToSetup() {
        final AppPreferences appPreferences = AppPreferences.getInstance();
        if(appPreferences.shouldShowHowToSetup()) {
            ((TextView)findViewById(R.id.TextHowtoSetup)).setText(R.string.how_to_setup_wallpaer);
            findViewById(R.id.LayoutHowToSetupBase).setVisibility(View.VISIBLE);

            findViewById(R.id.LayoutHowToSetup).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playClickSound();
                            showSuggestDialog();
                        }
                    }
            );
        }
    }

    /**
     * Order matters: setContentView must come before any findViewById, and setupImageItems must
     * fill imageViews before onResume calls refreshUi, which highlights through that array.
     */
    private void initViews() {
        setContentView(R.layout.activity_wallpaper_kisekae);
        findTopLayout();
        initClockView();
        setupImageItems();
        setupHowToSetup();
        bindWallpaperButton();
    }

    /**
     * The badge is added after the thumbnail, so in a frame holding only the thumbnail it becomes
     * child 1, the position hideBadge looks at. It sits at its natural size in the bottom-right
     * corner.
     */
    private void addNewBadge(FrameLayout frameLayout) {
        ImageView imageNew = new ImageView(this);
        imageNew.setImageResource(R.drawable.img_item_new);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
        imageNew.setLayoutParams(layoutParams);
        frameLayout.addView(imageNew);
    }

    private void hideBadge(FrameLayout frameLayout) {
        // getChildAt returns null when the frame has no second child, so a frame that never got a
        // badge is left alone.
        View badge = frameLayout.getChildAt(1);
        if(badge != null) {
            badge.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the stored index on each call, so it must run after the new index is saved; an index
     * outside 0 to 29 would throw on the array access.
     */
    private void highlightSelected() {
        int index = AppPreferences.getInstance().getSelectedIndex();
        FrameLayout frameLayout = (FrameLayout)imageViews[index].getParent();
        frameLayout.setBackgroundColor(Color.RED);
    }

    /**
     * Must run before the stored index changes, because it clears the frame of whichever index is
     * stored at the moment of the call.
     */
    private void clearSelectedBackground() {
        int index = AppPreferences.getInstance().getSelectedIndex();
        FrameLayout frameLayout = (FrameLayout)imageViews[index].getParent();
        frameLayout.setBackgroundColor(Color.TRANSPARENT);
    }

    private void setupImageItems() {
        int width = ExternalLinks.getScreenWidth(this);
        // Six thumbnails fit across the screen: on a screen 1080 pixels wide, each becomes a 180
        // by 180 pixel square. One LayoutParams object is shared by all thirty views.
        width = (width / 6);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, width);

        // A 2 dp padding, converted to pixels by dpToPx, insets each image within its square.
        int pad = ExternalLinks.dpToPx(getApplicationContext(), 2);

        // Declared final so that the click listeners created in the loop can capture it.
        final ClockSelector selector = ClockSelector.getInstance();

        int len = imageIds.length;
        for(int i = 0; i < len; i++) {
            imageViews[i] = findViewById(imageIds[i]);

            imageViews[i].setPadding(pad, pad, pad, pad);

            imageViews[i].setLayoutParams(layoutParams);

            // Locked wallpapers show the shared key image instead of their own thumbnail from
            // column 2.
            if(selector.isWallpaperEnabled(i)) {
                imageViews[i].setImageResource(ClockSelector.wallpaperDrawables[i][2]);
            }
            else {
                imageViews[i].setImageResource(R.drawable.img_clock_key);
            }

            // The tag carries the index to the listener, which reads it back from the clicked view
            // rather than from the loop variable.
            imageViews[i].setTag(i);
            imageViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playClickSound();

                    int idxClicked = (Integer) v.getTag();
                    // Taps on locked thumbnails only play the sound. For an unlocked one, the old
                    // frame is cleared before the new index is stored, and then the preview and
                    // highlight follow, so only the newly stored frame stays red.
                    if(selector.isWallpaperEnabled(idxClicked)) {
                        clearSelectedBackground();
                        AppPreferences.getInstance().setSelectedIndex(idxClicked);
                        updateTopBackground();
                        highlightSelected();

                        // The assigned flag marks a wallpaper as new. Its first selection clears
                        // the flag and hides the badge, so setupImageItems adds no badge for it
                        // the next time the views are built.
                        if(selector.isWallpaperAssigned(idxClicked)) {
                            selector.setWallpaperAssigned(idxClicked, false);
                            hideBadge((FrameLayout)imageViews[idxClicked].getParent());
                        }
                    }
                }
            });

            // A badge is added only for wallpapers flagged as assigned, and only after the
            // thumbnail is already in its frame.
            if(selector.isWallpaperAssigned(i)) {
                FrameLayout frameLayout = (FrameLayout)imageViews[i].getParent();
                addNewBadge(frameLayout);
            }
        }
    }

    /**
     * Both buttons end by calling dialog.cancel(). The close button also reads the toggle in the
     * dialog, whose row is forced visible here.
     */
    @SuppressLint("InflateParams")
    private void showSuggestDialog() {
        final CustomDialog dialog = new CustomDialog(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.dialog_wallpaper_suggest, null);
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        dialogView.findViewById(R.id.LayoutNoDisplay).setVisibility(View.VISIBLE);
        dialogView.findViewById(R.id.ButtonClose).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToggleButton toggleButton = dialogView.findViewById(R.id.ToggleNoDisplay);
                        // A checked toggle turns the hint off in preferences and also hides it on
                        // this screen at once, without waiting for the views to be rebuilt.
                        if(toggleButton.isChecked()) {
                            AppPreferences.getInstance().setShowHowToSetup(false);

                            findViewById(R.id.LayoutHowToSetupBase).setVisibility(View.GONE);
                        }
                        dialog.cancel();
                    }
                }
        );

        dialogView.findViewById(R.id.ImageGuide).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the live-wallpaper screen first, and then closes the dialog.
                        openWallpaperChooser();
                        dialog.cancel();
                    }
                }
        );
        dialog.show();
    }

    /**
     * First tries the screen that preselects LiveWallpaperService. If startActivity throws, the
     * generic live-wallpaper chooser is tried instead, and if that also throws, the tap has no
     * effect.
     */
    private void openWallpaperChooser() {
        try {
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, LiveWallpaperService.class));
            startActivity(intent);
        }
        catch (Exception e) {
            try {
                Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            catch (Exception eInner) {
            }
        }
    }

    /**
     * Called from onResume. It re-reads the stored index for the preview background and the clock,
     * clears all thirty frames, and then highlights only the stored index, so the screen matches
     * the preferences after any pause.
     */
    private void refreshUi() {
        updateTopBackground();
        updateClockDisplay();
        for (ImageView imageView : imageViews) {
            ((FrameLayout)imageView.getParent()).setBackgroundColor(Color.TRANSPARENT);
        }
        highlightSelected();
    }

    /**
     * ACTION_TIME_TICK is sent once a minute and can only be received by a receiver registered in
     * code, which is why this one is registered in onResume.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_TIME_TICK.equals(action)) {
                updateClockDisplay();
            }
        }
    };

    private void registerTimeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(timeTickReceiver, intentFilter);
    }

    /**
     * Paired with registerTimeReceiver; unregistering a receiver that isn't registered throws
     * IllegalArgumentException, so onResume and onPause must keep the two calls balanced.
     */
    private void unregisterTimeReceiver() {
        unregisterReceiver(timeTickReceiver);
    }

    /**
     * The returned array is read at indexes 0 to 7, in this order: hour tens, hour ones, minute
     * tens, minute ones, colon, left, right and background. These map onto the eight views of the
     * clock widget.
     */
    private void updateClockDisplay() {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);

        int idxStyle = AppPreferences.getInstance().getClockIndex();
        boolean is24 = AppPreferences.getInstance().is24Hour();
        int[] clockImages = ClockSelector.resolveDigitDrawables(idxStyle, is24, hour, min);

        ImageView ivHour10 = clockLayout.findViewById(R.id.ImageHour10);
        ImageView ivHour01 = clockLayout.findViewById(R.id.ImageHour01);
        ImageView ivMinute10 = clockLayout.findViewById(R.id.ImageMinute10);
        ImageView ivMinute01 = clockLayout.findViewById(R.id.ImageMinute01);
        ImageView ivColon = clockLayout.findViewById(R.id.ImageColon);
        ImageView ivLeft = clockLayout.findViewById(R.id.ImageLeft);
        ImageView ivRight = clockLayout.findViewById(R.id.ImageRight);
        ImageView ivBackground = clockLayout.findViewById(R.id.ImageBackground);

        // in 12-hour mode the leading hour digit is only shown from 10 o'clock on
        if (is24 == true || hour % 12 >= 10) {
            // For example, 22:05 gives 22 % 12 = 10 and shows the digit, 09:30 gives 9 and hides
            // it, and noon and midnight both give 0 and hide it as well.
            ivHour10.setVisibility(View.VISIBLE);
        }
        else {
            ivHour10.setVisibility(View.GONE);
        }
        ivHour10.setImageResource(clockImages[0]);
        ivHour01.setImageResource(clockImages[1]);
        ivMinute10.setImageResource(clockImages[2]);
        ivMinute01.setImageResource(clockImages[3]);
        ivColon.setImageResource(clockImages[4]);
        ivLeft.setImageResource(clockImages[5]);
        ivRight.setImageResource(clockImages[6]);
        ivBackground.setImageResource(clockImages[7]);
    }


    /**
     * Only builds the views; the preview and the clock are filled in onResume, which always
     * follows onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the minute updates while the screen is not in the foreground.
        unregisterTimeReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // refreshUi runs before the receiver is registered, so the clock is correct at once rather
        // than only after the next minute tick.
        refreshUi();
        registerTimeReceiver();
    }

}
