/*
 * Runs the app's main screen. It shows a digital clock drawn from image resources, refreshed on
 * resume and then on each system minute tick while the activity is in front. A counter of up to
 * four stars refills by one every five minutes, and each gacha that opens the gacha screen spends
 * one. When stars are at zero, the gacha button loads a rewarded ad that refills all four. All
 * persistent state lives in the AppPreferences singleton, and the tag on the ImageGacha view
 * records which button image is showing, which decides what a gacha tap does.
 */
package org.garvivo.android.sunaodigitalclock.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.Calendar;
import java.util.List;

import org.garvivo.android.sunaodigitalclock.BonusPushScheduler;
import org.garvivo.android.sunaodigitalclock.ClockSelector;
import org.garvivo.android.sunaodigitalclock.ClockWidgetManager;
import org.garvivo.android.sunaodigitalclock.PermissionHelper;
import org.garvivo.android.sunaodigitalclock.R;
import org.garvivo.android.sunaodigitalclock.UpgradeNotifier;
import org.garvivo.android.sunaodigitalclock.ads.AdInitializer;
import org.garvivo.android.sunaodigitalclock.ads.AdManager;
import org.garvivo.android.sunaodigitalclock.ads.AdLoader;
import org.garvivo.android.sunaodigitalclock.ads.NativeAdBinder;
import org.garvivo.android.sunaodigitalclock.provider.ClockWidgetProvider;
import org.garvivo.android.sunaodigitalclock.util.AppPreferences;
import org.garvivo.android.sunaodigitalclock.util.AppStartup;
import org.garvivo.android.sunaodigitalclock.util.Analytics;
import org.garvivo.android.sunaodigitalclock.util.ArtsPinAppWidgetUtils;
import org.garvivo.android.sunaodigitalclock.util.CustomDialog;
import org.garvivo.android.sunaodigitalclock.util.ExternalLinks;

/**
 * メインActivity
 *
 */
public class ClockMainActivity extends BaseActivity {

    /**
     * Settings-dialog swatches, in the same order as backgroundColors: the position of a button
     * here is its tag, the saved background index and the index into backgroundColors, so both
     * arrays must keep the same length and order.
     */
    private static final int[] menuButtonIds = {
        R.id.ImageMenuButtonBgColor01,
        R.id.ImageMenuButtonBgColor02,
        R.id.ImageMenuButtonBgColor03,
        R.id.ImageMenuButtonBgColor04,
        R.id.ImageMenuButtonBgColor05,
        R.id.ImageMenuButtonBgColor06,
        R.id.ImageMenuButtonBgColor07
    };

    /**
     * Set by addClockView during initViews; updateClock reads the digit views through it, so it
     * must not run before onCreate has built the views.
     */
    private LinearLayout clockLayout = null;

