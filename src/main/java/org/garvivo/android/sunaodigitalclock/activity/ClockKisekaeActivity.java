/*
 * Lets the user pick a clock skin from a 50-cell grid, with a live preview clock over the saved
 * wallpaper. Each cell shows a thumbnail when ClockSelector reports it enabled and a key image
 * otherwise. Tapping an enabled cell saves its index in AppPreferences, redraws the preview, moves
 * the red highlight and clears its NEW badge. While the activity is resumed, a TIME_TICK receiver
 * redraws the preview every minute. onPause unregisters that receiver and refreshes any
 * home-screen widgets so they show the choice. A banner offers widget setup help until the user
 * opts out.
 */
package org.garvivo.android.sunaodigitalclock.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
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
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Calendar;

import org.garvivo.android.sunaodigitalclock.ClockSelector;
import org.garvivo.android.sunaodigitalclock.ClockWidgetManager;
import org.garvivo.android.sunaodigitalclock.R;
import org.garvivo.android.sunaodigitalclock.util.AppPreferences;
import org.garvivo.android.sunaodigitalclock.util.CustomDialog;
import org.garvivo.android.sunaodigitalclock.util.ExternalLinks;

public class ClockKisekaeActivity extends BaseActivity {

    //アイテムを広げて管理するための配列
    private static final int[] itemViewIds = new int[]{
            R.id.ImageItem001, R.id.ImageItem002, R.id.ImageItem003, R.id.ImageItem004, R.id.ImageItem005,
            R.id.ImageItem006, R.id.ImageItem007, R.id.ImageItem008, R.id.ImageItem009, R.id.ImageItem010,
            R.id.ImageItem011, R.id.ImageItem012, R.id.ImageItem013, R.id.ImageItem014, R.id.ImageItem015,
            R.id.ImageItem016, R.id.ImageItem017, R.id.ImageItem018, R.id.ImageItem019, R.id.ImageItem020,
            R.id.ImageItem021, R.id.ImageItem022, R.id.ImageItem023, R.id.ImageItem024, R.id.ImageItem025,
            R.id.ImageItem026, R.id.ImageItem027, R.id.ImageItem028, R.id.ImageItem029, R.id.ImageItem030,
            R.id.ImageItem031, R.id.ImageItem032, R.id.ImageItem033, R.id.ImageItem034, R.id.ImageItem035,
            R.id.ImageItem036, R.id.ImageItem037, R.id.ImageItem038, R.id.ImageItem039, R.id.ImageItem040,
            R.id.ImageItem041, R.id.ImageItem042, R.id.ImageItem043, R.id.ImageItem044, R.id.ImageItem045,
            R.id.ImageItem046, R.id.ImageItem047, R.id.ImageItem048, R.id.ImageItem049, R.id.ImageItem050,
    };

    //時計表示のレイアウト
    private LinearLayout clockLayout = null;

    //すべての項目
    private ImageView itemViews[] = new ImageView[50];

    /**
     * ACTION_TIME_TICK arrives once a minute and only to receivers registered at runtime. This
     * receiver is registered in onResume and unregistered in onPause, so the preview updates only
     * while visible. The action check ignores any other intent.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                updateClockDigits();
            }
        }
    };

    /**
     * The badge is added as the frame's second child, after the item image. hideBadge relies on
     * this by looking at child index 1.
     */
    private void addNewBadge(FrameLayout frameLayout) {
        final ImageView imageNew = new ImageView(this);
        imageNew.setImageResource(R.drawable.img_item_new);
        //画像の右下に表示
        imageNew.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
        frameLayout.addView(imageNew);
    }

    /**
     * Reads the index that is still stored, so it must run before setClockIndex saves a new one;
     * otherwise the old cell would keep its red background.
     */
    private void clearSelectedHighlight(){
        int currentIndex = AppPreferences.getInstance().getClockIndex();
        FrameLayout currentParent = (FrameLayout) itemViews[currentIndex].getParent();
        currentParent.setBackgroundColor(Color.TRANSPARENT);
    }

