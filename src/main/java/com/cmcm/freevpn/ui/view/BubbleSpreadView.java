/*
 * Draws small bubbles that fly out from the view's center along straight lines while fading, in
 * repeating passes. start or startWithConfig sets up a BubbleAnimator, whose ValueAnimator pass of
 * animDuration milliseconds adds batches of bubbles on a 250 ms step and moves and fades them on
 * each frame. onDraw updates the animator's center from the view size and paints every live bubble
 * from its list. When a pass ends the animator clears its bubbles and posts a new pass after
 * loopDelay, which only starts while active is true; stop sets active to false.
 */
package com.cmcm.freevpn.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class BubbleSpreadView extends RelativeLayout {
    /**
     * Radii in dp; the Alt values are used on small screens, and the normal ones set the default
     * start and end radius in createDefaultConfig.
     */
    public static float normalRadiusAlt = 71.0F;
    public static float normalRadiusAltInner = 66.0F;
    public static float normalRadius = 110.0F;
    public static float normalRadiusInner = 105.0F;
    public static float expandRadius = 36.0F;
    public static float expandRadiusAlt = 36.0F;
    public static float expandRadiusInner = 33.5F;
    public static float expandRadiusAltInner = 33.5F;
    private static volatile long nextBubbleId = 1L;
    BubbleConfig config;
    BubbleAnimator animator;
    public boolean running;
    private int centerX;
    private int centerY;
    private int lastWidth;
    private int lastHeight;
    /**
     * Static, so one Drawable instance is shared by every bubble of every instance and replaced
     * whenever any view runs initView; this is why onDraw sets bounds and alpha right before each
     * draw.
     */
    private static Drawable bubbleDrawable;
    /**
     * Read only when the animator is first created, so setting it after the first start has no
     * effect.
     */
    private int startBubbleRadius;

    public static float getExpandModeCircleRadius() {
        return ScreenSizeHelper.isSmallScreen() ? expandRadiusAlt : expandRadius;
    }

    public static float getNormalModeCircleRadius() {
        return ScreenSizeHelper.isSmallScreen() ? normalRadiusAlt : normalRadius;
    }

    public BubbleSpreadView(Context context) {
        super(context);
        this.centerX = -1;
        this.centerY = -1;
        this.lastWidth = -1;
        this.lastHeight = -1;
        this.animator = null;
        this.running = false;
        this.initView();
    }

    public BubbleSpreadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.centerX = -1;
        this.centerY = -1;
        this.lastWidth = -1;
        this.lastHeight = -1;
        this.animator = null;
        this.running = false;
        this.initView();
    }

    public BubbleSpreadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.centerX = -1;
        this.centerY = -1;
        this.lastWidth = -1;
        this.lastHeight = -1;
        this.animator = null;
        this.running = false;
        this.initView();
    }

    private void initView() {
        Resources resource = this.getContext().getResources();
        bubbleDrawable = resource.getDrawable(R.drawable.bubble_1);
        if (Build.VERSION.SDK_INT >= 21) {
            this.setTransitionGroup(true);
        }
        // A layout skips onDraw unless told it draws.
        this.setWillNotDraw(false);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.getHeight() == this.lastHeight) {
            this.getWidth();
        }

        this.lastWidth = this.getWidth();
        this.lastHeight = this.getHeight();
        // Center is half the current size, e.g. (150, 100) for a 300 by 200 view; it is pushed
        // into the animator for bubbles spawned later.
        this.centerX = this.getWidth() / 2;
        this.centerY = this.getHeight() / 2;
        if (this.animator != null) {
            BubbleAnimator animator = this.animator;
            int w = this.centerX;
            int h = this.centerY;
            animator.centerX = w;
            animator.centerY = h;

            // bubbles created before the size was known are shifted to the real center
            for (Bubble bubble : animator.bubbles) {
                // A bubble spawned while the center was still -1 is shifted by center plus one on
                // both axes; e.g. at angle 90 and distance 330 it started at (-1, -331) and with
                // center (150, 100) moves to (150, -230), where it would have spawned. Only
                // bubbles with a negative start coordinate are shifted.
                if (bubble.startX < 0 || bubble.startY < 0) {
                    bubble.startX += w + 1;
                    bubble.startY += h + 1;
                    bubble.endX += w + 1;
                    bubble.endY += h + 1;
                    bubble.currentX = bubble.startX;
                    bubble.currentY = bubble.startY;
                }
            }

            for (Bubble b : this.animator.bubbles) {
                // Skips finished bubbles and those not yet started (elapsed below 0, as set at
                // spawn); the position is the top-left corner of a size by size square.
                if (!b.finished && b.elapsed >= 0L && b.drawable != null) {
                    b.drawable.setBounds(b.currentX, b.currentY, b.currentX + (int) b.size, b.currentY + (int) b.size);
                    b.drawable.setAlpha((int) (b.alpha * 255.0F));
                    b.drawable.draw(canvas);
                }
            }
        }
        super.onDraw(canvas);
    }

    public final synchronized void start() {
        this.startWithConfig(null);
    }

    /**
     * A null config keeps the animator's own: the defaults, with a positive start bubble radius
     * applied, until a config is given. Any old pass, batch and pending restart are cleared before
     * the new run.
     */
    public final synchronized void startWithConfig(BubbleSpreadView.BubbleConfig config) {
        // The field keeps the argument even when it is null; the animator's config is what the run
        // uses.
        this.running = true;
        this.config = config;
        ViewUtils.enableHardwareLayer(this);
        if (this.animator == null) {
            this.animator = new BubbleSpreadView.BubbleAnimator(this.getContext(), this.startBubbleRadius);
        }
        if (config == null) {
            config = this.animator.config;
        }

        // A pass still running is stopped first, so its frames and end cannot touch the new one.
        if (this.animator.valueAnimator != null) {
            this.animator.valueAnimator.cancel();
        }
        // If the old pass was running, its cancel calls onAnimationCancel and onAnimationEnd, and
        // the end handler posts a restart on the old handler; this call removes that restart and
        // clears the old bubbles before the handler is replaced.
        this.animator.cancel();
        if (config != null) {
            this.animator.config = config;
        }
        this.animator.centerX = this.centerX;
        this.animator.centerY = this.centerY;
        this.animator.view = this;
        // A Handler built without a Looper takes the calling thread's, so start must be called on
        // a thread with a Looper, normally the main thread; restarts then run there.
        this.animator.handler = new Handler();
        this.animator.active = this.running;
        this.animator.start();
    }

    public final synchronized void stop() {
        this.running = false;
        if (this.animator != null) {
            BubbleSpreadView.BubbleAnimator animator = this.animator;
            // With active false, any restart the ended pass posts does nothing; stopped is cleared
            // again by the next start.
            animator.stopped = true;
            animator.active = false;
            if (animator.valueAnimator != null) {
                animator.valueAnimator.cancel();
            }

            this.animator.cancel();
            this.invalidate();
        }

        ViewUtils.disableHardwareLayer(this);
    }

    public void setStartBubbleRadius(int startBubbleRadius) {
        this.startBubbleRadius = startBubbleRadius;
    }

    /**
     * Defaults: 5 to 9 bubbles per batch, sizes from 5 dp up to just under 15 dp, start radius at
     * the normal circle radius and end radius 70 dp further, a 2000 ms pass, 1000 ms bubble life
     * and a 250 ms wait before the next pass.
     */
    public static BubbleSpreadView.BubbleConfig createDefaultConfig(Context context) {
        BubbleSpreadView.BubbleConfig config = new BubbleSpreadView.BubbleConfig();
        config.minCount = 5;
        config.countRange = 5;
        config.minSize = ViewUtils.dpToPx(context, 5.0F);
        config.sizeRange = ViewUtils.dpToPx(context, 10.0F);
        if (ScreenSizeHelper.isSmallScreen()) {
            config.startRadius = ViewUtils.dpToPx(context, normalRadiusAlt);
            config.endRadius = ViewUtils.dpToPx(context, normalRadiusAlt + 70.0F);
        } else {
            config.startRadius = ViewUtils.dpToPx(context, normalRadius);
            config.endRadius = ViewUtils.dpToPx(context, normalRadius + 70.0F);
        }

        config.animDuration = 2000;
        config.bubbleLifetime = 1000;
        config.loopDelay = 250;
        return config;
    }

    public static final class BubbleConfig {
        /**
         * countRange and sizeRange are bounds for Random.nextInt, which throws
         * IllegalArgumentException unless they are positive; minCount and minSize are added to the
         * draws. Radii and sizes are pixels, durations milliseconds.
         */
        public int countRange;
        public int minCount;
        public int minSize;
        public int sizeRange;
        public int startRadius;
        public int endRadius;
        public int animDuration;
        public int bubbleLifetime;
        public int loopDelay;

        public BubbleConfig() {
        }
    }

    private static final class Bubble {
        public long id;
        public Drawable drawable;
        public Path path;
        public PathMeasure pathMeasure;
        public float alpha;
        public float initialAlpha;
        /**
         * Milliseconds since startTime within the pass; negative until the pass reaches startTime.
         */
        public long elapsed;
        public long startTime;
        public long lifetime;
        public int currentX;
        public int currentY;
        public int startX;
        public int startY;
        public int endX;
        public int endY;
        public int startDistance;
        public int endDistance;
        public int angle;
        public long size;
        public boolean finished;

        private Bubble() {
            this.path = new Path();
            this.finished = false;
        }
    }

    static final class BubbleAnimator implements ValueAnimator.AnimatorUpdateListener {
        public int centerX;
        public int centerY;
        public Context context;
        public int startRadius;
        public View view;
        public Handler handler;
        public boolean stopped;
        BubbleConfig config;
        Random random;
        ArrayList<Bubble> bubbles;
        public ValueAnimator valueAnimator;
        boolean active;
        /**
         * Play time in ms at which the next batch is due; -1 ends spawning for the pass.
         */
        private long stepTime;
        Runnable loopRunnable;

        public void releaseFinished() {
            // Marks bubbles that have faded out or outlived their lifetime and drops their
            // drawable callback; finished bubbles stay in the list until cancel clears it.
            for (Bubble b : bubbles) {
                if (b.alpha <= 0.0F || b.elapsed >= b.lifetime) {
                    b.finished = true;
                }

                if (b.finished && b.drawable != null) {
                    b.drawable.setCallback(null);
                }
            }

        }

        public BubbleAnimator(Context context, int radius) {
            this.centerX = -1;
            this.centerY = -1;
            this.random = new Random();
            this.stopped = false;
            this.active = false;
            this.stepTime = 0L;
            this.loopRunnable = new Runnable() {
                @Override
                public final void run() {
                    if (BubbleAnimator.this.active) {
                        BubbleAnimator.this.start();
                    }

                }
            };
            this.context = context;
            this.startRadius = radius;
            this.stepTime = 0L;
            this.bubbles = new ArrayList<>();
            // config is always null here, so the defaults are always loaded; a positive radius
            // then sets startRadius to it, in pixels, and endRadius 70 dp beyond.
            if (this.config == null) {
                this.config = BubbleSpreadView.createDefaultConfig(this.context);
            }
            if (this.startRadius > 0) {
                config.startRadius = this.startRadius;
                config.endRadius = this.startRadius + ViewUtils.dpToPx(this.context, 70.0F);
            }

        }

        public final void start() {
            // The first batch starts at play time 0.
            this.spawnBubbles(0L);
            this.stopped = false;
            this.stepTime = 0L;
            // The animated values are never read; only the play time moves bubbles, and the
            // duration ends the pass.
            this.valueAnimator = ValueAnimator.ofFloat(0.0F, 300000.0F);
            this.valueAnimator.setDuration(config.animDuration);
            this.valueAnimator.setRepeatCount(0);
            this.valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public final void onAnimationStart(Animator animation) {
                }

                @Override
                public final void onAnimationEnd(Animator animation) {
                    // Finished bubbles are released, all bubbles cleared, then the next pass is
                    // posted after loopDelay, replacing any restart already pending.
                    BubbleAnimator.this.releaseFinished();
                    BubbleAnimator.this.cancel();
                    long delay = config.loopDelay;
                    if (BubbleAnimator.this.handler != null) {
                        BubbleAnimator.this.handler.removeCallbacks(BubbleAnimator.this.loopRunnable);
                        BubbleAnimator.this.handler.postDelayed(BubbleAnimator.this.loopRunnable, delay);
                    }

                    BubbleAnimator.this.valueAnimator = null;
                    if (BubbleAnimator.this.view != null) {
                        BubbleAnimator.this.view.invalidate();
                    }

                }

                @Override
                public final void onAnimationRepeat(Animator animation) {
                }

                @Override
                public final void onAnimationCancel(Animator animation) {
                    BubbleAnimator.this.cancel();
                }
            });
            this.valueAnimator.addUpdateListener(this);
            this.valueAnimator.start();
        }

        private void spawnBubbles(long timeOffset) {
            this.releaseFinished();
            HashMap<Integer, Integer> points = new HashMap<>();
            // Count is nextInt(countRange) + minCount; e.g. 5 and 5 give 5 to 9 bubbles.
            int count = this.random.nextInt(this.config.countRange) + this.config.minCount;

            for (int i = 0; i < count; ++i) {
                BubbleSpreadView.Bubble bubble = new BubbleSpreadView.Bubble();
                bubble.id = BubbleSpreadView.nextBubbleId;
                ++BubbleSpreadView.nextBubbleId;
                bubble.elapsed = -100L;
                bubble.size = this.random.nextInt(this.config.sizeRange) + this.config.minSize;
                // Alpha is a random value from 0.2, capped at 1.
                bubble.initialAlpha = Math.min(this.random.nextFloat() + 0.2F, 1.0F);
                bubble.alpha = bubble.initialAlpha;
                int distFactor = this.random.nextInt(2) + 2;
                // Bigger bubbles start and end further out, by 2 or 3 times their size; e.g. start
                // radius 330 px, size 30 and factor 2 give 390.
                bubble.startDistance = this.config.startRadius + (int) (bubble.size * (long) distFactor);
                bubble.endDistance = this.config.endRadius + (int) (bubble.size * (long) distFactor);
                bubble.angle = this.random.nextInt(360);

                // try a few times to pick an angle not yet used in this batch
                int attempts = 0;
                // An angle already used in this batch is redrawn up to five times; the fifth
                // redraw is kept without a check, so duplicates can occur.
                do {
                    if (!points.containsKey(bubble.angle)) {
                        points.put(bubble.angle, 0);
                        break;
                    }
                    bubble.angle = this.random.nextInt(360);
                } while (++attempts < 5);

                double startAngle = bubble.angle * 3.141592653589793D / 180.0D;
                double cosStart = Math.cos(startAngle) * bubble.startDistance;
                double sinStart = Math.sin(startAngle) * bubble.startDistance;
                bubble.startX = this.centerX + (int) cosStart;
                // Screen y grows downward, so sin is subtracted: angle 90 puts the bubble straight
                // above the center.
                bubble.startY = this.centerY - (int) sinStart;
                double endAngle = bubble.angle * 3.141592653589793D / 180.0D;
                double cosEnd = Math.cos(endAngle) * bubble.endDistance;
                double sinEnd = Math.sin(endAngle) * bubble.endDistance;
                bubble.endX = this.centerX + (int) cosEnd;
                bubble.endY = this.centerY - (int) sinEnd;
                bubble.currentX = bubble.startX;
                bubble.currentY = bubble.startY;
                // startTime is the batch's offset, so the bubble stays hidden until the pass
                // reaches it.
                bubble.startTime = timeOffset;
                bubble.lifetime = (long) this.config.bubbleLifetime;
                bubble.path.reset();
                bubble.path.moveTo((float) bubble.startX, (float) bubble.startY);
                bubble.path.lineTo((float) bubble.endX, (float) bubble.endY);
                bubble.pathMeasure = new PathMeasure(bubble.path, false);
                bubble.drawable = BubbleSpreadView.bubbleDrawable;
                if (bubble.drawable != null) {
                    bubble.drawable.setAlpha((int) (bubble.alpha * 255.0F));
                }

                this.bubbles.add(bubble);
            }

        }

        @Override
        public final void onAnimationUpdate(ValueAnimator animation) {
            if (animation.getCurrentPlayTime() >= this.stepTime && this.stepTime >= 0L) {
                // One step per frame: with the defaults batches start at 0 (from start), 250, 500,
                // 750, 1000 and 1250 ms, each created about 250 ms before it starts; after the
                // 1250 batch stepTime becomes -1.
                this.stepTime += 250L;
                if (this.stepTime >= 250L) {
                    this.spawnBubbles(this.stepTime);
                }

                if (this.stepTime > 1000L) {
                    this.stepTime = -1L;
                }
            }

            long stepCurrent = animation.getCurrentPlayTime();
            animation.getDuration();

            for (BubbleSpreadView.Bubble bubble : this.bubbles) {
                bubble.elapsed = stepCurrent - bubble.startTime;
                if (bubble.elapsed >= 0L && bubble.elapsed <= bubble.lifetime) {
                    // Position and alpha are linear in elapsed / lifetime; e.g. at 500 of 1000 ms
                    // a bubble is halfway along its line and an initial alpha of 0.8 is down to
                    // 0.4.
                    float len = bubble.pathMeasure.getLength() * (float) bubble.elapsed / (float) bubble.lifetime;
                    float[] pos = new float[2];
                    float[] tan = new float[2];
                    bubble.pathMeasure.getPosTan(len, pos, tan);
                    bubble.currentX = (int) pos[0];
                    bubble.currentY = (int) pos[1];
                    float alpha = bubble.initialAlpha - bubble.initialAlpha * (float) bubble.elapsed / (float) bubble.lifetime;
                    if (alpha <= 0.0F) {
                        alpha = 0.0F;
                    }

                    bubble.alpha = alpha;
                    continue;
                }

                // Past its lifetime alpha drops to 0, which lets releaseFinished mark it finished.
                if (bubble.elapsed >= bubble.lifetime) {
                    bubble.alpha = 0.0F;
                }
            }

            // view must be set before a pass runs; startWithConfig does this.
            this.view.invalidate();
        }

        /**
         * Removes a pending restart, detaches and clears all bubbles and forgets the ValueAnimator
         * without cancelling it, so callers cancel the ValueAnimator first.
         */
        public final void cancel() {
            if (this.handler != null) {
                this.handler.removeCallbacks(this.loopRunnable);
            }

            if (this.bubbles != null) {
                for (Bubble b : this.bubbles) {
                    if (b.drawable != null) {
                        b.drawable.setCallback(null);
                    }
                }

                this.bubbles.clear();
            }

            this.valueAnimator = null;
            if (this.view != null) {
                this.view.invalidate();
            }

        }
    }
}
