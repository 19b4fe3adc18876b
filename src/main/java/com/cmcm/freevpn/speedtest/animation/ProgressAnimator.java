/*
 * Drives a repeating linear Android Animation on a SpeedTestProgressView. On every frame it turns
 * the live speed read from SpeedTestManager into a progress fraction and a smoothed display speed,
 * and hands both to a ResultListener in a reused SpeedSample. setProgress must be called first: it
 * sets the cap and rates and posts the animation start to the view's thread. setRunning posts the
 * stop and full reset, and the frame code calls it itself once progress reaches 1. Progress passes
 * through a ramp, a middle stretch where the shown speed trails the real one, and a tail where the
 * shown speed falls away.
 */
package com.cmcm.freevpn.speedtest.animation;

import android.os.SystemClock;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.cmcm.freevpn.speedtest.measure.SpeedTestManager;
import com.cmcm.freevpn.speedtest.page.SpeedTestCallback;
import com.cmcm.freevpn.speedtest.view.SpeedTestProgressView;
import com.cmcm.freevpn.util.DebugLog;

import java.util.Random;

public class ProgressAnimator implements SpeedTestCallback {

    /**
     * Phase codes kept in phase and copied into each sample's index: the ramp until real speed
     * appears and progress passes rampEnd, the middle up to slowStart, and the tail beyond it.
     */
    private static final int PHASE_NONE  = 0;
    private static final int PHASE_SLOW  = 1;
    private static final int PHASE_SPEED = 2;

    private final android.view.animation.Animation animation;
    private final SpeedTestProgressView progressView;
    private ResultListener listener;
    private String tag = ProgressAnimator.class.getSimpleName();

    private boolean started = false;
    /**
     * Total run length in ms, including RAMP_UP_MS. It is shortened once when the first nonzero
     * speed arrives and restored from the animation's duration on reset; for example, a 10000 ms
     * test gives 10500.
     */
    long duration;
    float progressPerMs =  .0f;
    /**
     * rampEnd is the share of duration taken by the ramp and slowStart is 1 minus that share, so
     * for 10500 ms they are about 0.0476 and 0.9524; a speedCap of -1 means no cap until
     * setProgress sets one.
     */
    float progress = .0f, progressAtPhase = .0f, rampEnd, slowStart, speedCap = -1f;
    long startTime, lastElapsed;

    int phase;

    private float phaseSpan = .0f;
    private float lastRate = .0f;
    float estimatedSpeed = .0f;
    boolean speedChanged = false;

    private static final int RAMP_UP_MS = 500;

    Random random = new Random();
    /**
     * One sample object is overwritten on every frame, so a listener that keeps a sample must copy
     * its values.
     */
    SpeedSample snapshot = new SpeedSample(0, .0f, .0f, .0f);

    /**
     * The animation repeats without end and only supplies frame callbacks; progress is tracked
     * from elapsed wall time, not from interpolatedTime.
     */
    public ProgressAnimator(SpeedTestProgressView progressView, long duration, String name) {
        this.progressView = progressView;
        tag = tag + "-" + name;
        this.duration = RAMP_UP_MS + duration;
        animation = new SpeedAnimation();
        animation.setRepeatCount(-1);
        animation.setDuration(this.duration);
        animation.setInterpolator(new LinearInterpolator());
    }

    @Override
    public final void setProgress(float cap) {
        // Recomputes the per-ms rate and phase bounds from the current duration; started only
        // flips inside the posted runnable, so a second call before that runnable runs posts
        // another start.
        speedCap = cap;
        progressPerMs = 1f / duration;
        rampEnd = progressPerMs * RAMP_UP_MS;
        slowStart = 1f - progressPerMs * RAMP_UP_MS;

        if (!started) {
            progressView.post(new Runnable() {
                @Override
                public final void run() {
                    progressView.startAnimation(animation);
                    // startTime is taken when the animation actually starts on the view's thread,
                    // and every frame measures elapsed time from it.
                    startTime = SystemClock.uptimeMillis();
                    started = true;

                    if (listener != null) {
                        listener.onStart();
                    }
                }
            });
        }
    }