    private void registerTimeTickReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(timeTickReceiver, filter);
    }

    /**
     * Child 1 exists only if addNewBadge ran for this frame; otherwise the method returns without
     * change. The badge is hidden, not removed.
     */
    private void hideBadge(FrameLayout frameLayout) {
        View lastChild = frameLayout.getChildAt(1);
        if(lastChild == null){
            return;
        }
        lastChild.setVisibility(View.GONE);
    }

    /**
     * Skipped when no widget is placed, so the tick-free widget update runs only when there is
     * something to refresh.
     */
    private void refreshWidgetIfNeeded(){
        if(ClockWidgetManager.hasWidgets(getApplicationContext())){
            ClockWidgetManager.updateWidgetViews(getApplicationContext());
        }
    }

    /**
     * The stored index is used directly into itemViews, so it must be in 0..49 or the lookup
     * throws ArrayIndexOutOfBoundsException.
     */
    private void highlightSelected(){
        int currentIndex = AppPreferences.getInstance().getClockIndex();
        FrameLayout currentParent = (FrameLayout) itemViews[currentIndex].getParent();
        currentParent.setBackgroundColor(Color.RED);
    }

    /**
     * Uses column 0 of the selected wallpaper row as the screen background.
     */
    private void applyTheme(){
        //壁紙を設定
        int themeIndex = AppPreferences.getInstance().getSelectedIndex();
        findViewById(R.id.LayoutTop).setBackgroundResource(ClockSelector.wallpaperDrawables[themeIndex][0]);
    }

    /**
     * Sets the clockLayout field that updateClockDigits reads. It must run before any redraw;
     * onCreate runs it before onResume and the tick receiver do.
     */
    private void addClockWidget(){
        View itemLayout = LayoutInflater.from(this).inflate(R.layout.widget_clock, null);
        clockLayout = findViewById(R.id.LayoutClock);
        clockLayout.addView(itemLayout);
    }

    private void setupItems(){
        //時計アイテムを設置
        int screenWidth = ExternalLinks.getScreenWidth(this);
        // Six cells per screen width, square. For example, a 1080 px wide screen gives 180 × 180
        // px cells, each padded by 2 dp on every side. All cells share one LayoutParams instance.
        int cellWidth = screenWidth / 6;
        final FrameLayout.LayoutParams cellLayoutParams = new FrameLayout.LayoutParams(cellWidth, cellWidth);
        int margin = ExternalLinks.dpToPx(getApplicationContext(), 2);
        //タイルを50まで広げる
        final ClockSelector selector = ClockSelector.getInstance();
        // itemViewIds has 50 entries, matching the 50 slots in itemViews.
        for(int i = 0; i < itemViewIds.length; i++){
            itemViews[i] = findViewById(itemViewIds[i]);
            itemViews[i].setPadding(margin, margin, margin, margin);
            itemViews[i].setLayoutParams(cellLayoutParams);
            //使用可能な時計はサムネイル、それ以外は鍵画像
            if(selector.isClockEnabled(i)){
                // Column 11 of a clock's drawable row serves as its thumbnail.
                itemViews[i].setImageResource(ClockSelector.clockDrawables[i][11]);
            } else {
                itemViews[i].setImageResource(R.drawable.img_clock_key);
            }
            // The tag carries the cell index so the click handler can read it back from the
            // clicked view.
            itemViews[i].setTag(i);

            itemViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playClickSound();
                    final int received = (Integer) v.getTag();
                    // Enablement is checked again at click time; a locked cell only plays the
                    // click sound.
                    boolean isClockEnable = selector.isClockEnabled(received);
                    if(isClockEnable) {
                        // The order matters: the old highlight is cleared while the old index is
                        // still stored, then the new index is saved, redrawn and highlighted.
                        clearSelectedHighlight();
                        //選択された時計を保存
                        AppPreferences.getInstance().setClockIndex(received);
                        //時計を再描画
                        updateClockDigits();
                        highlightSelected();

                        // The first selection of a newly won clock clears its NEW flag in
                        // ClockSelector and hides the badge shown in this session.
                        if (selector.isClockAssigned(received)) {
                            selector.setClockAssigned(received, false);
                            FrameLayout frameLayout = (FrameLayout) itemViews[received].getParent();
                            hideBadge(frameLayout);
                        }
                    }
                }
            });
            // Badges are added only during setup; a clock assigned while this screen is open does
            // not get one until the screen is recreated.
            if(selector.isClockAssigned(i)){
                FrameLayout frameLayout = (FrameLayout) itemViews[i].getParent();
                addNewBadge(frameLayout);
            }
        }
    }

    private void setupHowToSetupBanner(){
        AppPreferences pref = AppPreferences.getInstance();
        if(pref.shouldShowHowToSetup()) {
            TextView textHowToSetup = findViewById(R.id.TextHowtoSetup);
            textHowToSetup.setText(R.string.how_to_setup_widget);
            findViewById(R.id.LayoutHowToSetupBase).setVisibility(View.VISIBLE);
            findViewById(R.id.LayoutHowToSetup).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playClickSound();
                    showWidgetSuggestDialog();
                }
            });
        }
    }

    /**
     * setContentView must come first because every later step looks up views in this layout.
     */
    private void initContent(){
        setContentView(R.layout.activity_clock_kisekae);

        applyTheme();

        addClockWidget();

        setupItems();

        //ウィジェットの置き方
        setupHowToSetupBanner();
    }

    @SuppressLint("InflateParams")
    private void showHowToSetWidgetDialog() {

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_how_to_set_widget, null);

        final CustomDialog dialog = new CustomDialog(this);
        dialog.setDialogView(view);
        dialog.show();

        view.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                dialog.cancel();
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so ButtonClose closes it. If the "don't show again" toggle
     * is checked, the opt-out is saved and the banner is hidden right away. ButtonHowto opens the
     * how-to dialog on top and leaves this one open.
     */
    @SuppressLint("InflateParams")
    private void showWidgetSuggestDialog(){
        final CustomDialog dialog = new CustomDialog(this);
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_widget_suggest, null);
        dialog.setDialogView(view);
        dialog.setCancelable(false);

        view.findViewById(R.id.LayoutNoDisplay).setVisibility(View.VISIBLE);
        view.findViewById(R.id.ViewDividerForNoDisplay).setVisibility(View.VISIBLE);

        view.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToggleButton toggleNoDisplay = view.findViewById(R.id.ToggleNoDisplay);
                if(toggleNoDisplay.isChecked()) {
                    //今後、このダイアログを表示しない。
                    AppPreferences.getInstance().setShowHowToSetup(false);
                    findViewById(R.id.LayoutHowToSetupBase).setVisibility(View.GONE);
                }
                dialog.cancel();
            }
        });

        view.findViewById(R.id.ButtonHowto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHowToSetWidgetDialog();
            }
        });

        dialog.show();
    }

    private void unregisterTimeTickReceiver(){
        unregisterReceiver(timeTickReceiver);
    }

    /**
     * Builds the preview for the stored clock index and the current time, using the same digit
     * order as in the gacha screen: indices 0–3 are the digits, 4 the colon, 5 and 6 the side
     * pieces, and 7 the background.
     */
    private void updateClockDigits(){
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int clockIdx = AppPreferences.getInstance().getClockIndex();
        boolean is24h = AppPreferences.getInstance().is24Hour();
        int[] clockImages = ClockSelector.resolveDigitDrawables(clockIdx, is24h, hour, minute);

        ImageView hour10 = clockLayout.findViewById(R.id.ImageHour10);
        ImageView hour01 = clockLayout.findViewById(R.id.ImageHour01);
        ImageView minute10 = clockLayout.findViewById(R.id.ImageMinute10);
        ImageView minute01 = clockLayout.findViewById(R.id.ImageMinute01);
        ImageView colon = clockLayout.findViewById(R.id.ImageColon);
        ImageView middleLeft = clockLayout.findViewById(R.id.ImageLeft);
        ImageView middleRight = clockLayout.findViewById(R.id.ImageRight);
        ImageView background = clockLayout.findViewById(R.id.ImageBackground);

        // In 12-hour mode the tens digit is hidden unless hour % 12 is 10 or 11. For example,
        // 14:30 gives 2, so it is hidden; 23:30 gives 11, so it is shown.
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
    }

    /**
     * Clears all 50 cell backgrounds, then highlights the stored index, so exactly one cell ends
     * up red whichever one was highlighted before.
     */
    private void refreshOnResume(){
        //選択された時計を同期
        updateClockDigits();
        for (ImageView itemView : itemViews) {
            ((FrameLayout) itemView.getParent()).setBackgroundColor(Color.TRANSPARENT);
        }
        highlightSelected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        initContent();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    protected void onPause(){
        super.onPause();
        //受信を停止
        unregisterTimeTickReceiver();

        refreshWidgetIfNeeded();
    }

    @Override
    protected void onResume(){
        super.onResume();

        // The preview is redrawn at once because ticks missed while paused were not received; the
        // receiver then takes over for later minutes.
        refreshOnResume();

        //時計のインクリメントレシーバーを登録
        registerTimeTickReceiver();
    }
}
