/*
 * Shows the launch screen. It sizes the ad and bottom images from the screen size and fades the
 * logo and its text in over five seconds. When the fade ends with no ad held, it opens the
 * agreement dialog on first run, or the main screen after that. A relaunch onto an existing task
 * ends at once without starting the fade. onResume gives a second route to the main screen, taken
 * only when the paused flag is set, and onTouch records touch-down and touch-up coordinates into
 * the ad macro model.
 */
package com.privalio.qingteng.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.privalio.qingteng.R;
import com.privalio.qingteng.util.AppUtils;
import com.privalio.qingteng.util.StatusBarUtils;
import com.privalio.qingteng.base.BaseActivity;
import com.privalio.qingteng.model.Ad;
import com.privalio.qingteng.model.AdMacroModel;

public class SplashActivity extends BaseActivity implements View.OnTouchListener {

    private ImageView logoImage;
    private TextView logoText;
    private RelativeLayout rootLayout;
    private ImageView adImage;
    private ImageView bottomImage;
    private ImageView skipImage;
    /**
     * While this is null, reaching the end of the fade calls jumpToNext.
     */
    private Ad ad;
    /**
     * Holds the screen size and the last touch coordinates written by onTouch.
     */
    private AdMacroModel adMacroModel;
    /**
     * Read by onResume and by the delayed jump in jumpToMainDelayed; if it is true when the delay
     * ends, the jump does not happen.
     */
    private boolean paused;
    private ValueAnimator animator;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initStatusBar() {
        StatusBarUtils.setTranslucent(this);
        StatusBarUtils.setColor(this, ContextCompat.getColor(this, R.color.splash_bg), 0);
    }

    @Override
    protected void initView() {
        int flag = getIntent().getFlags();
        // Launched again onto an existing task: close this duplicate splash screen
        if ((flag & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // Created only after the duplicate check, so a duplicate launch that finishes early never
        // builds it.
        adMacroModel = new AdMacroModel(AppUtils.getScreenWidth(), AppUtils.getScreenHeight());
        skipImage = findViewById(R.id.splash_skip);
        rootLayout = findViewById(R.id.root_layout);
        adImage = findViewById(R.id.ad_image);
        bottomImage = findViewById(R.id.bottom_ad_image);
        logoImage = findViewById(R.id.logo_image);
        logoText = findViewById(R.id.logo_text);
        setStatusBarStyle();
        skipImage.setVisibility(View.GONE);
        rootLayout.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams adImageParam = (RelativeLayout.LayoutParams) adImage.getLayoutParams();
        adImageParam.width = AppUtils.getScreenWidth();
        // Keeps a 1080:1573 aspect ratio at full screen width; a 1080 px wide screen gives a
        // height of 1080 * 1573 / 1080 = 1573 px.
        adImageParam.height = adImageParam.width * 1573 / 1080;
        adImage.setLayoutParams(adImageParam);
        RelativeLayout.LayoutParams bottomImageParam = (RelativeLayout.LayoutParams) bottomImage.getLayoutParams();
        // Leaves 150 dp of side space and keeps a 724:202 ratio; with a 1080 px screen and 450 px
        // for 150 dp, the width is 630 and the height is 630 * 202 / 724 = 175 after integer
        // division.
        bottomImageParam.width = AppUtils.getScreenWidth() - AppUtils.dpToPx(150.0f);
        bottomImageParam.height = bottomImageParam.width * 202 / 724;
        // Centres the bottom image in the space left below the ad image, nudged by 10 dp; with a
        // 2340 px screen height, the sizes above and 30 px for 10 dp, the margin is (2340 - 1573 -
        // 175 + 30) / 2 = 311 px.
        bottomImageParam.bottomMargin = (AppUtils.getScreenHeight() - adImageParam.height - bottomImageParam.height + AppUtils.dpToPx(10.0f)) / 2;
        bottomImage.setLayoutParams(bottomImageParam);
        // Starts faint; the first animator update then sets the alpha to the animated value, which
        // begins at 0.
        logoImage.setAlpha(0.1f);
        logoText.setAlpha(0.1f);
        startFadeIn(5000L);
    }

    private void startFadeIn(long duration) {
        // Counts once from 0 to 100 at an even rate, so the alpha rises 0.01 per unit; over 5000
        // ms each unit takes about 50 ms.
        animator = ValueAnimator.ofInt(0, 100);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(duration);
        animator.setRepeatCount(0);
        animator.addUpdateListener(animation -> {
            int progress = (int) animation.getAnimatedValue();
            logoImage.setAlpha(progress / 100.0f);
            logoText.setAlpha(progress / 100.0f);
            // Navigation fires only on the final value, and only while ad is null.
            if (progress == 100 && ad == null) {
                jumpToNext();
            }
        });
        animator.start();
    }

    private void jumpToMainDelayed(long delay) {
        // Posted through a view so the jump runs on the main thread; paused is checked again at
        // run time, so a pause during the delay cancels the jump.
        skipImage.postDelayed(() -> {
            if (!paused) {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        }, delay);
    }

    private void jumpToNext() {
        // Until the agreement dialog has been shown, the agreement screen comes before the main
        // screen; the splash finishes in both cases, so Back does not return to it.
        if (!AppUtils.hasShownDialog()) {
            startActivity(new Intent(this, AgreementDialogActivity.class));
        } else {
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a resume that follows a paused state schedules the 500 ms jump; the flag is cleared
        // first so that the delayed check passes.
        if (paused) {
            paused = false;
            jumpToMainDelayed(500);
        }
    }

    /** A splash closed before the fade ends (Back) moves on to no screen. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // animator stays null when initView returned early for a duplicate launch, hence the null
        // check.
        if (animator != null) animator.cancel();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                adMacroModel.downX = event.getX();
                adMacroModel.downY = event.getY();
                break;

            case MotionEvent.ACTION_UP:
                adMacroModel.upX = event.getX();
                adMacroModel.upY = event.getY();
                break;
        }
        // Returning false leaves the event unconsumed, so other listeners and click handling still
        // receive it.
        return false;
    }
}