    @Override
    public final void setRunning(boolean running) {

        // The argument is not read: any call stops a started run, and a call before the start
        // runnable has run does nothing.
        if (!started) {
            return;
        }

        if (progressView != null) {
            progressView.post(new Runnable() {
                @Override
                public final void run() {
                    progressView.clearAnimation();

                    started = false;
                    speedChanged = false;
                    // Restores the full length set in the constructor, undoing the shortening made
                    // when the first speed arrived.
                    duration = animation.getDuration();
                    startTime = 0;
                    lastElapsed = 0;
                    progress = 0f;
                    phase = PHASE_NONE;

                    resetPhase();

                    if (listener != null) {
                        listener.onFinish();
                    }
                }
            });
        }
    }

    @Override
    public final void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * Limits the rate for the current phase by the share of the phase already covered.
     */
    final float limitRate(float target, float rate, float step) {
        // The rate is reduced only below the target. phaseSpan is fixed on the first call of a
        // phase as the distance still left, and rate is scaled by step over that span but never
        // raised. Example: span 0.5, step 0.1 and rate 40 give 8, and with estimatedSpeed 50 it is
        // then capped at 5, a tenth of the estimate. At or past the target, rate comes back
        // unchanged.
        if (!(progress >= target)) {
            if (phaseSpan == 0f) {
                phaseSpan = target - progress;
            }
            float scaled = step / phaseSpan * rate;
            if (!(scaled > rate)) {
                rate = scaled;
            }
            if (estimatedSpeed > 0f && rate > estimatedSpeed * 0.1f) {
                rate = 0.1f * estimatedSpeed;
            }
            lastRate = rate;
        }
        return rate;
    }

    /**
     * Starts a new phase from the current progress.
     */
    final void resetPhase() {
        // Clearing phaseSpan makes the next limitRate call measure the new phase from the current
        // progress.
        phaseSpan = 0f;
        progressAtPhase = progress;
        lastRate = 0f;
        estimatedSpeed = 0f;
    }