    /** 時刻が変化した際に呼び出されるReceiver */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The system sends ACTION_TIME_TICK once a minute, and only to receivers registered at
            // runtime, which is why registerTimeTick registers this one in code.
            if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                updateClock();
            }
        }
    };

    /**
     * ガチャ画面を起動
     */
    private void openGachaScreen() {
        // ガチャ画面に遷移
        Intent gachaIntent = new Intent(getApplicationContext(), ClockGachaActivity.class);
        startActivity(gachaIntent);
    }

    /**
     * ガチャボタンを押下
     * 初回の場合は、確認ダイアログを出す
     */
    private void handleGachaClick() {

        // The flag is cleared before the dialog opens, so the explanation shows only on the very
        // first tap, and that tap neither spends a star nor opens the gacha screen.
        if (AppPreferences.getInstance().isFirstGacha()) {
            // 一回目はダイアログを出す
            AppPreferences.getInstance().setFirstGacha(false);
            showGachaFirstDialog();
        } else {
            // スター数の確認
            int starCount = AppPreferences.getInstance().getStars();
            // Zero or fewer stars blocks the gacha; otherwise the pre-decrement below stores and
            // displays the reduced count, e.g. 3 stars become 2 both in preferences and in the
            // star images.
            if (starCount <= 0) {
                showNotEnoughStarDialog();
            } else {

                // スターの個数を1個減らす
                AppPreferences.getInstance().setStars(--starCount);

                // スターの個数を表示に反映
                updateStars(starCount);

                // ガチャ画面へ
                openGachaScreen();
            }
        }
    }

    /** 時刻が変化した際に呼び出されるReceiverを登録する */
    private void registerTimeTick() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        // Paired with unregisterTimeTick in onPause, so the receiver is only registered between
        // onResume and onPause.
        registerReceiver(timeTickReceiver, intentFilter);
    }

    /**
     * スターの表示を更新
     * @param starCount スター数
     */
    private void updateStars(int starCount) {

        ImageView imageStar1 = findViewById(R.id.ImageStar1);
        ImageView imageStar2 = findViewById(R.id.ImageStar2);
        ImageView imageStar3 = findViewById(R.id.ImageStar3);
        ImageView imageStar4 = findViewById(R.id.ImageStar4);

        switch (starCount) {
        case 0:
            imageStar1.setVisibility(View.GONE);
            imageStar2.setVisibility(View.GONE);
            imageStar3.setVisibility(View.GONE);
            break;
        case 1:
            imageStar1.setVisibility(View.VISIBLE);
            imageStar2.setVisibility(View.GONE);
            imageStar3.setVisibility(View.GONE);
            break;
        case 2:
            imageStar1.setVisibility(View.VISIBLE);
            imageStar2.setVisibility(View.VISIBLE);
            imageStar3.setVisibility(View.GONE);
            break;
        case 3:
            imageStar1.setVisibility(View.VISIBLE);
            imageStar2.setVisibility(View.VISIBLE);
            imageStar3.setVisibility(View.VISIBLE);
            break;
        default:
            // Counts of 4 or more show all four images; a negative count changes nothing, since
            // the early return leaves every image as it was.
            if (starCount >= 4) {
                imageStar1.setVisibility(View.VISIBLE);
                imageStar2.setVisibility(View.VISIBLE);
                imageStar3.setVisibility(View.VISIBLE);
                imageStar4.setVisibility(View.VISIBLE);
            }
            // Returning here skips the final line, which would otherwise hide the fourth star
            // again.
            return;
        }
        imageStar4.setVisibility(View.GONE);
    }

    /**
     * Indexed by the saved background index, which the settings swatches set in the range 0 to 6.
     */
    private final int[] backgroundColors = {
        R.color.base,
        R.color.bg_pink,
        R.color.bg_blue,
        R.color.bg_light_blue,
        R.color.bg_yellow,
        R.color.bg_orange,
        R.color.bg_green
    };

    /** 画面下の背景色の設定を反映 */
    private void applyBottomBackground() {
        int bottomPosition = AppPreferences.getInstance().getBackgroundIndex();
        // The stored index is used directly as an array position, so it must lie within
        // backgroundColors.
        findViewById(R.id.LayoutBottom).setBackgroundResource(backgroundColors[bottomPosition]);
    }

    /**
     * 画面下メニューのクリックイベントをセット
     */
    private class MenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // One listener instance serves all six bottom menu layouts and dispatches on the
            // clicked view's id; each branch plays the click sound first.
            int id = view.getId();
            if (id == R.id.LayoutAlarm) {
                playClickSound();
                openAlarms();
            } else if (id == R.id.LayoutClockKisekae) {
                playClickSound();
                openClockKisekae();
            } else if (id == R.id.LayoutWallpaperKisekae) {
                playClickSound();
                openWallpaperKisekae();
            } else if (id == R.id.LayoutGame) {
                playClickSound();
                openDeveloperPage();
            } else if (id == R.id.LayoutGacha) {
                playClickSound();
                // The gacha entry goes through handleGachaReward rather than straight to the
                // gacha, because the button may currently be showing a rewarded-ad state.
                handleGachaReward();
            } else if (id == R.id.LayoutStamp) {
                playClickSound();
                openLineStampPage();
            }
        }
    }

    /**
     * 画面下のメニューのイベントをバインド
     */
    private void bindMenuClicks() {
        MenuClickListener listener = new MenuClickListener();
        findViewById(R.id.LayoutAlarm).setOnClickListener(listener);
        findViewById(R.id.LayoutClockKisekae).setOnClickListener(listener);
        findViewById(R.id.LayoutWallpaperKisekae).setOnClickListener(listener);
        findViewById(R.id.LayoutGame).setOnClickListener(listener);
        findViewById(R.id.LayoutGacha).setOnClickListener(listener);
        findViewById(R.id.LayoutStamp).setOnClickListener(listener);
    }

    /**
     * 時計のViewを追加
     */
    private void addClockView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflating with a null parent means the root layout params from the XML are not applied;
        // addView then gives the view default params of the LinearLayout.
        View clockView = inflater.inflate(R.layout.widget_clock, null);
        clockLayout = findViewById(R.id.LayoutClock);
        clockLayout.addView(clockView);
    }

    /**
     * メニューアイテムを配置
     */
    private void setupMenuItems() {

        final Calendar now = Calendar.getInstance();

        // 水曜日のメニューに対するバッジ更新
        final ImageView imageBadgeInfo = findViewById(R.id.ImageBadgeInfo);
        imageBadgeInfo.setVisibility(View.GONE);
        // The info badge appears only on Wednesdays, and only if the stored day-of-year differs
        // from today's; for example stored 38 on a Wednesday that is day 45 shows it, stored 45
        // keeps it hidden.
        if (Calendar.WEDNESDAY == now.get(Calendar.DAY_OF_WEEK)) {
            if (AppPreferences.getInstance().getLastBonusDay() != now.get(Calendar.DAY_OF_YEAR)) {
                // 前回開いた日と違えば表示
                imageBadgeInfo.setVisibility(View.VISIBLE);
            }
        }

        findViewById(R.id.LayoutInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();

                Intent intent = new Intent(getApplicationContext(), ClockInfoActivity.class);

                // The badge's current visibility decides the extra passed to ClockInfoActivity;
                // tapping a visible badge also stores today's day-of-year, so the badge stays
                // hidden for the rest of that day.
                if (imageBadgeInfo.getVisibility() == View.VISIBLE) {
                    imageBadgeInfo.setVisibility(View.GONE);
                    intent.putExtra("extra_comic_badge", true);

                    // 開いた日を覚える
                    final Calendar nowCal = Calendar.getInstance();
                    AppPreferences.getInstance().setLastBonusDay(nowCal.get(Calendar.DAY_OF_YEAR));

                } else {
                    intent.putExtra("extra_comic_badge", false);
                }

                startActivity(intent);
            }
        });

        findViewById(R.id.LayoutSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 設定画面を表示する
                playClickSound();

                showPreferences();
            }
        });

        final View pinWidgetLayout = findViewById(R.id.LayoutPinAppWidget);
        // The pin-widget entry is shown only when pinning is supported; otherwise the whole layout
        // is hidden and gets no listener.
        if (ArtsPinAppWidgetUtils.isPinAppWidgetSupported()) {
            pinWidgetLayout.setVisibility(View.VISIBLE);
            final View imageBadgePinWidget = findViewById(R.id.ImageBadgePinAppWidget);

            // 新着表示の有無を制御
            if (AppPreferences.getInstance().isPinWidgetBadge()) {
                imageBadgePinWidget.setVisibility(View.VISIBLE);
            } else {
                imageBadgePinWidget.setVisibility(View.GONE);
            }

            // クリック時のハンドリング
            pinWidgetLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playClickSound();

                    // ピン留めリクエスト
                    ArtsPinAppWidgetUtils.requestPinAppWidget(getApplicationContext(), ClockWidgetProvider.class);

                    //　バッジ非表示
                    imageBadgePinWidget.setVisibility(View.GONE);
                    // Clearing the preference keeps the badge hidden on later launches, not just
                    // in the current view.
                    AppPreferences.getInstance().setPinWidgetBadge(false);
                }
            });
        } else {
            pinWidgetLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 各種Viewの初期化
     */
    private void initViews() {
        // 各種Viewを初期化していく
        setContentView(R.layout.activity_main);

        // 下部背景
        applyBottomBackground();

        // メニューのクリックイベントをバインド
        bindMenuClicks();

        // メニュー画面で使用するViewの配置を行う
        setupMenuItems();

        // 時計のViewを追加
        addClockView();
    }

    /**
     * ボーナスコレクションが達成したときの表示
     * @param stampIds コレクションしたスタンプのID
     * @param bonusType 1:時計 それ以外:壁紙
     * @param is1Day 1個だけのボーナスかどうか
     */
    private void showBonusDialog(List<Integer> stampIds, int bonusType, boolean is1Day) {

        // The stored local-push stage only chooses the dialog title (1 picks the one-day title)
        // and is passed to the log event at the end.
        int bonusDayType = AppPreferences.getInstance().getLocalPushStage();

        // 送信されてきたパラメータに応じた各種データの解析
        View view;
        LayoutInflater inflater = LayoutInflater.from(this);
        // A single bonus uses the one-image layout and reads only the first id; the four-image
        // layout reads ids 0 to 3, so the list must have at least four entries, which grantBonus
        // checks before calling.
        if (is1Day) {
            view = inflater.inflate(R.layout.dialog_1bonus_kisekae, null);
            // Type 1 takes images from column 11 of clockDrawables; any other type uses column 2
            // of wallpaperDrawables, each row picked by a stamp id.
            if (bonusType == 1) {
                ImageView imageStamp01 = view.findViewById(R.id.ImageStamp01);
                imageStamp01.setImageResource(ClockSelector.clockDrawables[stampIds.get(0)][11]);
            } else {
                ImageView imageStamp01 = view.findViewById(R.id.ImageStamp01);
                imageStamp01.setImageResource(ClockSelector.wallpaperDrawables[stampIds.get(0)][2]);
            }
        } else {
            view = inflater.inflate(R.layout.dialog_4bonus_kisekae, null);
            if (bonusType == 1) {
                ImageView imageStamp01 = view.findViewById(R.id.ImageStamp01);
                imageStamp01.setImageResource(ClockSelector.clockDrawables[stampIds.get(0)][11]);

                ImageView imageStamp02 = view.findViewById(R.id.ImageStamp02);
                imageStamp02.setImageResource(ClockSelector.clockDrawables[stampIds.get(1)][11]);

                ImageView imageStamp03 = view.findViewById(R.id.ImageStamp03);
                imageStamp03.setImageResource(ClockSelector.clockDrawables[stampIds.get(2)][11]);

                ImageView imageStamp04 = view.findViewById(R.id.ImageStamp04);
                imageStamp04.setImageResource(ClockSelector.clockDrawables[stampIds.get(3)][11]);
            } else {
                ImageView imageStamp01 = view.findViewById(R.id.ImageStamp01);
                imageStamp01.setImageResource(ClockSelector.wallpaperDrawables[stampIds.get(0)][2]);

                ImageView imageStamp02 = view.findViewById(R.id.ImageStamp02);
                imageStamp02.setImageResource(ClockSelector.wallpaperDrawables[stampIds.get(1)][2]);

                ImageView imageStamp03 = view.findViewById(R.id.ImageStamp03);
                imageStamp03.setImageResource(ClockSelector.wallpaperDrawables[stampIds.get(2)][2]);

                ImageView imageStamp04 = view.findViewById(R.id.ImageStamp04);
                imageStamp04.setImageResource(ClockSelector.wallpaperDrawables[stampIds.get(3)][2]);
            }
        }
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setDialogView(view);

        TextView textBonusTitle = view.findViewById(R.id.TextBonusTitle);
        textBonusTitle.setText(bonusDayType == 1 ?
            R.string.dialog_bouns_1day_title :
            R.string.dialog_bouns_title);

        final View buttonClose = view.findViewById(R.id.ButtonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        final View buttonGacha = view.findViewById(R.id.ButtonGacha);
        buttonGacha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ガチャ画面へ
                handleGachaClick();
                dialog.cancel();
            }
        });
        // Touches outside do not dismiss the dialog, so the user leaves it through the Close or
        // Gacha button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Logged after show, once per displayed bonus dialog, with the stage read at the start.
        BonusPushScheduler.logDialogEvent(bonusDayType);
    }

    /**
     * 初めてのガチャを回す場合のダイアログを出す
     */
    @SuppressLint("InflateParams")
    private void showGachaFirstDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_gacha_first, null);

        final CustomDialog dialog = new CustomDialog(this);
        dialog.setDialogView(view);
        // Not cancelable, so the Close button is the only way out; its listener is attached after
        // show, which still takes effect because the view is live.
        dialog.setCancelable(false);
        dialog.show();

        final View buttonClose = view.findViewById(R.id.ButtonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

                playClickSound();
            }
        });
    }

    /**
     * 通常のガチャボタンを表示する
     */
    private void resetGachaButton() {
        ImageView imageGacha = findViewById(R.id.ImageGacha);
        imageGacha.setImageResource(R.drawable.btn_gachya);
        // The tag stores the drawable id now shown; handleGachaReward reads it to choose between
        // showing an ad, ignoring the tap and running the normal gacha.
        imageGacha.setTag(R.drawable.btn_gachya);

        TextView textGacha = findViewById(R.id.TextGacha);
        textGacha.setText(R.string.btn_gacha);
    }

    /**
     * スターが足りない場合に表示する
     */
    @SuppressLint("InflateParams")
    private void showNotEnoughStarDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_not_enogh_star, null);

        final CustomDialog dialog = new CustomDialog(this);
        dialog.setDialogView(view);
        dialog.show();

        final View buttonClose = view.findViewById(R.id.ButtonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

                playClickSound();
            }
        });
    }

    /**
     * リワード広告の準備をする
     */
    private void prepareGachaReward() {

        // State 0 (stars left) shows the plain gacha button; states 1 and 2 first show the
        // disabled loading image and then wait for the ad callback to swap it.
        int state = getGachaState();
        if (state == 0) {
            // リワードなし
            resetGachaButton();
        } else {
            // リワード広告読み込み
            setGachaRewardLoading();

            // On load the button becomes the tappable reward image; on failure it falls back to
            // the normal gacha button, whose tap leads to the not-enough-stars dialog while stars
            // are zero.
            AdManager.AdCallback callback = new AdManager.AdCallback() {
                @Override
                public void onAdLoaded() {
                    // 読み込んだ際のイメージ変更
                    setGachaRewardButton();
                }

                @Override
                public void onAdFailed() {
                    resetGachaButton();
                }
            };

            // State 1 means more than three hours since the last reward, which loads the standard
            // reward; state 2 loads the alternative one.
            if (state == 1) {
                AdManager.getInstance().loadStandardReward(this, callback);
            } else {
                AdManager.getInstance().loadAltReward(this, callback);
            }
        }
    }

    /**
     * リワード広告準備中のイメージを表示する
     */
    private void setGachaRewardLoading() {
        ImageView imageGacha = findViewById(R.id.ImageGacha);
        imageGacha.setImageResource(R.drawable.btn_reward_disable);
        // Tagging with the disabled image makes handleGachaReward ignore taps until the ad has
        // loaded or failed.
        imageGacha.setTag(R.drawable.btn_reward_disable);

        TextView textGacha = findViewById(R.id.TextGacha);
        textGacha.setText(R.string.reward_loaded);
    }

    /**
     * リワードを取得していればメッセージを表示する
     */
    private void showRewardedMessage() {

        // The flag is set by the reward callback in handleGachaReward; this runs from refreshAll
        // on resume, so the message appears after the ad closes and the activity returns.
        if (!AdManager.getInstance().isRewarded()) {
            return;
        }
        // Cleared before the dialog is built, so each reward produces exactly one message even if
        // onResume runs again.
        AdManager.getInstance().clearRewarded();


        LayoutInflater inflater = LayoutInflater.from(this);
        final CustomDialog dialog = new CustomDialog(this);
        View rewardView = inflater.inflate(R.layout.dialog_message_1button, null);
        dialog.setDialogView(rewardView);

        TextView textView = rewardView.findViewById(R.id.TextMessage);
        textView.setText(R.string.reward_rewarded_meesage);

        Button positiveButton = rewardView.findViewById(R.id.ButtonPositive);
        positiveButton.setText(R.string.reward_dialog_close);
        positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * 設定画面を表示する
     */
    @SuppressLint("InflateParams")
    private void showPreferences() {

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_pref, null);

        final CustomDialog dialog = new CustomDialog(this);
        dialog.setDialogView(view);

        final View buttonClose = view.findViewById(R.id.ButtonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                dialog.cancel();
            }
        });

        final ImageView[] menuButtons = new ImageView[menuButtonIds.length];
        for (int i = 0; i < menuButtons.length; i++) {
            menuButtons[i] = view.findViewById(menuButtonIds[i]);
            // The index tag lets the shared click logic recover which swatch was pressed.
            menuButtons[i].setTag(i);
            menuButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // いったんすべて解除
                    int lastIndex = AppPreferences.getInstance().getBackgroundIndex();
                    // The previous highlight is read from preferences and cleared before the new
                    // index is saved; saving first would make this clear the new selection
                    // instead.
                    menuButtons[lastIndex].setBackgroundColor(Color.TRANSPARENT);

                    // 押されたものだけ表示
                    int index = (Integer) v.getTag();
                    AppPreferences.getInstance().setBackgroundIndex(index);
                    // 下部背景を更新
                    findViewById(R.id.LayoutBottom).setBackgroundResource(backgroundColors[index]);
                    // Highlights the chosen swatch and the bottom layout changes at once, without
                    // waiting for the next resume.
                    menuButtons[index].setBackgroundColor(Color.parseColor("#DDDDDD"));
                }
            });
        }
        int defaultIndex = AppPreferences.getInstance().getBackgroundIndex();
        // Marks the saved swatch when the dialog opens, before any click.
        menuButtons[defaultIndex].setBackgroundColor(Color.parseColor("#DDDDDD"));

        // 24時間表示切り替え
        ToggleButton toggleAmPm = view.findViewById(R.id.ToggleAmPm);
        // Changing the format redraws the on-screen clock immediately and refreshes home-screen
        // widgets only when any exist.
        toggleAmPm.setChecked(AppPreferences.getInstance().is24Hour());
        toggleAmPm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.getInstance().set24Hour(isChecked);
                updateClock();

                // ウィジェットの状態を更新
                if (ClockWidgetManager.hasWidgets(getApplicationContext())) {
                    ClockWidgetManager.updateWidgetViews(getApplicationContext());
                }
            }
        });

        // アラーム音切り替え
        ToggleButton toggleSound = view.findViewById(R.id.ToggleSound);
        toggleSound.setChecked(AppPreferences.getInstance().isSoundEnabled());
        toggleSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.getInstance().setSoundEnabled(isChecked);
            }
        });

        // 振動切り替え
        ToggleButton toggleVibration = view.findViewById(R.id.ToggleVibration);
        toggleVibration.setChecked(AppPreferences.getInstance().isVibrationEnabled());
        toggleVibration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.getInstance().setVibrationEnabled(isChecked);
            }
        });

        final ToggleButton toggleGachaNotification = view.findViewById(R.id.ToggleGachaNotification);

        // The switch reflects the saved setting only when both exact-alarm and notification
        // permissions are granted; otherwise it starts off regardless of the stored value.
        if (PermissionHelper.canScheduleExactAlarms(this) && PermissionHelper.areNotificationsEnabled(getApplicationContext())) {
            // 両方オンだったら、設定値を適用
            toggleGachaNotification.setChecked(AppPreferences.getInstance().isGachaNotificationEnabled());
        } else {
            // スイッチはオフにしておく
            toggleGachaNotification.setChecked(false);
        }
        // Notification permission is checked first, then exact alarms; a missing one opens the
        // permission dialog with code 1 or 2 and turns the switch back off without saving, whether
        // the user was turning it on or off.
        toggleGachaNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 権限調査
                if (!PermissionHelper.areNotificationsEnabled(getApplicationContext())) {
                    // Notification権限チェック
                    // ダイアログ表示
                    PermissionHelper.showPermissionDialog(ClockMainActivity.this, 1);
                    // CompoundButton does not call this listener again for a setChecked made
                    // inside it, so one dialog shows and nothing is saved.
                    toggleGachaNotification.setChecked(false);
                    return;
                }
                if (!PermissionHelper.canScheduleExactAlarms(ClockMainActivity.this)) {
                    // アラーム権限チェック
                    // ダイアログ表示
                    PermissionHelper.showPermissionDialog(ClockMainActivity.this, 2);
                    // Same revert as above for the alarm case, so the stored preference changes
                    // only when both permissions are granted.
                    toggleGachaNotification.setChecked(false);
                    return;
                }

                // ガチャの通知設定
                AppPreferences.getInstance().setGachaNotificationEnabled(isChecked);

            }
        });

        // Shown after all listeners and initial states are set, so the initial setChecked calls
        // above do not reach the listeners.
        dialog.show();
    }

    /** 時刻が変化した際に呼び出されるReceiverを解除する */
    private void unregisterTimeTick() {
        // Must follow a matching registerTimeTick; onResume and onPause keep them paired.
        unregisterReceiver(timeTickReceiver);
    }

    /**
     * 時計の更新
     */
    private void updateClock() {

        Calendar calendar = Calendar.getInstance();
        // HOUR_OF_DAY gives 0 to 23, and resolveDigitDrawables gets it together with the 24-hour
        // flag to choose the digit images.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // 時計種類のID
        int clockId = AppPreferences.getInstance().getClockIndex();
        boolean is24Hour = AppPreferences.getInstance().is24Hour();

        // 時刻からIDを取得
        int[] clocks = ClockSelector.resolveDigitDrawables(clockId, is24Hour, hour, minute);

        // Viewの取得
        ImageView imageHour10 = clockLayout.findViewById(R.id.ImageHour10);
        ImageView imageHour01 = clockLayout.findViewById(R.id.ImageHour01);
        ImageView imageMinute10 = clockLayout.findViewById(R.id.ImageMinute10);
        ImageView imageMinute01 = clockLayout.findViewById(R.id.ImageMinute01);
        ImageView imageColon = clockLayout.findViewById(R.id.ImageColon);
        ImageView imageLeft = clockLayout.findViewById(R.id.ImageLeft);
        ImageView imageRight = clockLayout.findViewById(R.id.ImageRight);
        ImageView imageBackground = clockLayout.findViewById(R.id.ImageBackground);

        // すべての時計要素を変更
        if (is24Hour) {
            imageHour10.setVisibility(View.VISIBLE);
        } else {
            // In 12-hour mode the tens digit shows only for 10 and 11 after reduction: 22:30 gives
            // 10 and shows it, 14:05 gives 2 and hides it, and both 0:00 and 12:00 give 0 and hide
            // it.
            if ((hour % 12) >= 10) {
                imageHour10.setVisibility(View.VISIBLE);
            } else {
                imageHour10.setVisibility(View.GONE);
            }
        }
        // The array is read as hour tens, hour ones, minute tens, minute ones, colon, left, right
        // and background, so it needs at least eight entries in that order.
        imageHour10.setImageResource(clocks[0]);
        imageHour01.setImageResource(clocks[1]);
        imageMinute10.setImageResource(clocks[2]);
        imageMinute01.setImageResource(clocks[3]);
        imageColon.setImageResource(clocks[4]);
        imageLeft.setImageResource(clocks[5]);
        imageRight.setImageResource(clocks[6]);
        imageBackground.setImageResource(clocks[7]);
    }

    /**
     * 時間に応じたスターの更新
     */
    private void updateStarsFromTime() {
        // Five minutes is 300,000 ms; each full interval since the last update adds one star,
        // capped at four.
        final long MSEC_5M = 5 * 60 * 1000;
        long now = System.currentTimeMillis();
        int stars = AppPreferences.getInstance().getStars();
        // At the cap the leftover is dropped, and the timestamp below is still updated, so time
        // spent at four stars is never credited later.
        if (stars == 4) {
            AppPreferences.getInstance().setRemainderMillis(0);
        } else {
            long lastUpdate = AppPreferences.getInstance().getLastUpdateTime();
            long remainder = AppPreferences.getInstance().getRemainderMillis();

            // Math.abs makes a clock moved backward count as elapsed time too; for example 1 star,
            // 720,000 ms elapsed plus a 60,000 ms leftover gives 780,000, which adds 2 stars (3 in
            // total) and keeps a leftover of 180,000.
            long diffSum = Math.abs(now - lastUpdate) + remainder;

            int rewardStar = (int) (diffSum / MSEC_5M);
            stars += rewardStar;

            // Reaching or passing four clamps the count and drops the leftover; below four, the
            // part of an interval not yet used is carried to the next call.
            if (stars >= 4) {
                AppPreferences.getInstance().setRemainderMillis(0);
                stars = 4;
            } else {
                AppPreferences.getInstance().setRemainderMillis(diffSum % MSEC_5M);
            }
            AppPreferences.getInstance().setStars(stars);
        }

        // 最後の起動を記録
        AppPreferences.getInstance().setLastUpdateTime(now);
        // アイコンを更新
        updateStars(stars);
    }

    /**
     * 着せ替えのバッジ
     */
    private void updateKisekaeBadges () {
        // Mirrors the two saved badge flags, which grantBonus sets and openClockKisekae and
        // openWallpaperKisekae clear.
        if (AppPreferences.getInstance().isClockKisekaeBadge()) {
            findViewById(R.id.ImageBadgeClockKisekae).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ImageBadgeClockKisekae).setVisibility(View.GONE);
        }

        if (AppPreferences.getInstance().isWallpaperKisekaeBadge()) {
            findViewById(R.id.ImageBadgeWallpaperKisekae).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ImageBadgeWallpaperKisekae).setVisibility(View.GONE);
        }
    }

    /**
     * 画面を最新の状態に
     */
    private void refreshAll() {
        // 時刻表示
        updateClock();

        // 画面上部イメージ
        updateTopBackground();

        // スターイメージ
        updateStarsFromTime();

        // 着せ替えバッジ
        updateKisekaeBadges();

        // リワード広告
        prepareGachaReward();

        // リワード広告のメッセージ表示
        showRewardedMessage();
    }

    /** 画面上部専用の背景更新 */
    private void updateTopBackground() {
        // Column 0 of the wallpaperDrawables row picked by the saved index is used as the top area
        // background.
        int imageIndex = AppPreferences.getInstance().getSelectedIndex();
        findViewById(R.id.LayoutTop).setBackgroundResource(ClockSelector.wallpaperDrawables[imageIndex][0]);
    }

    /**
     * 起動を受けた際に発行されるIntentを処理する
     * @param intent 送信されたIntent
     */
    private void handleLaunchIntent(Intent intent) {

        // Called from both onCreate and onNewIntent; a null intent or an unknown or missing action
        // does nothing.
        if (intent == null) {
            return;
        }

        // ログ発行
        final String action = intent.getAction();
        if ("action_upgrade_notify".equals(action)) {
            Analytics.getInstance().logEvent("from_launch", "upgrade_notification");

            // アップグレード通知
            UpgradeNotifier.showUpgradeDialog(this);
        } else if ("action_quick_app".equals(action)) {
            // アプリ起動
            Analytics.getInstance().logEvent("from_launch", "quick_launch_app");
        } else if ("action_quick_gacha".equals(action)) {
            // ガチャ起動
            Analytics.getInstance().logEvent("from_launch", "quick_launch_gacha");
            handleQuickGacha();
        } else if ("action_quick_alarm".equals(action)) {
            // アラーム起動
            Analytics.getInstance().logEvent("from_launch", "quick_launch_alarm");
            openAlarms();
        } else if ("action_quick_clock".equals(action)) {
            // 時計着せ替え起動
            Analytics.getInstance().logEvent("from_launch", "quick_launch_clock");
            openClockKisekae();
        } else if ("action_quick_wallpaper".equals(action)) {
            // 壁紙着せ替え起動
            Analytics.getInstance().logEvent("from_launch", "quick_launch_wallpaper");
            openWallpaperKisekae();
        } else if ("action_local_push_bouns".equals(action)) {
            // Missing extras default to type 1 (clock) and a single bonus.
            int bonusType = intent.getIntExtra("extra_key_bonus_type", 1);
            boolean single = intent.getBooleanExtra("extra_key_is_single", true);
            grantBonus(bonusType, single);
        }

    }

    /**
     * Swaps the gacha image to the ready reward and tags it, so the next tap in handleGachaReward
     * shows the ad; the label keeps the text set by setGachaRewardLoading.
     */
    private void setGachaRewardButton() {
        ImageView imageGacha = findViewById(R.id.ImageGacha);
        imageGacha.setImageResource(R.drawable.btn_reward);
        imageGacha.setTag(R.drawable.btn_reward);
    }

    /**
     * Unlocks the bonus items from BonusPushScheduler's stamp id list, marks them assigned, raises
     * the matching badge flag and then shows the bonus dialog; any list other than exactly four
     * ids aborts before anything changes.
     */
    private void grantBonus(int type, boolean single) {

        // 送信されてきたParamの取得
        List<Integer> stampIds = BonusPushScheduler.parseStampIds();

        // ボーナスを付与
        if (single) {
            // Even a single bonus requires the full four-id list; only the first id is unlocked,
            // and the same list is passed on to the dialog.
            if (stampIds == null || stampIds.size() != 4) {
                return;
            }

            // 先頭のIDを活性化
            int stampId = stampIds.get(0);

            // 着せ替えを有効化する
            if (type == 1) {
                ClockSelector.getInstance().setClockEnabled(stampId, true);
                ClockSelector.getInstance().setClockAssigned(stampId, true);
                // The badge flag is stored only here; the badge image itself is shown by
                // updateKisekaeBadges on the next refreshAll.
                AppPreferences.getInstance().setClockKisekaeBadge(true);
            } else {
                ClockSelector.getInstance().setWallpaperEnabled(stampId, true);
                ClockSelector.getInstance().setWallpaperAssigned(stampId, true);
                AppPreferences.getInstance().setWallpaperKisekaeBadge(true);
            }
        } else {
            if (stampIds == null || stampIds.size() != 4) {
                return;
            }

            // 着せ替えを一気に有効化する
            if (type == 1) {
                // All four ids are unlocked in order, and the badge flag is set once after the
                // loop.
                for (int i = 0; i < 4; i++) {
                    int id = stampIds.get(i);
                    ClockSelector.getInstance().setClockEnabled(id, true);
                    ClockSelector.getInstance().setClockAssigned(id, true);
                }
                AppPreferences.getInstance().setClockKisekaeBadge(true);
            } else {
                for (int i = 0; i < 4; i++) {
                    int id = stampIds.get(i);
                    ClockSelector.getInstance().setWallpaperEnabled(id, true);
                    ClockSelector.getInstance().setWallpaperAssigned(id, true);
                }
                AppPreferences.getInstance().setWallpaperKisekaeBadge(true);
            }
        }

        // ボーナスのダイアログを表示
        showBonusDialog(stampIds, type, single);
    }

    /**
     * ガチャの現在の状態を計算
     * @return 0: リワードなし 1:通常リワード 2:別のリワード
     */
    private int getGachaState() {
        // Any nonzero star count (negatives included) means no reward ad is needed.
        if (AppPreferences.getInstance().getStars() != 0) {
            return 0;
        } else {
            // Three hours is 10,800,000 ms.
            long gachaSpan = 1000 * 60 * 60 * 3; // 3時間のスパンでOKとする

            // For example, a reward taken 4 hours ago returns 1 and one taken 1 hour ago returns
            // 2; abs treats a last-reward time in the future the same as one in the past.
            if (Math.abs(System.currentTimeMillis() - AppPreferences.getInstance().getLastGachaTime()) > gachaSpan) {
                return 1;
            } else {
                return 2;
            }
        }
    }

    /**
     * 広告情報の初期化
     */
    private void initAds() {

        AdInitializer adInitializer = new AdInitializer(this);
        adInitializer.loadDefaultBanner();

        // 広告をViewにバインド
        NativeAdBinder nativeAdBinder = new NativeAdBinder();
        // Needs the ImageAd and TextAd views, so this has to run after initViews has set the
        // content view.
        nativeAdBinder.bind(this, findViewById(R.id.ImageAd), findViewById(R.id.TextAd));

        AdLoader adNoticeChecker = new AdLoader();
        adNoticeChecker.checkNotification(this);
    }

    /**
     * アラームを呼ぶ
     * 失敗したらメッセージを表示。
     */
    private void openAlarms() {
        // startActivity throws when no installed app handles ACTION_SHOW_ALARMS; the catch turns
        // that into a short toast.
        try {
            Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), R.string.no_alarm_app, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 時計着せ替え画面をよぶ
     */
    private void openClockKisekae() {
        View imageBadgeClockKisekae = findViewById(R.id.ImageBadgeClockKisekae);
        // The badge is cleared both on screen and in preferences only if it was showing, so the
        // next refresh keeps it hidden.
        if (imageBadgeClockKisekae.getVisibility() == View.VISIBLE) {
            imageBadgeClockKisekae.setVisibility(View.GONE);
            AppPreferences.getInstance().setClockKisekaeBadge(false);
        }

        // 時計着せ替え画面へ遷移
        Intent intent = new Intent(getApplicationContext(), ClockKisekaeActivity.class);
        startActivity(intent);
    }

    /**
     * 壁紙着せ替え画面をよぶ
     */
    private void openWallpaperKisekae() {

        View imageBadgeWallpaperKisekae = findViewById(R.id.ImageBadgeWallpaperKisekae);
        if (imageBadgeWallpaperKisekae.getVisibility() == View.VISIBLE) {
            imageBadgeWallpaperKisekae.setVisibility(View.GONE);
            AppPreferences.getInstance().setWallpaperKisekaeBadge(false);
        }

        // 壁紙着せ替え画面へ遷移
        Intent intent = new Intent(getApplicationContext(), ClockWallpaperKisekaeActivity.class);
        startActivity(intent);
    }

    /**
     * リワード広告を表示し、取得した場合にポイントを付与する
     */
    private void handleGachaReward() {

        // A missing tag stays 0, which matches neither drawable id and so goes to the normal gacha
        // path.
        int tagId = 0;
        Object tag = findViewById(R.id.ImageGacha).getTag();
        if (tag != null) {
            tagId = (Integer) tag;
        }

        if (tagId == R.drawable.btn_reward) {
            // The callback runs only if the user earns the reward: it sets the flag that
            // showRewardedMessage consumes, refills stars to four and records the time that
            // getGachaState later compares against three hours.
            AdManager.getInstance().showRewardedAd(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    AdManager.getInstance().markRewarded();

                    // 報酬を付与する
                    AppPreferences.getInstance().setStars(4);
                    AppPreferences.getInstance().setLastGachaTime(System.currentTimeMillis());
                }
            });
        } else if (tagId == R.drawable.btn_reward_disable) {
            // 処理なし
        }  else {
            // The plain gacha image (or no tag) goes through the first-time check and star
            // spending in handleGachaClick.
            handleGachaClick();
        }
    }

    /**
     * クイック起動のガチャ処理
     */
    private void handleQuickGacha() {
        // スターがある場合のみガチャの処理を行う
        if (AppPreferences.getInstance().getStars() > 0) {
            // This runs the same tag check as a button tap, so with stars available it normally
            // spends a star and opens the gacha screen.
            handleGachaReward();
        }
    }

    /**
     * 制作者のページを開く
     */
    private void openDeveloperPage() {
        ExternalLinks.openDeveloperSite(this);
        Analytics.getInstance().logEvent("button", "developer");
    }

    /**
     * ラインスタンプのページを開く
     */
    private void openLineStampPage() {
        // The fixed id string is passed to ExternalLinks as given.
        ExternalLinks.openLineStamp(this, "47793");
        Analytics.getInstance().logEvent("button", "promo_creator_linestamp");
    }

    @Override
    public void onCreate(Bundle bundle) {

        // The theme is set before super.onCreate and before setContentView so it applies to this
        // window.
        setTheme(android.R.style.Theme_NoTitleBar);
        super.onCreate(bundle);

        // Views come first because initAds binds ad views and handleLaunchIntent may open dialogs
        // or read views built here.
        initViews();
        initAds();
        handleLaunchIntent(getIntent());
        AppStartup.initialize(this);

        // パーミッションの確認
        PermissionHelper.requestNotificationPermission(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent still returns the original launch intent, so the new intent is handled from
        // the parameter.
        handleLaunchIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops minute ticks while the screen is not visible; refreshAll on the next resume makes
        // up for any ticks missed.
        unregisterTimeTick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // refreshAll recomputes stars from elapsed time before it prepares the reward button, so
        // getGachaState sees the refilled count.
        refreshAll();
        // Registered after the immediate refresh, so the clock is current at once and then tracks
        // each minute.
        registerTimeTick();

        // ウィジェットのリフレッシュ
        ClockWidgetManager.updateWidgetsIfPresent(getApplicationContext());

        ClockWidgetManager.ensureServiceRunning(getApplicationContext());
    }
}
