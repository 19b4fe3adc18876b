/*
 * onCreate binds the views with ButterKnife, fills them from the intent and string resources, sets
 * the result and builds two looping ring animators. The bubble view and both rings run only
 * between onResume and onPause, and onDestroy releases the binding.
 */
package com.cmcm.freevpn.ui;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.ui.view.BubbleSpreadView;

/**
 * Shows the points just gained (extra "extra_quota") inside the bubble animation. A tap or back
 * closes it; the result is always RESULT_OK, which the callers wait for before their next step
 * (an ad, or the main screen).
 */
public class GetScoreActivity extends BaseAppCompatActivity {
    /**
     * Filled by ButterKnife.bind in onCreate and cleared by unbind in onDestroy.
     */
    BubbleSpreadView mBubbleSpread;
    TextView mtitle;
    TextView mScore;
    TextView mUnit;
    TextView mWave1;
    TextView mWave2;
    TextView mHintText;

    private Unbinder unbinder;
    private ObjectAnimator wave1Animator;
    private ObjectAnimator wave2Animator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_score);
        unbinder = ButterKnife.bind(this);

        // With no extra the default 0 shows as "+0".
        int quota = getIntent().getIntExtra("extra_quota", 0);
        mScore.setText("+" + quota);
        mUnit.setText(R.string.vpn_point);
        mtitle.setText(R.string.vpn_get_score_title);
        mHintText.setText(R.string.vpn_get_score_hint);

        // Set before any finish, so both a tap and the back key return RESULT_OK.
        setResult(Activity.RESULT_OK);
        findViewById(R.id.root_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps repeated taps from calling finish again while the activity is already
                // closing.
                if (!isFinishing()) {
                    finish();
                }
            }
        });
        wave1Animator = createWaveAnimator(mWave1, 0);
        // 600 ms is half the 1200 ms cycle, so the second ring grows while the first fades.
        wave2Animator = createWaveAnimator(mWave2, 600);
    }

    /** A ring that grows and fades out, over and over. */
    private static ObjectAnimator createWaveAnimator(View wave, long startDelay) {
        // Each cycle scales from 1 to 1.6 times size while alpha drops from 0.6 to 0, then
        // restarts.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(wave,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.6f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.6f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0.6f, 0f));
        animator.setDuration(1200);
        animator.setStartDelay(startDelay);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        return animator;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBubbleSpread.start();
        wave1Animator.start();
        wave2Animator.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBubbleSpread.stop();
        // cancel stops the rings while hidden; start in onResume runs them from the beginning,
        // with the second again delayed 600 ms.
        wave1Animator.cancel();
        wave2Animator.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    @Override
    public final int[] getFitsSystemWindowsViewIds() {
        return new int[]{R.id.root_layout};
    }
}