    private final class SpeedAnimation extends Animation {
        @Override
        protected final void applyTransformation(float interpolatedTime, Transformation t) {

            SpeedSample sample = null;
            // Once progress reaches 1, the run ends through setRunning and no sample is sent for
            // this frame.
            if (progress >= 1f) {
                new StringBuilder("percent: ").append(progress).append(", changed: ").append(speedChanged);
                DebugLog.flush();
                setRunning(false);
            } else {
                long elapsed = (SystemClock.uptimeMillis() - startTime);
                // Progress to add this frame: the milliseconds since the previous frame times
                // progressPerMs.
                float eased = (elapsed - lastElapsed) * progressPerMs;

                final SpeedTestManager manager = SpeedTestManager.getInstance();
                final float origin;

                // state 1: download, 2 and 3: upload
                if (manager.state == 1) {
                    origin = manager.getDownloadSpeed();
                } else if (manager.state == 2 || manager.state == 3) {
                    origin = manager.getUploadSpeed();
                } else {
                    origin = 0;
                }
                // origin times 8 over 1048576, so 1310720 becomes 10; states other than 1, 2 and 3
                // give 0.
                float speed = (origin * 8) / (1024f * 1024f);
                float maybeAdjusted = speed;

                // On the first nonzero speed, progress restarts from 0 over the time left, so the
                // bar fills only while data flows. Example: a duration of 10500 with the first
                // speed at 2000 ms gives a new duration of 8500 and a rate of 1/8500. If 500 ms or
                // less remain, the old timing is kept.
                if (!speedChanged && speed > .0f) {
                    speedChanged = true;
                    long realElapsed = SystemClock.uptimeMillis() - startTime;
                    if ((duration - realElapsed) > RAMP_UP_MS) {
                        progress = .0f;
                        duration = duration - realElapsed;
                        progressPerMs = 1f / duration;
                        rampEnd = progressPerMs * RAMP_UP_MS;
                        slowStart = 1f - progressPerMs * RAMP_UP_MS;
                        eased = (elapsed - lastElapsed) * progressPerMs;
                    }
                }

                float current = progress;
                int updatedPhase;

                // The phase stays at the ramp until a speed has been seen, whatever the progress.
                if (!speedChanged || current <= rampEnd) {
                    updatedPhase = PHASE_NONE;
                } else if (current <= slowStart) {
                    updatedPhase = PHASE_SLOW;
                } else {
                    updatedPhase = PHASE_SPEED;
                }
                // On a phase change, phaseSpan, the phase start and the estimate are cleared
                // before the new phase's limits are applied.
                if (phase != updatedPhase) {
                    resetPhase();
                    phase = updatedPhase;
                }

                if (speedCap > .0f && speed > speedCap) {
                    speed = speedCap;
                }
                if (speed != .0f) {
                    if (updatedPhase == PHASE_NONE) {
                        float interpolated = progress - progressAtPhase;
                        // The shown speed grows with the share of the ramp covered, from 0 toward
                        // the real speed at rampEnd.
                        maybeAdjusted = limitRate(rampEnd, speed, interpolated + eased);
                    } else if (updatedPhase == PHASE_SLOW) {
                        float rangeEnd = slowStart;
                        float interpolated = progress - progressAtPhase;
                        float stepSize = interpolated + eased;
                        // In the middle phase the estimate starts at the real speed. While it is
                        // more than 5% away, it moves toward the real speed by a limited step of
                        // at most a tenth of itself per frame; for example, estimate 20 and speed
                        // 30 give at most 22. Within 5%, it is multiplied by 1 plus a noise value
                        // in [-1/30, 1/30).
                        if (estimatedSpeed == 0) {
                            estimatedSpeed = speed;
                        }
                        if (speed > .0f) {
                            float diff = speed - estimatedSpeed;
                            float ratio = diff / estimatedSpeed;
                            if (ratio > 0.05f || ratio < -0.05f) {
                                if (diff > 0) {
                                    estimatedSpeed = estimatedSpeed + limitRate(rangeEnd, diff, stepSize);
                                } else {
                                    estimatedSpeed = estimatedSpeed - limitRate(rangeEnd, -diff, stepSize);
                                }
                            } else {
                                float noise = ((random.nextFloat() - 0.5f) / 15.0f);
                                if (estimatedSpeed != 0) {
                                    estimatedSpeed = estimatedSpeed * (noise + 1);
                                } else {
                                    estimatedSpeed = speed * (noise + 1);
                                }
                            }
                            if (estimatedSpeed < 0) {
                                estimatedSpeed = 0;
                            }
                        } else {
                            estimatedSpeed = 0;
                        }
                        maybeAdjusted = estimatedSpeed;
                    } else if (updatedPhase == PHASE_SPEED) {
                        float interpolated = progress - progressAtPhase;
                        // In the tail, the subtracted amount grows with the share of the way to
                        // 0.99 covered, so the shown speed falls toward 0. From 0.99 on it is 0,
                        // because limitRate then returns the full speed.
                        maybeAdjusted = speed - limitRate(0.99f, speed, interpolated + eased);
                    }
                }

                progress += eased;
                lastElapsed = elapsed;

                // snapshot.speed carries the progress fraction clamped to 1, snapshot.progress the
                // shown speed, and snapshot.angle the real speed after the cap.
                snapshot.index = phase;
                snapshot.speed = progress > 1f ? 1f : progress;
                snapshot.progress = maybeAdjusted;
                snapshot.angle = speed;
                sample = snapshot;
            }
            if (listener != null && sample != null) {
                listener.onSample(sample);
            }
        }
    }

}
