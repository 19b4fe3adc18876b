/*
 * Defines the contract between a speed-test page and the component that reports to it. The host
 * takes one ResultListener with hooks for start, each sample and finish, and is driven through
 * setProgress and setRunning. SpeedSample is a mutable record of one reading.
 */
package com.cmcm.freevpn.speedtest.page;

public interface SpeedTestCallback {

    interface ResultListener {
        void onStart();

        void onSample(SpeedSample sample);

        void onFinish();
    }

    void setListener(ResultListener l);

    void setProgress(float p);

    void setRunning(boolean r);

    final class SpeedSample {
        public int index;
        public float speed;
        public float progress;
        public float angle;

        @Override
        public final Object clone() {
            // Builds a new sample from the four field values instead of calling Object.clone, so
            // no Cloneable support is needed; all fields are primitives, so later edits to either
            // copy never reach the other.
            SpeedSample tmp = new SpeedSample(
                    this.index,
                    this.speed,
                    this.progress,
                    this.angle);
            return tmp;
        }

        public SpeedSample(int index, float speed, float progress, float angle) {
            this.index = index;
            this.speed = speed;
            this.progress = progress;
            this.angle = angle;
        }
    }
}
