/*
 * An info menu screen whose five rows all route to this activity's onClick. Each tap plays a click
 * sound, then opens the widget how-to dialog, the comic activity, the store review page, the
 * privacy policy in a browser, or the Twitter profile, which is also logged to Analytics. The
 * comic row shows a NEW badge when the launching intent carries extra_comic_badge=true, and the
 * badge is hidden once the comic is opened.
 */
package org.garvivo.android.sunaodigitalclock.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import org.garvivo.android.sunaodigitalclock.R;
import org.garvivo.android.sunaodigitalclock.util.Analytics;
import org.garvivo.android.sunaodigitalclock.util.CustomDialog;
import org.garvivo.android.sunaodigitalclock.util.ExternalLinks;

public class ClockInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Hiding changes only this screen's view and nothing is saved, so the badge state comes from
     * the launching intent again the next time the activity is created.
     */
    private void openComicActivity() {
        ImageView imageBadgeComic = findViewById(R.id.ImageBadgeComic);
        if(imageBadgeComic.getVisibility() == View.VISIBLE) {
            imageBadgeComic.setVisibility(View.GONE);
        }
        startActivity(new Intent(getApplicationContext(), ClockComicActivity.class));
    }

    private void showHowToSetup() {
        showHowToSetDialog();
    }

    private void openPrivacyPolicy(){
        // If no app can handle the URL, the exception is caught and logged, and nothing is shown
        // to the user.
        try {
            Uri uri = Uri.parse("https://policy.example/privacy/policy.html");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void openReviewPage(){
        try{
            Context context = getApplicationContext();
            String packageName = context.getPackageName();
            // The market: scheme is handled by a store app. If none is installed, the
            // ActivityNotFoundException is swallowed silently. FLAG_ACTIVITY_NEW_TASK makes the
            // store page open in its own task.
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {}
    }

    private void openTwitter(){
        // The event is logged before the link is opened.
        Analytics.getInstance().logEvent("button", "info_twitter");
        ExternalLinks.openUrl(this, "https://twitter.com/example_user");
    }

    private void initViews(){
        setContentView(R.layout.activity_info);

        Intent intent = getIntent();
        boolean shouldDisplayComicBadge = false;
        // A null intent or a missing extra both default to false, which leaves the badge GONE.
        if(intent != null) {
            shouldDisplayComicBadge = intent.getBooleanExtra("extra_comic_badge", false);
        }

        int visibility = View.GONE;

        if(shouldDisplayComicBadge) {
            visibility = View.VISIBLE;
        }

        View comicNewView = findViewById(R.id.ImageBadgeComic);
        comicNewView.setVisibility(visibility);

        findViewById(R.id.LayoutHowtoSetup).setOnClickListener(this);
        findViewById(R.id.LayoutComic).setOnClickListener(this);
        findViewById(R.id.LayoutReview).setOnClickListener(this);
        findViewById(R.id.LayoutPrivacyPolicy).setOnClickListener(this);
        findViewById(R.id.LayoutTwitter).setOnClickListener(this);
    }

    @SuppressLint("InflateParams")
    private void showHowToSetDialog() {

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_how_to_set_widget, null);

        final CustomDialog dialog = new CustomDialog(this);
        dialog.setDialogView(view);
        dialog.show();

        // The listener is attached after show(). This still works because the view is the same
        // instance the dialog displays.
        view.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                dialog.cancel();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Any view id other than these five is ignored, with no sound.
        int viewId = v.getId();
        if(viewId == R.id.LayoutHowtoSetup){
            playClickSound();
            showHowToSetup();
        } else if (viewId == R.id.LayoutComic) {
            playClickSound();
            openComicActivity();
        } else if (viewId == R.id.LayoutReview){
            playClickSound();
            openReviewPage();
        } else if(viewId == R.id.LayoutPrivacyPolicy){
            playClickSound();
            openPrivacyPolicy();
        } else if(viewId == R.id.LayoutTwitter){
            playClickSound();
            openTwitter();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }
}
